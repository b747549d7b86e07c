/*
 * Static helpers for the Teya flow that log, classify and read requests and responses. Requests
 * and responses are saved to the event log at critical level under a key chosen from their
 * concrete class, with the body as Gson JSON. The other methods turn a response into a success
 * flag or a user-facing failure text, and turn a transaction type name into an object schema id.
 */
package hr.fenmera.adeopos.integration.payment.card.teya;

import android.content.Context;

import co.braveno.epos.models.request.RefundPayment;
import co.braveno.epos.models.request.RequestModel;
import co.braveno.epos.models.request.SalePayment;
import co.braveno.epos.models.response.RefundPaymentResponse;
import co.braveno.epos.models.response.ResponseModel;
import co.braveno.epos.models.response.SalePaymentResponse;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class TeyaHelper {

    /**
     * Takes JSON the caller has already serialized, so the caller's single serialization is what
     * gets stored.
     */
    public static void logTxRequest(IPosManager posManager, RequestModel request, String serializedObject) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(request, null), serializedObject);
    }

    public static void logTxResponse(IPosManager posManager, ResponseModel response) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, resolveLogKey(null, response), new Gson().toJson(response));
    }

    public static String getObjectSchemaType(String requestType) {
        // The name is resolved through TeyaTransactionType; only REFUND maps to the cancel/refund
        // schema, and every other type falls back to the sale schema.
        final boolean refundPayment = TeyaTransactionType.fromString(requestType).equals(TeyaTransactionType.REFUND);

        if (refundPayment)
            return "POS_SCHEMA_TEYA_CANCEL_REFUND_V1";
        else
            return "POS_SCHEMA_TEYA_SALE_V1";
    }

    public static String getTransactionFailureMessage(Context context, ResponseModel transactionResponse) {

        // Only Failed responses carry a reason, whose toString becomes the message; a null,
        // approved or unknown response gets the generic localized error.
        if (transactionResponse != null) {
            if(transactionResponse instanceof SalePaymentResponse.Failed) {
                return (((SalePaymentResponse.Failed)transactionResponse).getReason().toString());
            } else if(transactionResponse instanceof RefundPaymentResponse.Failed) {
                return (((RefundPaymentResponse.Failed)transactionResponse).getReason().toString());
            } else
                return context.getString(R.string.msg_card_integration_payment_error_generic);
        } else {
            return context.getString(R.string.msg_card_integration_payment_error_generic);
        }
    }

    public static boolean transactionFinishedSuccessfully(ResponseModel transactionResponse) {
        if (transactionResponse == null)
            return false;

        // Success means an Approved variant of either a sale response or a refund response; every
        // other response type counts as failure.
        if(transactionResponse instanceof SalePaymentResponse.Approved)
            return true;
        else if(transactionResponse instanceof RefundPaymentResponse.Approved)
            return true;
        else
            return false;
    }

    /**
     * When a request is given, it decides the key and the response is ignored. An object of an
     * unmatched class, or two nulls, yields an empty key.
     */
    private static String resolveLogKey(RequestModel request, ResponseModel response) {
        String key = "";
        if (request != null) {
            if (request instanceof SalePayment)
                key = "KEY_TEYA_TRANSACTION_SALE_REQUEST";
            else if (request instanceof RefundPayment)
                key = "KEY_TEYA_TRANSACTION_CANCEL_REFUND_REQUEST";
        } else if (response != null) {
            if (response != null) {
                if (response instanceof SalePaymentResponse)
                    key = "KEY_TEYA_TRANSACTION_SALE_RESPONSE";
                else if (response instanceof RefundPaymentResponse)
                    key = "KEY_TEYA_TRANSACTION_CANCEL_REFUND_RESPONSE";
            }
        }
        return key;
    }
}
