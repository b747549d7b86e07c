/*
 * Static, stateless helpers for the card payment integration. They write requests and responses to
 * the event log under keys chosen by transaction type, and map a transaction type to the schema
 * name stored on payments. They also turn a response code into a localized failure message, test a
 * response for approval, and map numeric currency codes back to strings.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class SevenPayHelper {

    private static final String TAG = "SevenPayHelper";

    /**
     * Logs the already serialized request JSON at critical level, under a key taken from the
     * request's transaction type.
     */
    public static void logTxRequest(final IPosManager posManager, SevenPayTransactionRequest request, final String json) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(request, null), json);
    }

    /**
     * Responses are serialized here with a new Gson instance, while requests arrive already
     * serialized.
     */
    public static void logTxResponse(final IPosManager posManager, SevenPayTransactionResponse response) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(null, response), new Gson().toJson(response));
    }

    /**
     * Refund and void get their own schema names, and every other resolved type falls back to
     * sale. The sale and refund names are the ones the card client accepts as voidable.
     */
    public static String getObjectSchemaType(String serviceType) {
        if (SevenPayTransactionType.fromString(serviceType).equals(SevenPayTransactionType.REFUND))
            return "POS_SCHEMA_SEVEN_PAY_REFUND_V1";
        else if (SevenPayTransactionType.fromString(serviceType).equals(SevenPayTransactionType.VOID))
            return "POS_SCHEMA_SEVEN_PAY_VOID_V1";
        return "POS_SCHEMA_SEVEN_PAY_SALE_V1";
    }

    /**
     * When a response code is present but not in the message table, the result is an empty string,
     * not the generic message.
     */
    public static String getTransactionFailureMessage(Context context, SevenPayTransactionResponse txResponse) {
        if (txResponse != null && txResponse.getAdditionalData() != null && txResponse.getAdditionalData().getResponseCode() != null) {
            // A response without additional data or a response code gets the generic message.
            return SevenPayHelper.getErrorMessage(txResponse.getAdditionalData().getResponseCode(), context);
        } else {
            return context.getString(R.string.msg_card_integration_payment_error_generic);
        }
    }

    public static boolean transactionFinishedSuccessfully(final SevenPayTransactionResponse response) {
        // Approval is compared against the APPROVED constant's ordinal; a null response or a null
        // action result counts as not approved.
        return response != null && response.getActionResult() != null && response.getActionResult().equals(SevenPayActionResult.APPROVED.ordinal());
    }

    /**
     * The request is checked first when both are given. When both are null, or the type matches
     * none of sale, refund or void, the key is empty.
     */
    private static String resolveLogKey(final SevenPayTransactionRequest request, final SevenPayTransactionResponse response) {
        if (request != null) {
            if (Integer.valueOf(SevenPayTransactionType.SALE.toString()) == request.getTransactionType()) {
                return "KEY_SEVEN_PAY_TRANSACTION_SALE_REQUEST";
            } else if (Integer.valueOf(SevenPayTransactionType.REFUND.toString()) == request.getTransactionType()) {
                return "KEY_SEVEN_PAY_TRANSACTION_REFUND_REQUEST";
            } else if (Integer.valueOf(SevenPayTransactionType.VOID.toString()) == request.getTransactionType()) {
                return "KEY_SEVEN_PAY_TRANSACTION_VOID_REQUEST";
            }
        } else if (response != null) {

            if (response != null) {
                if (Integer.valueOf(SevenPayTransactionType.SALE.toString()) == response.getTransactionType()) {
                    return "KEY_SEVEN_PAY_TRANSACTION_SALE_RESPONSE";
                } else if (Integer.valueOf(SevenPayTransactionType.REFUND.toString()) == response.getTransactionType()) {
                    return "KEY_SEVEN_PAY_TRANSACTION_REFUND_RESPONSE";
                } else if (Integer.valueOf(SevenPayTransactionType.VOID.toString()) == response.getTransactionType()) {
                    return "KEY_SEVEN_PAY_TRANSACTION_VOID_RESPONSE";
                }
            }
        }
        return "";
    }

    /**
     * Maps 7pay response codes to localized error messages.
     */
    private static String getErrorMessage(Integer value, Context context) {

        // Codes 103 to 112 and 902 to 910 each have their own string resource, and any other code
        // returns an empty string.
        switch (value) {
            case 103:
                return context.getString(R.string.seven_pay_error_103);

            case 104:
                return context.getString(R.string.seven_pay_error_104);

            case 105:
                return context.getString(R.string.seven_pay_error_105);

            case 106:
                return context.getString(R.string.seven_pay_error_106);

            case 107:
                return context.getString(R.string.seven_pay_error_107);

            case 108:
                return context.getString(R.string.seven_pay_error_108);

            case 109:
                return context.getString(R.string.seven_pay_error_109);

            case 110:
                return context.getString(R.string.seven_pay_error_110);

            case 111:
                return context.getString(R.string.seven_pay_error_111);

            case 112:
                return context.getString(R.string.seven_pay_error_112);

            case 902:
                return context.getString(R.string.seven_pay_error_902);

            case 903:
                return context.getString(R.string.seven_pay_error_903);

            case 904:
                return context.getString(R.string.seven_pay_error_904);

            case 905:
                return context.getString(R.string.seven_pay_error_905);

            case 906:
                return context.getString(R.string.seven_pay_error_906);

            case 907:
                return context.getString(R.string.seven_pay_error_907);

            case 908:
                return context.getString(R.string.seven_pay_error_908);

            case 909:
                return context.getString(R.string.seven_pay_error_909);

            case 910:
                return context.getString(R.string.seven_pay_error_910);

        }
        return "";
    }


    /**
     * 7pay currency enum adapted to String
     */
    public static String getCurrencyString(Integer currencyDigit) {
        // Reverses the client's currency mapping: 978 gives EUR, 941 gives RSD, and any other code
        // gives an empty string.
        switch (currencyDigit) {

            case 978: {
                return "EUR";
            }
            case 941: {
                return "RSD";
            }
        }
        return "";
    }
}
