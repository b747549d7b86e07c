/*
 * Interprets the results returned from the myPOS Smart activities by request code, where 771 is
 * payment, 772 refund and 773 void. The static methods log the raw result, decide success from the
 * status extra and build a localized failure message. They also name the schema type a response is
 * stored under, which CardPaymentClientMyPosSmartImpl checks before it allows a void.
 */
package hr.fenmera.adeopos.integration.payment.card.mypossmart;

import android.content.Context;
import android.content.Intent;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

public class MyPOSSmartHelper {

    public static void logTransactionResponse(IPosManager posManager, int requestCode, int resultCode, Intent data) {
        // Any request code other than 772 or 773, including 771, is logged as a payment response.
        String logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE";

        // 772 = refund, 773 = void activity request code
        if (requestCode == 772) {
            logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_RESPONSE";
        } else if (requestCode == 773) {
            logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_RESPONSE";
        }

        // Produces, for example, "ResultCode=0,intentData=" followed by the intent URI, or nothing
        // after the equals sign when data is null.
        String logValue = "ResultCode=" + resultCode + ",";

        if (data != null) {
            logValue += "intentData=" + data.toUri(0);
        } else {
            logValue += "intentData=";
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logKey, logValue);
    }

    public static boolean transactionFinishedSuccessfully(MyPOSSmartTransactionResponse transactionResponse) {
        if (transactionResponse.getData() == null) {
            return false;
        }

        // A missing status extra falls back to 3, which is not 0, so it counts as a failure.
        int status = transactionResponse.getData().getIntExtra("status", 3);

        return status == 0; // Status semantics for MyPOS payment
    }

    public static String getTransactionFailureMessage(Context context, Intent data) {
        String msgCardIntegrationPaymentErrorGeneric = context.getString(R.string.msg_card_integration_payment_error_generic);

        if (data == null) {
            return msgCardIntegrationPaymentErrorGeneric;
        }

        // Integer.MIN_VALUE marks a missing status extra, which gives the generic message.
        int errorCode = data.getIntExtra("status", Integer.MIN_VALUE);

        if (errorCode == Integer.MIN_VALUE) {
            return msgCardIntegrationPaymentErrorGeneric;
        }

        // The status code is looked up as a string for a localized text, with the generic message
        // as the fallback; any response code is then added on a second line.
        String errorMessage = Res.getMyPosPaymentErrorTypeLocalized(String.valueOf(errorCode), msgCardIntegrationPaymentErrorGeneric);
        String responseCode = data.getStringExtra("response_code");

        if (StringUtils.isNotEmpty(responseCode)) {
            return String.format("%s\n%s", errorMessage, context.getString(R.string.msg_card_integration_payment_response_code, responseCode));
        }

        return errorMessage;
    }

    public static String getObjectSchemaType(MyPOSSmartTransactionResponse transactionResponse) {
        // Any code other than 772 or 773 is stored as a payment. A void response gets its own
        // schema, which canCallTransactionVoidCheck does not accept as voidable.
        if (transactionResponse.getActivityRequestCode() == 772) {
            return "POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1";
        } else if (transactionResponse.getActivityRequestCode() == 773) {
            return "POS_SCHEMA_MYPOS_INTEGRATED_VOID_V1";
        }

        return "POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1";
    }
}
