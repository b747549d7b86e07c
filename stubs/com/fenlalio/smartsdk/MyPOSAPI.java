// Stand-in for the myPOS smart SDK's API (com.fenlalio.smartsdk, not served): starts the payment app's
// payment and refund screens for result, the amount, currency and foreign id going as extras.
package com.fenlalio.smartsdk;

import android.app.Activity;
import android.content.Intent;

public class MyPOSAPI {

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode, boolean replaceActivity) {
        start(activity, "com.fenlalio.transaction.PAYMENT", payment.getProductAmount(), payment.getCurrency(),
                payment.getForeignTransactionId(), requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode, boolean replaceActivity) {
        start(activity, "com.fenlalio.transaction.REFUND", refund.getRefundAmount(), refund.getCurrency(),
                refund.getForeignTransactionId(), requestCode);
    }

    private static void start(Activity activity, String action, double amount, Currency currency, String foreignTransactionId,
                              int requestCode) {
        Intent intent = new Intent(action);
        intent.putExtra("amount", amount);
        intent.putExtra("currency", currency == null ? null : currency.name());
        intent.putExtra("foreign_transaction_id", foreignTransactionId);
        intent.putExtra("receipt_print_mode", ReceiptPrintMode.AUTOMATICALLY.getValue());
        activity.startActivityForResult(intent, requestCode);
    }
}
