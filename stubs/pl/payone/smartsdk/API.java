// Stand-in for the Payone smart SDK's API (pl.payone.smartsdk, not served): starts the payment app's
// payment and refund screens for result, the amount, currency and foreign id going as extras.
package pl.payone.smartsdk;

import android.app.Activity;
import android.content.Intent;

public class API {

    public static void openPaymentActivity(Activity activity, Payment payment, int requestCode, boolean replaceActivity) {
        start(activity, "pl.payone.transaction.PAYMENT", payment.getProductAmount(), payment.getCurrency(),
                payment.getForeignTransactionId(), requestCode);
    }

    public static void openRefundActivity(Activity activity, Refund refund, int requestCode, boolean replaceActivity) {
        start(activity, "pl.payone.transaction.REFUND", refund.getRefundAmount(), refund.getCurrency(),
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
