/*
 * Interprets the results that the Zenrivel card activities return, keyed by the request code each
 * activity was started with. 882 is a refund and 883 a void. Any other code, including the 881
 * used for payments, falls back to payment for both the event-log key and the stored schema name.
 * Success is judged only from the status extra, and failure text is built from that extra plus an
 * optional response code.
 */
package hr.fenmera.adeopos.integration.payment.card.zenrivel;

import android.content.Context;
import android.content.Intent;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * Static helpers for results returned by the Zenrivel card activities.
 */
public class ZenrivelHelper {

    public static void logTransactionResponse(IPosManager posManager, int activityRequestCode, int activityResultCode, Intent data) {
        String logEventKey;
        // Request codes mirror CardPaymentClientZenrivelImpl: 882 refund, 883 void, anything else is
        // logged as a payment response.
        if (activityRequestCode == 882) {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_RESPONSE";
        } else if (activityRequestCode == 883) {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_RESPONSE";
        } else {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE";
        }

        // When data is null the message ends at "intentData=", so an entry such as
        // "ResultCode=0,intentData=" records a result that carried no Intent.
        String logMessage = "ResultCode=" + activityResultCode
                + ","
                + "intentData=";

        if (data != null) {
            logMessage += data.toUri(0);
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logEventKey, logMessage);
    }

    public static boolean transactionFinishedSuccessfully(ZenrivelTransactionResponse zenrivelTransactionResponse) {
        // The activity result code is not consulted: a non-null Intent with status 0 is success,
        // while status 5 or a missing status fails. The response object itself must be non-null.
        if (zenrivelTransactionResponse.getData() == null) {
            // result data was null, something went wrong
            return false;
        }
        // status 0 means success, a missing status is treated as 3 (error)
        int status = zenrivelTransactionResponse.getData().getIntExtra("status", 3);

        if (status != 0) {
            return false;
        }
        return true;
    }

    public static String getTransactionFailureMessage(Context context, Intent responseData) {
        String messageContent = context.getString(R.string.msg_card_integration_payment_error_generic);
        if (responseData == null) {
            return messageContent;
        }
        // Integer.MIN_VALUE serves as a sentinel, so a missing status keeps the generic text
        // instead of being looked up. A status of 5 is looked up under the key "5", with the
        // generic text passed as the second argument.
        int paymentErrorCode = responseData.getIntExtra("status", Integer.MIN_VALUE);
        if (paymentErrorCode == Integer.MIN_VALUE) {
            return messageContent;
        }
        messageContent = Res.getZenrivelPaymentErrorTypeLocalized(String.valueOf(paymentErrorCode), messageContent);
        // add payment response code if provided
        String paymentResponseCode = responseData.getStringExtra("response_code");
        if (StringUtils.isNotEmpty(paymentResponseCode)) {
            messageContent = String.format("%s\n%s", messageContent, context.getString(R.string.msg_card_integration_payment_response_code, paymentResponseCode));
        }

        return messageContent;
    }

    public static String getObjectSchemaType(ZenrivelTransactionResponse zenrivelTransactionResponse) {
        // The void check in CardPaymentClientZenrivelImpl accepts only the payment and refund
        // schemas, so a payment stored under the VOID schema cannot itself be voided.
        if (zenrivelTransactionResponse.getActivityRequestCode() == 882) {
            return "POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1";
        } else if (zenrivelTransactionResponse.getActivityRequestCode() == 883) {
            return "POS_SCHEMA_ZENRIVEL_INTEGRATED_VOID_V1";
        }

        return "POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1";
    }
}
