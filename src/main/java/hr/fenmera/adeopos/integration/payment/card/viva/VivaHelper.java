/*
 * Static helpers for Viva transactions. They write requests and responses to the event log under
 * keys derived from the action, map an action to the schema type stored with a payment, and judge
 * whether a response succeeded or turn it into a message. Request logging removes the ISV client
 * secret from the JSON before saving.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;

public class VivaHelper {
    
    public static void logTxRequest(IPosManager posManager, VivaTransactionRequest request, String requestJson) {
		posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
				VivaHelper.resolveLogKey(request, null), withoutClientSecret(requestJson));
	}
	
	/**
	 * Logs the full response JSON, with the key taken from the response's own action.
	 */
	public static void logTxResponse(IPosManager posManager, VivaTransactionResponse response) {
		posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL,
				VivaHelper.resolveLogKey(null, response), new Gson().toJson(response));
	}
	
	/**
	 * CANCEL_REFUND maps to the refund schema; other types map to the sale schema.
	 */
	public static String getObjectSchemaType(String serviceType) {
		String objectType;

		if (VivaTransactionType.fromString(serviceType).equals(VivaTransactionType.CANCEL_REFUND)) {
			objectType = "POS_SCHEMA_VIVA_CANCEL_REFUND_V1";
		} else {
			objectType = "POS_SCHEMA_VIVA_SALE_V1";
		}

		return objectType;
	}
	
	/**
	 * A null response falls back to the generic error string; otherwise the response's own message
	 * is returned as it is.
	 */
	public static String getTransactionFailureMessage(Context context, VivaTransactionResponse response) {
		if(response != null) {
			return response.getMessage();
		} else {
			return context.getString(R.string.msg_card_integration_payment_error_generic);
		}
	}
	
	/**
	 * Success means a non-null status equal to SUCCESS's string form; a null response or null
	 * status counts as failure.
	 */
	public static boolean transactionFinishedSuccessfully(VivaTransactionResponse response) {
		return response != null && (response.getStatus() != null)
				&& (response.getStatus().equals(VivaResponseStatus.SUCCESS.toString()));
	}
	
	/**
	 * The request takes precedence over the response. An action that matches neither type, or two
	 * null arguments, leave the key empty.
	 */
	private static String resolveLogKey(VivaTransactionRequest request, VivaTransactionResponse response) {
		String result = "";
		
		if (request != null) {
			if (VivaTransactionType.SALE.toString().equals(request.getAction())) {
				result = "KEY_VIVA_TRANSACTION_SALE_REQUEST";
			} else if (VivaTransactionType.CANCEL_REFUND.toString().equals(request.getAction())) {
				result = "KEY_VIVA_TRANSACTION_CANCEL_REFUND_REQUEST";
			}
		} else if (response != null) {
			if (response != null) {
				if (VivaTransactionType.SALE.toString().equals(response.getAction())) {
					result = "KEY_VIVA_TRANSACTION_SALE_RESPONSE";
				} else if (VivaTransactionType.CANCEL_REFUND.toString().equals(response.getAction())) {
					result = "KEY_VIVA_TRANSACTION_CANCEL_REFUND_RESPONSE";
				}
			}
		}

		return result;
	}

	// The event log must not keep the ISV client secret
	private static String withoutClientSecret(String requestJson) {
		// Parses into a tree so that only the top-level ISV_clientSecret key is removed and every
		// other field is kept. JSON that parses to null, such as an empty string, is returned
		// unchanged.
		JsonObject json = new Gson().fromJson(requestJson, JsonObject.class);
		if (json == null) {
			return requestJson;
		}
		json.remove("ISV_clientSecret");
		return json.toString();
	}

}
