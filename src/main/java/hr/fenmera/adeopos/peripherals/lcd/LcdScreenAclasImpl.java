/*
 * Drives the display by writing raw command and text bytes to a serial port opened in init. Every
 * write goes through send, which logs and drops the data when the port never opened or a write
 * fails. Display errors therefore never reach the caller.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import android.app.Activity;
import android.util.Log;

import android_serialport_api.SerialPort;

import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.File;
import java.io.OutputStream;

/**
 * The built-in two-line (2 x 20) customer display of the Aclas POS, on its serial port with the
 * ESC/POS display commands: the item on the first line, the total on the second.
 */
public class LcdScreenAclasImpl implements ILcdScreen {

    public static final String TAG = "LcdScreenAclasImpl";
    private static final String DEVICE = "/dev/ttyS3";
    private static final int BAUD_RATE = 9600;
    private static final int COLUMNS = 20;
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] CLEAR = {0x0C};

    private SerialPort serialPort;
    private OutputStream outputStream;

    @Override
    public void init(Activity activity) {
        try {
            // A failure here leaves outputStream null, so later calls only log that there is no
            // port.
            serialPort = new SerialPort(new File(DEVICE), BAUD_RATE, 0);
            outputStream = serialPort.getOutputStream();
            send(INIT);
            send(CLEAR);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void close() {
        // Clears the display before the port is released, while writing is still possible.
        clearTheLcd();
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
            outputStream = null;
        }
    }

    @Override
    public void showMessage(String message) {
        writeLine(1, StringUtils.replaceHrLetters(message));
    }

    @Override
    public void showTotal(String label, double value, String currency) {
        // The amount is built first so the label gets only the columns left over. Example: if the
        // amount reads "12.50 EUR" (9 characters), the label is padded or cut to 11 and the line
        // is exactly 20.
        String amount = NumberUtil.formatAsDecimalWithDotSeparator(value) + " " + currency;
        // The minimum of 1 keeps the format pattern valid when the amount fills the whole line;
        // writeLine then cuts the overflow.
        int labelWidth = Math.max(1, COLUMNS - amount.length());
        String labelPart = String.format("%-" + labelWidth + "." + labelWidth + "s", StringUtils.replaceHrLetters(label));
        writeLine(2, labelPart + amount);
    }

    @Override
    public void precleanToWrite() {
        // Sends the same command as clearTheLcd, so the whole display is blanked before the next
        // pair is written.
        send(CLEAR);
    }

    @Override
    public void clearTheLcd() {
        send(CLEAR);
    }

    /** US $ x y moves the cursor to column x, line y; the line is cut or padded to the width. */
    private void writeLine(int line, String text) {
        // Pads short text with spaces and cuts long text to 20, so each write covers the whole
        // line and no old characters remain.
        String fitted = String.format("%-" + COLUMNS + "s", text).substring(0, COLUMNS);
        send(new byte[]{0x1F, 0x24, 1, (byte) line});
        send(fitted.getBytes());
    }

    private void send(byte[] data) {
        // Null until init succeeds and again after close.
        if (outputStream == null) {
            Log.d(TAG, "no display port");
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }
}
