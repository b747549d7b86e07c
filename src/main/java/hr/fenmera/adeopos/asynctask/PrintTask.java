/*
 * Prints one plain text string in the background, with optional end feed and cut, and releases the
 * caller's wake lock when done or on failure. It shares the Bluetooth connection wait of the other
 * print tasks. If a PrinterGenericBTWithReconnectImpl has no chat service or is not in state 3,
 * init is called and one check runs on the main looper after 5000 ms. At that check it prints only
 * if connected; otherwise it just releases the wake lock.
 */
package hr.fenmera.adeopos.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import hr.fenmera.adeopos.peripherals.printer.IPrinter;
import hr.fenmera.adeopos.peripherals.printer.PrinterGenericBTWithReconnectImpl;
import hr.fenmera.adeopos.util.LoggingUtil;

public class PrintTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "PrintTask";

    /**
     * These fields are package-private and not final, unlike in the other tasks, so code in the
     * same package can change them before the task runs.
     */
    IPrinter printer;
    String textToPrint;
    boolean doFeedEnd;
    boolean cutAfterPrint;
    Context context;
    PowerManager.WakeLock wakeLock;

    public PrintTask(IPrinter p, String textToPrint, boolean doFeedEnd, boolean cutAfterPrint, Context context, PowerManager.WakeLock wakeLock) {
        this.printer = p;
        this.textToPrint = textToPrint;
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
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
     * Order matters: wakeUp comes before the text, feedEnd and cut follow it, and flushToPrinter
     * runs last. Any exception skips the remaining steps, is logged, and still frees the wake
     * lock.
     */
    private void print() {
        try {
            printer.wakeUp();

            printer.print(textToPrint);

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
