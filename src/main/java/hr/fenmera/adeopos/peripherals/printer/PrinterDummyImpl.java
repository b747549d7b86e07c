/*
 * Writes receipt text to the Android debug log line by line instead of to hardware, and every
 * other output call does nothing. init still fires the init-finished event, so listeners proceed
 * as they would with a real printer.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import java.util.List;

public class PrinterDummyImpl implements IPrinter {
    String TAG = PrinterDummyImpl.class.getSimpleName();

    @Override
    public void init(Context context) {
        Log.d(TAG, "init()");
        EventFireHelper.firePrinterInitFinishedEvent();
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
    }

    @Override
    public void print(String text) {
        try {
            Log.d(TAG, "print()");
            // Uses the same LF or CRLF split as the hardware printers; a null text is caught and
            // logged.
            String[] lines = text.split("\\r?\\n");
            for (String str : lines) {
                Log.d(TAG, str);
            }
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
    }

    @Override
    public void print(ReceiptPrintTextData printTextData) {
        // Only the three text parts are logged; top and bottom printables are skipped.
        print(printTextData.getFirstPart());
        print(printTextData.getTotalPart());
        print(printTextData.getSecondPart());
    }

    @Override
    public void feedEnd() {
        // feed has an empty body, so nothing is logged for the final feed.
        feed(5);
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public void cut() {

    }

    @Override
    public void printBrandFooter(String brandTitle) {

    }

    @Override
    public void printQrCode(String qrData) {

    }

    @Override
    public void printImage(Bitmap bitmap) {

    }

    @Override
    public void printPrintables(List<Printable> printables) {

    }

    @Override
    public void wakeUp() {

    }

    @Override
    public void feed(int num) {

    }

    @Override
    public void flushToPrinter() {

    }
}
