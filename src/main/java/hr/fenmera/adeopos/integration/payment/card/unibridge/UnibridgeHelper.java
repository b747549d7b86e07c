/*
 * Static helpers that read back what the SDK activities return: they log the raw result, decide
 * success, build a failure message and pick the object schema. The activity request code tells a
 * refund (982) from a void (983); any other code, including the payment's 981, is treated as a
 * payment. The outcome is read from the result intent's integer status extra, where only 0 means
 * success.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

public class UnibridgeHelper {


    /**
     * Logs at critical level even for successes, writing the result code and then the intent in
     * URI form. Example: result code -1 with no intent stores "ResultCode=-1,intentData=".
     */
    public static void logTransactionResponse(IPosManager posManager, int requestCode, int resultCode, @Nullable Intent transactionResponse) {
        String logKey;
        if (requestCode == 982) {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_REFUND_RESPONSE";
        } else if (requestCode == 983) {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_VOID_RESPONSE";
        } else {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_PAYMENT_RESPONSE";
        }

        String responseLog = "ResultCode=" + resultCode + ",intentData=";

        if (transactionResponse != null) {
            responseLog = responseLog + transactionResponse.toUri(0);
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logKey, responseLog);
    }

    /**
     * A response without intent data counts as failed; transactionResponse itself must not be
     * null.
     */
    public static boolean transactionFinishedSuccessfully(UnibridgeTransactionResponse transactionResponse) {
        if (transactionResponse.getData() == null)
            return false;

        // missing status defaults to 3, success is 0
        int paymentStatus = transactionResponse.getData().getIntExtra("status", 3);

        return paymentStatus == 0;
    }

    public static String getTransactionFailureMessage(Context context, @Nullable Intent response) {

        String genericFailureMessage = context.getString(R.string.msg_card_integration_payment_error_generic);

        if (response != null) {
            // Integer.MIN_VALUE marks a missing status, so an intent without one falls through to
            // the generic message.
            int paymentStatus = response.getIntExtra("status", Integer.MIN_VALUE);

            if (paymentStatus != Integer.MIN_VALUE) {
                // The status number is looked up as a string key among localized texts, with the
                // generic text as fallback; a non-empty response_code is appended on a second
                // line.
                String statusMessage = Res.getUnibridgePaymentErrorTypeLocalized(String.valueOf(paymentStatus), genericFailureMessage);

                String responseCode = response.getStringExtra("response_code");

                if (StringUtils.isNotEmpty(responseCode)) {
                    statusMessage = String.format("%s\n%s",
                            statusMessage,
                            context.getString(R.string.msg_card_integration_payment_response_code,
                                    responseCode));
                }

                return statusMessage;
            }
        }

        return genericFailureMessage;
    }

    public static String getObjectSchemaType(UnibridgeTransactionResponse transactionResponse) {
        String objectSchema;

        // Uses the same request-code split as logTransactionResponse, so the log key and the
        // schema agree for one response.
        if (transactionResponse.getActivityRequestCode() == 982) {
            objectSchema = "POS_SCHEMA_UNIBRIDGE_REFUND_V1";
        } else if (transactionResponse.getActivityRequestCode() == 983) {
            objectSchema = "POS_SCHEMA_UNIBRIDGE_VOID_V1";
        } else {
            objectSchema = "POS_SCHEMA_UNIBRIDGE_PAYMENT_V1";
        }

        return objectSchema;
    }
}
