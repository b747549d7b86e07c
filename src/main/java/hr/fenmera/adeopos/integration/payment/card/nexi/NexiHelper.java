/*
 * Static helpers shared by the terminal transaction flow. Requests and responses are written to
 * the event log at critical level under a key chosen by which operation or result is set. A
 * response is also mapped to the schema type string that canCallTransactionVoidCheck tests, and is
 * turned into a success flag or a user message.
 */
package hr.fenmera.adeopos.integration.payment.card.nexi;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class NexiHelper {

    public static void logTxRequest(IPosManager manager, NexiTransactionRequest request, String sRequest) {
        // Passing null for the response makes resolveLogKey use only the request branch.
        manager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(request,null), sRequest);
    }

    public static void logTxResponse(IPosManager manager, NexiTransactionResponse response) {
        // The response is logged as Gson JSON, the same form in which it is later parsed back for
        // voids.
        manager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(null, response), new Gson().toJson(response));
    }

    /**
     * Refund wins over reversal, and a response with neither result falls back to the sale schema
     * type, even when it holds no purchase result at all.
     */
    public static String getObjectSchemaType(NexiTransactionResponse nexiTransactionResponse) {
        // Check and return the appropriate result based on the non-null fields
        return (nexiTransactionResponse.getRefundResult() != null)
                ? "POS_SCHEMA_NEXI_SMART_POS_REFUND_V1"
                : (nexiTransactionResponse.getReversalResult() != null)
                ? "POS_SCHEMA_NEXI_SMART_POS_VOID_V1"
                : "POS_SCHEMA_NEXI_SMART_POS_SALE_V1";
    }


    public static String getTransactionFailureMessage(Context context, NexiTransactionResponse nexiTransactionResponse) {
        if (nexiTransactionResponse != null) {
            if (nexiTransactionResponse.getError() != null) {
                // An error takes precedence over approval; the message shows the error's enum
                // position and name, for example an error with ordinal 3 reads "Error 3: "
                // followed by its name.
                return String.format("Error %s: %s", nexiTransactionResponse.getError().ordinal(), nexiTransactionResponse.getError().name());
            }

            if (!nexiTransactionResponse.isApproved()) {
                return context.getString(R.string.msg_card_integration_payment_error_not_approved);
            }
        }
        // A null response, or one that is approved with no error, falls through to the generic
        // message.
        return context.getString(R.string.msg_card_integration_payment_error_generic);
    }

    public static boolean transactionFinishedSuccessfully(NexiTransactionResponse nexiTransactionResponse) {
        // The response must be non-null; success needs both no error and an approval.
        return nexiTransactionResponse.getError() == null && nexiTransactionResponse.isApproved();
    }

    /**
     * A non-null request takes precedence over the response; when no operation or result is set,
     * the key stays empty.
     */
    private static String resolveLogKey(NexiTransactionRequest request, NexiTransactionResponse response) {
        String logKey = "";

        if (request != null) {
            if (request.getPurchase() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_SALE_REQUEST";
            } else if (request.getRefund() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_REFUND_REQUEST";
            } else if (request.getReversal() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_VOID_REQUEST";
            }
        } else if (response != null) {
            if (response.getPurchaseResult() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_SALE_RESPONSE";
            } else if (response.getRefundResult() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_REFUND_RESPONSE";
            } else if (response.getReversalResult() != null) {
                logKey = "KEY_NEXI_SMART_POS_TRANSACTION_VOID_RESPONSE";
            }
        }
        return logKey;
    }
}
