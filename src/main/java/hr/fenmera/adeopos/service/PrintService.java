/*
 * Registers on the event bus in onCreate and unregisters in onDestroy; every handler runs on the
 * main thread, prepares what it needs there and hands the printer work to a background task. The
 * printer field is the only shared state: it is set in onCreate and replaced when printer settings
 * change, while each task keeps the printer it was given. Receipts, slips, the test page and QR
 * codes each take a fresh wake lock, and the receipt path reports completion with its own finished
 * event.
 */
package hr.fenmera.adeopos.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.asynctask.PrintPrintablesTask;
import hr.fenmera.adeopos.asynctask.PrintReceiptTask;
import hr.fenmera.adeopos.asynctask.PrintTask;
import hr.fenmera.adeopos.eventbus.EventBusUtil;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.PrintEvents;
import hr.fenmera.adeopos.peripherals.printer.IPrinter;
import hr.fenmera.adeopos.peripherals.printer.PrinterFactory;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.preferences.CashDrawerUsageType;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns the receipt printer chosen in the settings and prints what the print events ask for:
 * receipts, card slips, the test page, reports and mobile payment QR codes; it also opens the cash drawer
 * and wakes the printer. Print jobs run one after another on the print tasks' serial executor,
 * each holding a wake lock. When the service stops it leaves a sticky marker so the next activity
 * starts it again.
 */
public class PrintService extends Service {

    public static final String TAG = "PrintService";
    /**
     * The timeout is passed to acquire, so the system drops each lock after 60 s at the latest,
     * even if it is never released.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000L;

    private IPrinter printer;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusUtil.register(this);
        initPrinter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, and onCreate then
        // sets the printer up again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        if (printer != null) {
            printer.close();
        }
        EventFireHelper.postStickyPrintServiceStopped();
        super.onDestroy();
    }

    private AdeoPOSApplication getApp() {
        return (AdeoPOSApplication) getApplication();
    }

    private void initPrinter() {
        printer = PrinterFactory.getPrinter(getApp());
        // The printer is given the application object; the Bluetooth printer casts its context to
        // AdeoPOSApplication.
        printer.init(getApp());
    }

    private PowerManager.WakeLock newWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running even if the screen turns off.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "adeopos:" + TAG);
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        return wakeLock;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrintReceiptEvent event) {
        AdeoPOSApplication app = getApp();
        try {
            // The receipt text is built here on the main thread. A copy gets no QR code, and the
            // drawer opens only if the event asks for it and the drawer usage type is not
            // NEVER_OPEN. Any exception here is only logged, and no task or finished event
            // follows.
            ReceiptPrintTextData printTextData = app.getPosManager().getPrintManager().getReceiptPrintText(app, event.receipt, event.isCopy);
            String qrCodeData = event.isCopy ? null : getQrCodeData(event.receipt);
            boolean openDrawer = event.openDrawer && app.getBasicData().getCashDrawerUsageType() != CashDrawerUsageType.NEVER_OPEN;
            final Receipt receipt = event.receipt;
            new PrintReceiptTask(printer, printTextData, qrCodeData, getString(R.string.print_brand_footer), null, openDrawer, app, newWakeLock()) {
                @Override
                protected void onPostExecute(Void result) {
                    // onPostExecute runs on the main thread after the task's background work has
                    // returned.
                    EventFireHelper.firePrintReceiptFinishedEvent(receipt);
                }
            }.execute();
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * The tax authority's check link of a finished (fiscalized) receipt, printed as a QR code;
     * null when there is none.
     */
    private String getQrCodeData(Receipt receipt) {
        IReceiptManager receiptManager = getApp().getPosManager().getReceiptManager();
        IFiscalizationProvider fiscalizationProvider = receiptManager.getFiscalizationProvider();
        // With no provider, or with a receipt that can still change, there is no QR code.
        if (fiscalizationProvider == null || !receiptManager.receiptIsInChangeForbiddenState(receipt)) {
            return null;
        }
        return fiscalizationProvider.getVerifyInvoiceUrl(receipt, getApp().getBasicData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrintMerchantSlipEvent event) {
        // Merchant slips depend on a setting; customer slips and the test page always print.
        if (getApp().getBasicData().shouldPrintMerchantSlip()) {
            printText(event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrintCustomerSlipEvent event) {
        printText(event.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrintTestPrintEvent event) {
        printText(event.text);
    }

    private void printText(String text) {
        new PrintTask(printer, text, true, true, getApp(), newWakeLock()).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrintMobilePaymentQRCodeEvent event) {
        new PrintPrintablesTask(printer, event.printables, true, true, getApp(), newWakeLock()).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.OpenCashDrawerEvent event) {
        // The printer is copied into a local so the job uses the printer that was current when the
        // event arrived, even if a settings change replaces the field before the job runs.
        // SERIAL_EXECUTOR is also the executor AsyncTask.execute uses by default, so this job
        // waits behind print tasks already queued.
        final IPrinter drawerPrinter = printer;
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                drawerPrinter.openDrawer();
                // openDrawer may only queue the command, as the Bluetooth printer does, so the
                // flush is what sends it.
                drawerPrinter.flushToPrinter();
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrinterShouldWakeUpEvent event) {
        // This uses the same local copy and the same serial executor as the drawer handler, for
        // the same reasons.
        final IPrinter sleepingPrinter = printer;
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                sleepingPrinter.wakeUp();
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        });
    }

    /**
     * The printer settings changed: the old printer is closed and the one now chosen is set up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrintEvents.PrinterDataChangedEvent event) {
        if (printer != null) {
            printer.close();
        }
        initPrinter();
    }
}
