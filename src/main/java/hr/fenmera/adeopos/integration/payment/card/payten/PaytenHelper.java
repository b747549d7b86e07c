/*
 * Writes terminal requests and responses to the event log at critical level, under a message key
 * chosen from the transaction type. It also reads responses to produce the schema name stored as a
 * payment's object type, a user-facing failure message and an approved/not-approved verdict. Every
 * method is static and keeps no state.
 */
package hr.fenmera.adeopos.integration.payment.card.payten;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.payment.card.payten.request.PaytenRequest;
import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

public class PaytenHelper {

    public static void logTxRequest(IPosManager posManager, PaytenRequest paytenRequest, String paytenRequestJson) {

        // The response argument is null, so only request-side keys can result.
        String messageKey = resolveLogKey(paytenRequest, null);

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, messageKey, paytenRequestJson);

    }

    public static void logTxResponse(IPosManager posManager, PaytenResponse paytenResponse) {

        String messageKey = resolveLogKey(null, paytenResponse);

        // A fresh Gson is created for each call; the response is logged as re-serialized JSON
        // rather than as the raw text received.
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, messageKey, new Gson().toJson(paytenResponse));

    }

    /**
     * A request with a usable transaction wins, and the response is consulted only when the
     * request is null or incomplete. An unrecognized or missing type returns "", and the entry is
     * still saved under that key.
     */
    private static String resolveLogKey(PaytenRequest paytenRequest, PaytenResponse paytenResponse) {

        String key = "";

        if (paytenRequest != null && paytenRequest.getRequest() != null && paytenRequest.getRequest().getFinancial() != null
                && StringUtils.isNotEmpty(paytenRequest.getRequest().getFinancial().getTransaction())) {

            String requestTypeTransaction = paytenRequest.getRequest().getFinancial().getTransaction();

            // Matching here uses name() and ignores case, unlike the exact toString() match used
            // when dispatching in the client.
            if (PaytenTransactionType.SALE.name().equalsIgnoreCase(requestTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_SALE_REQUEST";
            } else if (PaytenTransactionType.REFUND.name().equalsIgnoreCase(requestTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_REFUND_REQUEST";
            } else if (PaytenTransactionType.VOID.name().equalsIgnoreCase(requestTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_VOID_REQUEST";
            }

            // we already get the messageKey for request transaction so won't check for response type transaction message key

        } else if (StringUtils.isNullOrEmpty(key) && paytenResponse != null && paytenResponse.getResponse() != null && paytenResponse.getResponse().getFinancial() != null
                && StringUtils.isNotEmpty(paytenResponse.getResponse().getFinancial().getTransaction())) {

            String responseTypeTransaction = paytenResponse.getResponse().getFinancial().getTransaction();

            if (PaytenTransactionType.SALE.name().equalsIgnoreCase(responseTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_SALE_RESPONSE";
            } else if (PaytenTransactionType.REFUND.name().equalsIgnoreCase(responseTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_REFUND_RESPONSE";
            } else if (PaytenTransactionType.VOID.name().equalsIgnoreCase(responseTypeTransaction)) {
                key = "KEY_PAYTEN_TRANSACTION_VOID_RESPONSE";
            }

        }

        return key;

    }

    /**
     * Anything that is neither refund nor void, including an unrecognized type, is classified as
     * sale. These names are the object types that canCallTransactionVoidCheck accepts for voiding.
     */
    public static String getObjectSchemaType(PaytenResponse paytenResponse) {


        if (paytenResponse.getResponse().getFinancial().getTransaction().equalsIgnoreCase(PaytenTransactionType.REFUND.toString())) {
            return "POS_SCHEMA_PAYTEN_REFUND_V1";
        } else if (paytenResponse.getResponse().getFinancial().getTransaction().equalsIgnoreCase(PaytenTransactionType.VOID.toString())) {
            return "POS_SCHEMA_PAYTEN_VOID_V1";
        } else {
            return "POS_SCHEMA_PAYTEN_SALE_V1";
        }

    }

    /**
     * The financial result message takes precedence, then the status message, then the generic
     * localized string. Empty messages are skipped in favour of the next option.
     */
    public static String getTransactionFailureMessage(Context ctx, PaytenResponse paytenResponse) {

        String messageSnackbar = null;

        if (paytenResponse != null && paytenResponse.getResponse() != null) {

            if (paytenResponse.getResponse().getFinancial() != null && paytenResponse.getResponse().getFinancial().getResult() != null
                    && StringUtils.isNotEmpty(paytenResponse.getResponse().getFinancial().getResult().getMessage())) {

                messageSnackbar = paytenResponse.getResponse().getFinancial().getResult().getMessage();

            } else if (paytenResponse.getResponse().getStatus() != null
                    && StringUtils.isNotEmpty(paytenResponse.getResponse().getStatus().getMessage())) {

                messageSnackbar = paytenResponse.getResponse().getStatus().getMessage();

            }

        }

        if (messageSnackbar == null) {
            messageSnackbar = ctx.getString(R.string.msg_card_integration_payment_error_generic);
        }

        return messageSnackbar;

    }

    /**
     * Any null along the path, or an empty code, means not approved. The code must equal
     * APPROVED's toString() exactly, including case.
     */
    public static boolean transactionFinishedSuccessfully(PaytenResponse paytenResponse) {

        return paytenResponse != null && paytenResponse.getResponse() != null && paytenResponse.getResponse().getFinancial() != null
                && paytenResponse.getResponse().getFinancial().getResult() != null
                && StringUtils.isNotEmpty(paytenResponse.getResponse().getFinancial().getResult().getCode())
                && paytenResponse.getResponse().getFinancial().getResult().getCode().equals(PaytenResponseStatusCode.APPROVED.toString());

    }

}
