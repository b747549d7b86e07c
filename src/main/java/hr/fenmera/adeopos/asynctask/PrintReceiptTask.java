/*
 * Prints a full receipt in the background and releases the caller's wake lock afterwards,
 * including when printing throws. It uses the same connection wait as the other print tasks: a
 * PrinterGenericBTWithReconnectImpl not in state 3 is initialised, then checked once after 5000 ms
 * on the main looper, and prints only if connected by then. The print sequence is fixed: wake up,
 * optional drawer opening, receipt body, QR code, end part, extra printables, brand footer, end
 * feed, cut, flush.
 */
package hr.fenmera.adeopos.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import hr.fenmera.adeopos.peripherals.printer.IPrinter;
import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeopos.peripherals.printer.PrinterAphroditeImpl;
import hr.fenmera.adeopos.peripherals.printer.PrinterGenericBTWithReconnectImpl;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PrintReceiptTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "PrintReceiptTask";

    private final IPrinter printer;
    private final ReceiptPrintTextData receiptPrintTextData;
    private final String qrCodeData;
    private final String brandFooter;
    private final boolean openDrawer;
    private final PowerManager.WakeLock wakeLock;
    private final Context context;
    private final List<Printable> printableList;

    public PrintReceiptTask(IPrinter printer, ReceiptPrintTextData receiptPrinttextData, String qrCodeData, String brandFooter, List<Printable> printableList, boolean openDrawer, Context context, PowerManager.WakeLock wakeLock) {
        this.printer = printer;
        this.receiptPrintTextData = receiptPrinttextData;
        this.qrCodeData = qrCodeData;
        this.brandFooter = brandFooter;
        this.printableList = printableList;
        this.openDrawer = openDrawer;
        this.context = context;
        this.wakeLock = wakeLock;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (printer instanceof PrinterGenericBTWithReconnectImpl) {
            final PrinterGenericBTWithReconnectImpl btPrinter = (PrinterGenericBTWithReconnectImpl) printer;

            // state 3: connected
            if (btPrinter.getmChatService() == null || btPrinter.getmChatService().getState() != 3) {
                // init
                btPrinter.init(context);

                // wait for connection
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the printer is still not connected after the wait, print is never
                        // called and the wake lock is released here instead.
                        if (btPrinter.getmChatService().getState() == 3) {
                            print();
                        } else if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                }, 5000);
            } else {
                // print
                print();
            }
        } else {
            // print
            print();
        }

        return null;
    }

    private void print() {
        try {
            printer.wakeUp();

            // The drawer is opened before any text is printed.
            if (openDrawer) {
                printer.openDrawer();
            }

            printer.print(receiptPrintTextData);

            if (StringUtils.isNotEmpty(qrCodeData)) {
                printer.printQrCode(qrCodeData);
            }

            // The end part is printed after the QR code, so the code sits between the receipt body
            // and the end part.
            if (StringUtils.isNotEmpty(receiptPrintTextData.getEndPart())) {
                printer.print(receiptPrintTextData.getEndPart());
            }

            if (printableList != null && printableList.size() > 0){
                printer.printPrintables(printableList);
            }

            if (StringUtils.isNotEmpty(brandFooter)) {
                printer.feed(1);
                printer.printBrandFooter(brandFooter);
            }

            // The end feed is skipped only when a brand footer is printed on a
            // PrinterAphroditeImpl. For example, a non-empty footer on any other printer, or an
            // empty footer on that one, still gets feedEnd.
            if (!(StringUtils.isNotEmpty(brandFooter) && printer instanceof PrinterAphroditeImpl)) {
                printer.feedEnd();
            }

            // Cut always runs here, unlike the optional cut in the other print tasks, and
            // flushToPrinter comes last.
            printer.cut();
            printer.flushToPrinter();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            LoggingUtil.e(TAG, e);
        }
    }
}
