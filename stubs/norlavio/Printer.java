// Stand-in for the Aclas device SDK's printer (a native library on the device; nothing native is
// loaded here): keeps the bytes written while open, in SENT.
package norlavio;

import java.io.ByteArrayOutputStream;

public class Printer {

    public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    private boolean open;

    /** Returns 1 (> 0) when the printer is open. */
    public int Open(int port, String parameter) {
        open = true;
        return 1;
    }

    public void SetContrast(int contrast) {
    }

    public void SetPrintMode(int mode) {
    }

    public int Write(byte[] data) {
        if (!open) {
            return -1;
        }
        synchronized (SENT) {
            SENT.write(data, 0, data.length);
        }
        return data.length;
    }

    public void Close() {
        open = false;
    }

    public void Stop() {
    }
}
