package rs.zenrivel.smartsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import rs.zenrivel.smartsdk.activities.PaymentProxyActivity;
import rs.zenrivel.smartsdk.activities.RefundProxyActivity;
import rs.zenrivel.smartsdk.activities.VoidProxyActivity;
import rs.zenrivel.smartsdk.data.MerchantData;
import rs.zenrivel.smartsdk.data.POSInfo;
import rs.zenrivel.smartsdk.data.TransactionInfo;

/**
 * API functions used for interacting with POS
 */
public class API {
    /**
     * Shared by every caller in the process; the last value set stays until replaced, and it may
     * be null.
     */
    private static CustomPrintData sPrintData;

    /**
     * Not supported. Delivers placeholder POS info to the listener.
     * Listener gets callback on a UI thread.
     **/
    public static void registerPOSInfo(Context context, OnPOSInfoListener listener) {
        // A null listener gets nothing posted, so no callback and no warning log.
        if (listener == null) return;

        // Simulate async callback on main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.w("ZenrivelCompat", "registerPOSInfo not supported");

            POSInfo info = new POSInfo();
            info.setTID("UNSUPPORTED");
            info.setCurrencyName("N/A");
            info.setCurrencyCode("N/A");

            MerchantData md = new MerchantData();
            md.setMerchantID("UNSUPPORTED");
            md.setMerchantName("UNSUPPORTED");
            info.setMerchantData(md);

            // Every field is a fixed placeholder; callers must not treat the TID or merchant
            // values as real.
            listener.onReceive(info);
        });
    }

    /**
     * Setting custom print data to be used on receipt.
     * @param printData - to be printed on receipt
     */
    public static void setPrintData(CustomPrintData printData) {
        // Passing null clears the stored print data, so later intents carry no print extras.
        sPrintData = printData;
    }

    /**
     * Setting custom print data to be used on receipt.
     * @param headerMessage - first print message
     * @param footerMessage - second print message
     * @param customBitmap - base64 encoded string of image to be printed on receipt
     */
    public static void setPrintData(String headerMessage, String footerMessage, String customBitmap) {
        setPrintData(CustomPrintData.createPrintData(headerMessage, footerMessage, customBitmap));
    }

    /**
     * Adds print data intent extras
     * @param intent
     */
    private static void addPrintDataToIntent(Intent intent) {
        // This helper is not called by any method shown here, so payment, refund and void intents
        // do not get these extras.
        if (sPrintData != null) {
            String base = CustomPrintData.BASE_MSG_KEY;
            for (int i = 0; i < sPrintData.printMessages.size(); i++) {
                // Keys are numbered from one, so the header goes under BASE_MSG_KEY plus "1" and
                // the footer under BASE_MSG_KEY plus "2".
                String key = base + String.valueOf(i + 1);
                String printMsg = sPrintData.printMessages.get(i);
                // Null messages are sent as empty strings, so the key numbering keeps its
                // positions.
                if (printMsg == null)  {
                    printMsg = "";
                }
                intent.putExtra(key, printMsg);
            }
            // An empty or null bitmap adds no extra at all, rather than an empty value.
            if (sPrintData.customBitmap != null && sPrintData.customBitmap.length() > 0)
                intent.putExtra(CustomPrintData.BITMAP_KEY, sPrintData.customBitmap);
        }
    }

    /**
     * Not supported. Delivers a placeholder transaction info to the listener.
     * Listener gets callback on a UI thread.
     */
    public static void lastTransactionInfo(Context context, OnTransactionInfoListener listener) {
        // A null listener gets nothing posted, so no callback happens.
        if (listener == null) return;
        // Simulate async callback on main thread
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceive(new TransactionInfo("NOT_SUPPORTED")));
    }
    /**
     * Opens payment activity for result.
     * @param activity: activity that will handle result
     * @param payment: Payment object, only amount and foreign transaction id are passed on
     * @param requestCode: request code for the result
     * @param replaceActivity: ignored
     */
    public static void openPaymentActivity(Activity activity, Payment payment, int requestCode,  boolean replaceActivity) {
        Intent i = new Intent(activity, PaymentProxyActivity.class);

        // Only these two extras are sent; currency, tip, reference, receipt and branding settings
        // on Payment are not passed on.
        i.putExtra("amount", payment.getProductAmount());
        i.putExtra("transactionId", payment.getForeignTransactionId());
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Opens payment activity for result.
     * @param activity: activity that will handle result
     * @param payment: Payment object
     * @param requestCode: request code for the result
     */
    public static void openPaymentActivity(Activity activity, Payment payment, int requestCode) {
        openPaymentActivity(activity, payment, requestCode, false);
    }

    /**
     * Opens refund activity for result.
     * @param activity: activity that will handle result
     * @param payment: Refund object, ignored
     * @param replaceActivity: ignored
     */
    public static void openRefundActivity(Activity activity, Refund payment, int requestCode, boolean replaceActivity) {
        // The Refund object is not read; the proxy activity gets an intent with no extras.
        activity.startActivityForResult(new Intent(activity, RefundProxyActivity.class), requestCode);
    }

    /**
     * Opens refund activity for result.
     * @param activity: activity that will handle result
     * @param payment: Refund object, ignored
     */
    public static void openRefundActivity(Activity activity, Refund payment, int requestCode) {
        openRefundActivity(activity, payment, requestCode, false);
    }

    /**
     * Opens void activity for result.
     * @param activity: activity that will handle result
     * @param payment: Void object, ignored
     * @param replaceActivity: ignored
     */
    public static void openVoidActivity(Activity activity, Void payment, int requestCode, boolean replaceActivity) {
        // The Void object is not read; the proxy activity gets an intent with no extras.
        activity.startActivityForResult(new Intent(activity, VoidProxyActivity.class), requestCode);
    }

    /**
     * Opens void activity for result.
     * @param activity: activity that will handle result
     * @param payment: Void object, ignored
     */
    public static void openVoidActivity(Activity activity, Void payment, int requestCode) {
        openVoidActivity(activity, payment, requestCode, false);
    }

}
