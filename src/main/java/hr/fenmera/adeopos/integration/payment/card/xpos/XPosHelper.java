/*
 * Stateless helpers for an xPOS round trip. They log the request and the response at critical
 * level under a key derived from the action, choose the storage schema, and decide success and the
 * failure text shown.
 */
package hr.fenmera.adeopos.integration.payment.card.xpos;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * Static helpers for logging xPOS requests and responses and for reading their outcome.
 */
public class XPosHelper {

    /**
     * Compared case-sensitively with the response status.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";

    public static void logTxRequest(IPosManager posManager, XPosTransactionRequest request, String requestJson) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
                resolveLogKey(XPosAction.fromString(request.getAction()), "REQUEST"), requestJson);
    }

    public static void logTxResponse(IPosManager posManager, XPosResponse response) {
        // A response without data has no action, so it is still logged, but under an empty key.
        XPosAction action = response.getData() != null ? XPosAction.fromString(response.getData().getAction()) : null;
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
                resolveLogKey(action, "RESPONSE"), new Gson().toJson(response));
    }

    /**
     * A refund is stored under the cancel-refund schema, anything else under the sale schema.
     */
    public static String getObjectSchemaType(XPosAction action) {
        // Any action other than CANCEL_REFUND, including null and PRINTING, gets the sale schema.
        return action == XPosAction.CANCEL_REFUND ? "POS_SCHEMA_X_POS_CANCEL_REFUND_V1" : "POS_SCHEMA_X_POS_SALE_V1";
    }

    public static boolean transactionFinishedSuccessfully(XPosResponse response) {
        // Success also requires data, so a SUCCESS status with no data still counts as a failure.
        return response != null && STATUS_SUCCESS.equals(response.getStatus()) && response.getData() != null;
    }

    /**
     * The app's own message when it gave one, otherwise the generic text.
     */
    public static String getTransactionFailureMessage(Context context, XPosResponse response) {
        if (response != null && StringUtils.isNotEmpty(response.getMessage())) {
            return response.getMessage();
        }
        return context.getString(R.string.msg_card_integration_payment_error_generic);
    }

    /**
     * Builds keys such as KEY_X_POS_TRANSACTION_SALE_REQUEST. Printing, unknown and null actions
     * give an empty string, which is still passed to the log.
     */
    private static String resolveLogKey(XPosAction action, String direction) {
        if (action == XPosAction.SALE) {
            return "KEY_X_POS_TRANSACTION_SALE_" + direction;
        } else if (action == XPosAction.CANCEL_REFUND) {
            return "KEY_X_POS_TRANSACTION_CANCEL_REFUND_" + direction;
        }
        return "";
    }
}
