// Stand-in for the Sunmi printer library's binder (the device's printer service is not served):
// bindService connects at once to an in-process printer that keeps what it was sent, in SENT (text
// as String, raw ESC/POS commands as byte[], images as Bitmap, other calls as "[..]").
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InnerPrinterManager {

    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());

    private static final InnerPrinterManager instance = new InnerPrinterManager();

    private final SunmiPrinterService printer = new SunmiPrinterService() {
        @Override
        public void printerInit(ICallback callback) {
            SENT.add("[init]");
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) {
            SENT.add(data);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) {
            SENT.add("[align " + alignment + "]");
        }

        @Override
        public void setPrinterStyle(int key, int value) {
            SENT.add("[style " + key + "=" + value + "]");
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) {
            SENT.add(text);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) {
            SENT.add(bitmap);
        }

        @Override
        public void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback) {
            SENT.add("[qr " + data + "]");
        }

        @Override
        public void lineWrap(int lines, ICallback callback) {
            SENT.add("[feed " + lines + "]");
        }

        @Override
        public void openDrawer(ICallback callback) {
            SENT.add("[drawer]");
        }
    };

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        // This stub calls onConnected at once, before bindService returns, unlike the Sunmi
        // library, which binds the device's printer service through Android and calls onConnected
        // only later, once that connection is made.
        callback.onConnected(printer);
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onDisconnected();
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service == printer;
    }
}
