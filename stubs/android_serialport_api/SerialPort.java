// Stand-in for the serial port library (a JNI library on the device; nothing native is loaded
// here): each device path is an in-memory line. What the app writes is kept (written(path)); the
// app reads nothing until a run sends bytes to the path (receive(path, bytes)).
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPort {

    private static final int CLOSED = -1;
    private static final Map<String, ByteArrayOutputStream> WRITTEN = new HashMap<>();
    private static final Map<String, LinkedBlockingQueue<Integer>> TO_READ = new HashMap<>();

    private final String path;
    private final LinkedBlockingQueue<Integer> toRead;

    /**
     * Opens no file and ignores baudrate and flags, so it never throws; the library opens the
     * device natively and throws SecurityException when it cannot read and write it.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        path = device.getAbsolutePath();
        synchronized (SerialPort.class) {
            WRITTEN.putIfAbsent(path, new ByteArrayOutputStream());
            toRead = new LinkedBlockingQueue<>();
            TO_READ.put(path, toRead);
        }
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (SerialPort.class) {
                    WRITTEN.get(path).write(b);
                }
            }
        };
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    int b = toRead.take();
                    if (b == CLOSED) {
                        toRead.offer(CLOSED);
                        throw new IOException("port closed");
                    }
                    return b;
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("read interrupted");
                }
            }
        };
    }

    /**
     * Only ends reads; writes are still kept, whereas the library closes the file descriptor.
     */
    public void close() {
        toRead.offer(CLOSED);
    }

    /** All bytes the app has written to the device so far. */
    public static synchronized byte[] written(String path) {
        ByteArrayOutputStream out = WRITTEN.get(path);
        return out == null ? new byte[0] : out.toByteArray();
    }

    /** The device sends these bytes to the app (to the port opened last on the path). */
    public static synchronized void receive(String path, byte[] bytes) {
        LinkedBlockingQueue<Integer> queue = TO_READ.get(path);
        if (queue != null) {
            for (byte b : bytes) {
                queue.offer(b & 0xFF);
            }
        }
    }
}
