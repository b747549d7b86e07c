/*
 * Provides helpers for the Aphrodite terminal integration. They record transaction requests and
 * responses in the event log under keys chosen by service type, name the object schema for each
 * service type, decide whether a response succeeded, and turn results and error codes into
 * user-facing text. The log keys and schema names depend only on whether the type is SALE, REFUND
 * or VOID.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class AphroditeHelper {

    /**
     * The request object only selects a request log key; it is not serialised. The logLevel
     * argument is passed in the third position of saveEventLogMessage, and the level argument is
     * always EventLog.LOG_LEVEL_CRITICAL.
     */
    public static void logTxRequest(IPosManager posManager, AphroditeTransactionRequest transactionRequest, String logLevel, AphroditeServiceType serviceType) {
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
                resolveLogKey(transactionRequest, null, serviceType), logLevel);
    }

    /**
     * The response's transaction type string is converted with AphroditeServiceType.valueOf, so it
     * must name one of the service types. The full response is stored as JSON.
     */
    public static void logTxResponse(IPosManager posManager, AphroditeTransactionResponse transactionResponse) {
        posManager.getEventLogManager().saveEventLogMessage( EventLog.LOG_LEVEL_CRITICAL,
                resolveLogKey(null, transactionResponse, AphroditeServiceType.valueOf(transactionResponse.getTransactionType())),
                new Gson().toJson(transactionResponse));
    }

    /**
     * When both objects are given, the request takes precedence. The result is "" when both are
     * null or when the service type is not SALE, REFUND or VOID. For example, a non-null request
     * with REFUND gives "KEY_APHRODITE_TRANSACTION_REFUND_REQUEST", and a response with VOID gives
     * "KEY_APHRODITE_TRANSACTION_VOID_RESPONSE".
     */
    private static String resolveLogKey(AphroditeTransactionRequest transactionRequest, AphroditeTransactionResponse transactionResponse,
                                        AphroditeServiceType serviceType) {
        String logKey = "";
        if (transactionRequest != null) {
            // The comparisons call equals on the constant, so a null serviceType falls through to
            // "" instead of throwing.
            if (AphroditeServiceType.SALE.equals(serviceType)) {
                logKey = "KEY_APHRODITE_TRANSACTION_SALE_REQUEST";
            } else if (AphroditeServiceType.REFUND.equals(serviceType)) {
                logKey = "KEY_APHRODITE_TRANSACTION_REFUND_REQUEST";
            } else if (AphroditeServiceType.VOID.equals(serviceType)) {
                logKey = "KEY_APHRODITE_TRANSACTION_VOID_REQUEST";
            }

        } else if (transactionResponse != null) {
            if (transactionResponse != null) {
                if (AphroditeServiceType.SALE.equals(serviceType)) {
                    logKey = "KEY_APHRODITE_TRANSACTION_SALE_RESPONSE";
                } else if (AphroditeServiceType.REFUND.equals(serviceType)) {
                    logKey = "KEY_APHRODITE_TRANSACTION_REFUND_RESPONSE";
                } else if (AphroditeServiceType.VOID.equals(serviceType)) {
                    logKey = "KEY_APHRODITE_TRANSACTION_VOID_RESPONSE";
                }
            }
        }

        return logKey;
    }

    /**
     * Only REFUND and VOID have their own schemas; every other type, SALE included, gets the sale
     * schema. The method calls equals on serviceType, so a null argument throws
     * NullPointerException.
     */
    public static String getObjectSchemaType(AphroditeServiceType serviceType) {
        if (serviceType.equals(AphroditeServiceType.REFUND)) {
            return "POS_SCHEMA_APHRODITE_REFUND_V1";
        } else if (serviceType.equals(AphroditeServiceType.VOID)) {
            return "POS_SCHEMA_APHRODITE_VOID_V1";
        } else
            return "POS_SCHEMA_APHRODITE_SALE_V1";
    }

    /**
     * The response is not inspected, so every failure shows the same generic message.
     */
    public static String getTransactionFailureMessage(Context context, AphroditeTransactionResponse transactionResponse) {
        return context.getString(R.string.msg_card_integration_payment_error_generic);
    }

    /**
     * Returns false for a null response or a null result. Otherwise it requires the result string
     * to equal AphroditeTransactionResult.SUCCESS.toString() exactly, including case.
     */
    public static boolean transactionFinishedSuccessfully(AphroditeTransactionResponse aphroditeTransactionResponse) {
        return aphroditeTransactionResponse != null
                && aphroditeTransactionResponse.getResult() != null
                && aphroditeTransactionResponse.getResult().equals(AphroditeTransactionResult.SUCCESS.toString());
    }

    /**
     * Maps a WPI error condition code to its localised message resource. Codes are matched
     * exactly, and a null code makes the String switch throw NullPointerException.
     */
    private static String getErrorMessage(String errorCode, Context context) {
        switch (errorCode) {
            case "WPI_ERR_COND_INTERNAL":
                return context.getString(R.string.wpi_err_cond_internal);
            case "WPI_ERR_COND_MISSING_MANDATORY_PARAMETER":
                return context.getString(R.string.wpi_err_cond_missing_mandatory_parameter);
            case "WPI_ERR_COND_INVALID_AMOUNT":
                return context.getString(R.string.wpi_err_cond_invalid_amount);
            case "WPI_ERR_COND_BAD_AMOUNT_VALUE":
                return context.getString(R.string.wpi_err_cond_bad_amount_value);
            case "WPI_ERR_COND_TRANSACTION_TIMEOUT":
                return context.getString(R.string.wpi_err_cond_transaction_timeout);
            case "WPI_ERR_COND_INVALID_CURRENCY":
                return context.getString(R.string.wpi_err_cond_invalid_currency);
            case "WPI_ERR_COND_INVALID_TRANSACTION_REQ":
                return context.getString(R.string.wpi_err_cond_invalid_transaction_req);
            case "WPI_ERR_COND_HOST_REFUSAL":
                return context.getString(R.string.wpi_err_cond_host_refusal);
            case "WPI_ERR_COND_SERVICE_NOT_SUPPORTED":
                return context.getString(R.string.wpi_err_cond_service_not_supported);
            case "WPI_ERR_COND_CARD_READ_ERR":
                return context.getString(R.string.wpi_err_cond_card_read_err);
            case "WPI_ERR_COND_USER_TIMEOUT":
                return context.getString(R.string.wpi_err_cond_user_timeout);
            case "WPI_ERR_COND_USER_CANCEL":
                return context.getString(R.string.wpi_err_cond_user_cancel);
            case "WPI_ERR_COND_BUSY":
                return context.getString(R.string.wpi_err_cond_busy);
            case "WPI_ERR_COND_FREE_FOR_USE":
                return context.getString(R.string.wpi_err_cond_free_for_use);
            case "WPI_ERR_COND_NETWORK_ISSUE":
                return context.getString(R.string.wpi_err_cond_network_issue);
            case "WPI_ERR_COND_ENCRYPTION_ISSUE":
                return context.getString(R.string.wpi_err_cond_encryption_issue);
            case "WPI_ERR_COND_APP_NOT_SUPPORTED":
                return context.getString(R.string.wpi_err_cond_app_not_supported);
            case "WPI_ERR_COND_INVALID_KEY":
                return context.getString(R.string.wpi_err_cond_invalid_key);
            case "WPI_ERR_COND_ABORTED":
                return context.getString(R.string.wpi_err_cond_aborted);
            // Any code not listed yields an empty string rather than a fallback message, so a
            // caller gets no text for unlisted codes.
            default:
                return "";
        }
    }

}
