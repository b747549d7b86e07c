/*
 * Sends a list of printables to a printer off the UI thread, with optional end feed and cut, and
 * releases the caller's wake lock once printing ends or fails. A PrinterGenericBTWithReconnectImpl
 * whose chat service is missing or not in state 3 gets init, then one check scheduled on the main
 * looper after 5000 ms. At that check, print runs only if the state has become 3; otherwise the
 * wake lock is released without printing. Other printers, and a Bluetooth printer already in state
 * 3, print directly on the background thread.
 */
package hr.fenmera.adeopos.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import hr.fenmera.adeopos.peripherals.printer.IPrinter;
import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeopos.peripherals.printer.PrinterGenericBTWithReconnectImpl;
import hr.fenmera.adeopos.util.LoggingUtil;

import java.util.List;

public class PrintPrintablesTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "PrintPrintablesTask";

    private final IPrinter printer;
    private final boolean doFeedEnd;
    private final boolean cutAfterPrint;
    private final Context context;
    private final PowerManager.WakeLock wakeLock;
    private final List<Printable> printableList;

    public PrintPrintablesTask(IPrinter p, List<Printable> printableList, boolean doFeedEnd, boolean cutAfterPrint, Context context, PowerManager.WakeLock wakeLock) {
        this.printer = p;
        this.printableList = printableList;
        this.doFeedEnd = doFeedEnd;
        this.cutAfterPrint = cutAfterPrint;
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
                // The delayed check runs on the main thread after doInBackground has returned, so
                // the task is already finished before printing starts, and there is no second
                // attempt.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the connection is still not up after the wait, print is never called
                        // and the wake lock is released here.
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

    /**
     * Any exception from printing, feeding, cutting or flushing is caught and logged. The wake
     * lock is released on both the normal and the failure path, with isHeld checked first.
     */
    private void print() {
        try {
            printer.printPrintables(printableList);

            if (doFeedEnd) {
                printer.feedEnd();
            }

            if (cutAfterPrint) {
                printer.cut();
            }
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
