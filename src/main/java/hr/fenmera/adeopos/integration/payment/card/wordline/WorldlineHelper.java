/*
 * Static helpers for Worldline transactions: event-log entries keyed by service type, the schema
 * type stored with each payment, and the success test and user-facing message for a response. The
 * schema strings returned here are the ones CardPaymentClientWorldlineImpl compares against when
 * deciding whether a void is possible, so renaming one breaks void detection for stored payments.
 * Error conditions from a response become localized strings by an exact string match.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

import android.content.Context;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class WorldlineHelper {
	
	/**
	 * Logs the request JSON unchanged, under a key taken from the given service type rather than
	 * from the request, so the caller must pass the type the request was built for. A null type
	 * leaves the key empty.
	 */
	public static void logTxRequest(IPosManager posManager, WorldlineTransactionRequest request, String requestJson, 
			WorldlineServiceType serviceType) {	
		posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
				WorldlineHelper.resolveLogKey(request, null, serviceType), requestJson);
	}
	
	/**
	 * Also keyed by the caller's service type, because the response is not inspected to find its
	 * kind.
	 */
	public static void logTxResponse(IPosManager posManager, WorldlineTransactionResponse response, 
			WorldlineServiceType serviceType) {
		posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
				WorldlineHelper.resolveLogKey(null, response, serviceType), new Gson().toJson(response));
	}
	
	/**
	 * REFUND and CANCEL_PAYMENT get their own schemas; PAYMENT and anything else fall to the sale
	 * schema. serviceType must not be null, since equals is called on it.
	 */
	public static String getObjectSchemaType(WorldlineServiceType serviceType) {
		String objectType;

		if (serviceType.equals(WorldlineServiceType.REFUND)) {
			objectType = "POS_SCHEMA_WORLDLINE_REFUND_V1";
		}
		else if (serviceType.equals(WorldlineServiceType.CANCEL_PAYMENT)) {
			objectType = "POS_SCHEMA_WORLDLINE_VOID_V1";
		}
		else {
			objectType = "POS_SCHEMA_WORLDLINE_SALE_V1";
		}

		return objectType;
	}
	
	/**
	 * A null response or null error condition gives the generic message. A known condition gives
	 * its own string, and an unrecognised one gives an empty string rather than the generic
	 * message.
	 */
	public static String getTransactionFailureMessage(Context context, WorldlineTransactionResponse response) {
		if(response != null && response.getErrorCondition() != null) {
			return getErrorMessage(response.getErrorCondition(), context);
		} else {
			return context.getString(R.string.msg_card_integration_payment_error_generic);
		}
	}
	
	/**
	 * Success requires a non-null result equal to SUCCESS's string form; FAILURE or any other
	 * result counts as not successful.
	 */
	public static boolean transactionFinishedSuccessfully(WorldlineTransactionResponse response) {
		return response != null && (response.getResult() != null)
				&& (response.getResult().equals(WorldlineTransactionResult.SUCCESS.toString()));
	}
	
	/**
	 * The request argument only selects between request keys and response keys; the key itself
	 * comes from serviceType. When both arguments are null, or the type matches none of the cases,
	 * the result is empty.
	 */
	private static String resolveLogKey(WorldlineTransactionRequest request, WorldlineTransactionResponse response, 
			WorldlineServiceType serviceType) {
		String result = "";
		
		if (request != null) {
			if (WorldlineServiceType.PAYMENT.equals(serviceType)) {
				result = "KEY_WORLDLINE_TRANSACTION_SALE_REQUEST";
			} else if (WorldlineServiceType.REFUND.equals(serviceType)) {
				result = "KEY_WORLDLINE_TRANSACTION_REFUND_REQUEST";
			} else if (WorldlineServiceType.CANCEL_PAYMENT.equals(serviceType)) {
				result = "KEY_WORLDLINE_TRANSACTION_VOID_REQUEST";
			}
		} else if (response != null) {
			if (response != null) {
				if (WorldlineServiceType.PAYMENT.equals(serviceType)) {
					result = "KEY_WORLDLINE_TRANSACTION_SALE_RESPONSE";
				} else if (WorldlineServiceType.REFUND.equals(serviceType)) {
					result = "KEY_WORLDLINE_TRANSACTION_REFUND_RESPONSE";
				} else if (WorldlineServiceType.CANCEL_PAYMENT.equals(serviceType)) {
					result = "KEY_WORLDLINE_TRANSACTION_VOID_RESPONSE";
				}
			}
		}

		return result;
	}
	
	/**
	 * Matches the condition exactly and case-sensitively; for example, WPI_ERR_COND_USER_CANCEL
	 * gives the user-cancel string resolved through the given context. errorCondition must be
	 * non-null, which getTransactionFailureMessage checks before calling.
	 */
	private static String getErrorMessage(String errorCondition, Context context) {
		
		// Stays empty when no case matches, which is how an unknown condition reaches the caller
		// as an empty message.
		String errorMessage = "";
		
		switch (errorCondition) {

		case "WPI_ERR_COND_APP_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_app_not_supported);
			break;

		case "WPI_ERR_COND_BAD_AMOUNT_VALUE":
			errorMessage = context.getString(R.string.wpi_err_cond_bad_amount_value);
			break;

		case "WPI_ERR_COND_BUSY":
			errorMessage = context.getString(R.string.wpi_err_cond_busy);
			break;

		case "WPI_ERR_COND_CARD_READ_ERR":
			errorMessage = context.getString(R.string.wpi_err_cond_card_read_err);
			break;

		case "WPI_ERR_COND_CASHBACK_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_cashback_not_supported);
			break;

		case "WPI_ERR_COND_ENCRYPTION_ISSUE":
			errorMessage = context.getString(R.string.wpi_err_cond_encryption_issue);
			break;

		case "WPI_ERR_COND_FREE_FOR_USE":
			errorMessage = context.getString(R.string.wpi_err_cond_free_for_use);
			break;

		case "WPI_ERR_COND_GENERIC":
			errorMessage = context.getString(R.string.wpi_err_cond_generic);
			break;

		case "WPI_ERR_COND_HOST_REFUSAL":
			errorMessage = context.getString(R.string.wpi_err_cond_host_refusal);
			break;

		case "WPI_ERR_COND_INTERNAL":
			errorMessage = context.getString(R.string.wpi_err_cond_internal);
			break;

		case "WPI_ERR_COND_INVALID_AMOUNT":
			errorMessage = context.getString(R.string.wpi_err_cond_invalid_amount);
			break;

		case "WPI_ERR_COND_INVALID_CURRENCY":
			errorMessage = context.getString(R.string.wpi_err_cond_invalid_currency);
			break;

		case "WPI_ERR_COND_INVALID_KEY":
			errorMessage = context.getString(R.string.wpi_err_cond_invalid_key);
			break;

		case "WPI_ERR_COND_INVALID_PASSWORD":
			errorMessage = context.getString(R.string.wpi_err_cond_invalid_password);
			break;

		case "WPI_ERR_COND_INVALID_TRANSACTION_REQ":
			errorMessage = context.getString(R.string.wpi_err_cond_invalid_transaction_req);
			break;

		case "WPI_ERR_COND_MANUAL_PAN_KEY_ENTRY_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_manual_pan_key_entry_not_supported);
			break;

		case "WPI_ERR_COND_MISSING_MANDATORY_PARAMETER":
			errorMessage = context.getString(R.string.wpi_err_cond_missing_mandatory_parameter);
			break;

		case "WPI_ERR_COND_NETWORK_ISSUE":
			errorMessage = context.getString(R.string.wpi_err_cond_network_issue);
			break;

		case "WPI_ERR_COND_NOT_INITIALIZED":
			errorMessage = context.getString(R.string.wpi_err_cond_not_initialized);
			break;

		case "WPI_ERR_COND_RECEIPT_DELEGATION_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_receipt_delegation_not_supported);
			break;

		case "WPI_ERR_COND_SERVICE_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_service_not_supported);
			break;

		case "WPI_ERR_COND_SESSION_ID_ALREADY_IN_USE":
			errorMessage = context.getString(R.string.wpi_err_cond_session_id_already_in_use);
			break;

		case "WPI_ERR_COND_TIP_AMOUNT_EXCEEDS_MAXIMUM":
			errorMessage = context.getString(R.string.wpi_err_cond_tip_amount_exceeds_maximum);
			break;

		case "WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_BRAND":
			errorMessage = context.getString(R.string.wpi_err_cond_tip_not_supported_by_brand);
			break;

		case "WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_PAYMENT_SOLUTION":
			errorMessage = context.getString(R.string.wpi_err_cond_tip_not_supported_by_payment_solution);
			break;

		case "WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_SERVICE_TYPE":
			errorMessage = context.getString(R.string.wpi_err_cond_tip_not_supported_by_service_type);
			break;

		case "WPI_ERR_COND_TRANSACTION_TIMEOUT":
			errorMessage = context.getString(R.string.wpi_err_cond_transaction_timeout);
			break;

		case "WPI_ERR_COND_USER_CANCEL":
			errorMessage = context.getString(R.string.wpi_err_cond_user_cancel);
			break;

		case "WPI_ERR_COND_USER_TIMEOUT":
			errorMessage = context.getString(R.string.wpi_err_cond_user_timeout);
			break;

		case "WPI_ERR_COND_WPI_VERSION_NOT_SUPPORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_wpi_version_not_supported);
			break;

		// A new error condition needs its own case here and a matching string resource; without
		// one it yields the empty message.
		case "WPI_ERR_COND_ABORTED":
			errorMessage = context.getString(R.string.wpi_err_cond_aborted);
			break;
		}
		
		return errorMessage;
	}

}
