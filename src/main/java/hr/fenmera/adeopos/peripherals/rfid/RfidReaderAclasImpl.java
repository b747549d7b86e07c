/*
 * init opens the fixed serial device and starts one background thread that blocks on reads and
 * splits the byte stream into card numbers; close releases the port and drops the thread. Events
 * are fired from that background thread.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import android.app.Activity;
import android.util.Log;

import android_serialport_api.SerialPort;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The built-in card reader of the Aclas POS, on its serial port: it sends each card number read as
 * a line of text (ended by CR or LF), which is posted as the RFID card number event.
 */
public class RfidReaderAclasImpl implements IRfidReader {

    public static final String TAG = "RfidReaderAclasImpl";
    private static final String DEVICE = "/dev/ttyS4";
    private static final int BAUD_RATE = 9600;

    private SerialPort serialPort;
    private Thread readThread;

    @Override
    public void init(Activity activity) {
        // Closing first lets init be called again without leaving an earlier port or thread open.
        close(activity);
        try {
            serialPort = new SerialPort(new File(DEVICE), BAUD_RATE, 0);
            final InputStream inputStream = serialPort.getInputStream();
            readThread = new Thread(() -> readCards(inputStream), TAG);
            readThread.start();
        } catch (IOException | SecurityException e) {
            // On either exception the error is only logged and no read thread starts.
            LoggingUtil.e(TAG, e);
        }
    }

    private void readCards(InputStream inputStream) {
        StringBuilder cardNumber = new StringBuilder();
        try {
            int b;
            while ((b = inputStream.read()) != -1) {
                // CR and LF both end a number, and an empty buffer is skipped, so a CRLF pair
                // yields one event rather than an extra empty one. Each byte becomes one char
                // directly.
                if (b == '\r' || b == '\n') {
                    if (cardNumber.length() > 0) {
                        Log.d(TAG, cardNumber.toString());
                        EventFireHelper.fireRfidCardNoDetectedEvent(cardNumber.toString());
                        cardNumber.setLength(0);
                    }
                } else {
                    cardNumber.append((char) b);
                }
            }
        } catch (IOException e) {
            // The loop checks no interrupt flag; it ends only when the stream reports its end or
            // throws.
            Log.d(TAG, "reader closed: " + e.getMessage());
        }
    }

    @Override
    public void close(Activity activity) {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }
}
