/*
 * Drives a USB customer display by writing raw byte frames to a bulk endpoint. init gets the USB
 * manager and device from the hosting PosActivity, opens the device and claims its interface. It
 * keeps the connection and endpoint only when the claim succeeds, then sends a fixed series of
 * setup frames. Text and totals are wrapped in a three-byte header and one trailing byte before
 * passing through send. The two fields set in init are read by every send, so init must run first,
 * and send logs failures instead of throwing them.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.helper.UsbHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

public class LcdScreenCitaqImpl implements ILcdScreen {

    public static final String TAG = "LcdScreenCitaqImpl";

    /**
     * Both stay null until init claims the interface; until then each send fails inside its try
     * and is only logged.
     */
    private UsbEndpoint mUsbEndpoint = null;
    private UsbDeviceConnection mUsbDeviceConnection = null;

    @Override
    public void init(Activity activity) {
        try {
            // An activity that is not a PosActivity throws ClassCastException here, which the
            // RuntimeException catch below logs.
            UsbManager mUsbManager = ((PosActivity) activity).getUsbManager();
            UsbDevice mUsbDevice = ((PosActivity) activity).getUsbDevice();

            UsbInterface mUsbInterface = UsbHelper.getUsbInterface(mUsbDevice);

            UsbDeviceConnection usbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
            // Passing true forces the claim even if a kernel driver holds the interface; on
            // failure the connection is closed so it is not left open.
            if (usbDeviceConnection.claimInterface(mUsbInterface, true)) {
                mUsbDeviceConnection = usbDeviceConnection;
                // All writes go to the interface's endpoint at index 1.
                mUsbEndpoint = mUsbInterface.getEndpoint(1);
            } else {
                usbDeviceConnection.close();
            }
        } catch (RuntimeException e){
            LoggingUtil.e(TAG, e);
        }

        // The setup frames are sent even when opening or claiming failed, in which case each one
        // just logs an error.
        cancelChineseCharacters();
        setUsCharacterSet();
        cleanScreen();
        pageSwitch1();
        setCompanyNameOnInitScreen("");
    }

    @Override
    public void close() {
        cleanScreen();
    }

    @Override
    public void showMessage(String message) {
        writeInMatrixSpace(StringUtils.replaceHrLetters(message));
    }

    @Override
    public void showTotal(String lebel, double value, String currency) {
        // The label and currency are ignored; only the dot-separated number reaches the display.
        String strValue = NumberUtil.formatAsDecimalWithDotSeparator(value);
        writeInTotalSpace(strValue);
    }

    @Override
    public void precleanToWrite() {
    }

    @Override
    public void clearTheLcd() {
        cleanScreen();
    }

    private void writeInMatrixSpace(String text) {
        // getBytes uses the platform default charset, so the byte count can exceed the character
        // count.
        byte[] textToDisplay = text.getBytes();
        // Three header bytes, the text, then one terminator; for "12.50" the buffer is 9 bytes,
        // with the text at indexes 3 to 7 and the terminator at 8.
        byte[] buffer = new byte[textToDisplay.length + 3 + 1];
        // prepare buffer
        buffer[0] = 27;
        buffer[1] = 76;
        buffer[2] = 65;
        System.arraycopy(textToDisplay, 0, buffer, 3, textToDisplay.length);
        buffer[buffer.length - 1] = 13;

        send(buffer);
    }

    private void writeInTotalSpace(String text) {
        // Same layout as writeInMatrixSpace, differing only in the second header byte.
        byte[] textToDisplay = text.getBytes();
        byte[] buffer = new byte[textToDisplay.length + 3 + 1];
        // prepare buffer
        buffer[0] = 27;
        buffer[1] = 81;
        buffer[2] = 65;
        System.arraycopy(textToDisplay, 0, buffer, 3, textToDisplay.length);
        buffer[buffer.length - 1] = 13;

        send(buffer);
    }

    private void cancelChineseCharacters() {
        byte[] buffer = {};
        send(buffer);
    }

    private void setCompanyNameOnInitScreen(String nameOfCompany) {
        byte[] textToDisplay = nameOfCompany.getBytes();
        // Only two header bytes here; with the empty name passed from init the buffer is 3 bytes
        // long.
        byte[] buffer = new byte[textToDisplay.length + 2+1];
        // prepare buffer
        buffer[0] = 2;
        buffer[1] = 78;
        System.arraycopy(textToDisplay, 0, buffer, 2, textToDisplay.length);
        buffer[buffer.length - 1] = 13;

        send(buffer);
    }

    private void setUsCharacterSet() {
        byte[] buffer = {};
        send(buffer);
    }

    private void cleanScreen() {
        byte[] buffer = {};
        send(buffer);
    }

    private void pageSwitch1() {
        byte[] buffer = {};
        send(buffer);
    }

    private void send(byte[] buffer) {
        try {
            // A timeout of 0 makes bulkTransfer wait with no limit, and its returned byte count is
            // not checked.
            mUsbDeviceConnection.bulkTransfer(mUsbEndpoint, buffer, buffer.length, 0);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }
}
