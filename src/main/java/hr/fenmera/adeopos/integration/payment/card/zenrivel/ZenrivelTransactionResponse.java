/*
 * Wraps one activity result. The constructor records the request code, result code and Intent,
 * derives the transaction type from the request code, and copies each known extra into a field.
 * The no-arg constructor leaves everything at defaults, and that is the state a JSON reader starts
 * from when a stored response is read back. In that case the activity codes are 0 and the Intent
 * is null.
 */
package hr.fenmera.adeopos.integration.payment.card.zenrivel;

import android.content.Intent;
import android.os.Bundle;

/**
 * The result Intent of a Payone screen read into plain fields. The Intent and the activity codes
 * are transient, so the JSON stored with the payment keeps only the fields; a void reads its STAN,
 * authorization code and date/time back from it.
 */
public class ZenrivelTransactionResponse {

    private transient int activityRequestCode;
    private transient int activityResultCode;
    private transient Intent data;

    private ZenrivelCardTransactionType type;
    /**
     * A primitive, so it stays 0 when there is no Intent; with an Intent, a missing status extra
     * reads as 3.
     */
    private int status;
    private String statusText;
    private String responseCode;
    private String authorizationCode;
    private Integer stan;
    private String dateTime;
    private String referenceNumber;
    private String pan;
    private String cardBrand;
    private String aid;
    /**
     * Boxed so absence stays distinct from false; it is set only when the extra exists.
     */
    private Boolean transactionApproved;

    public ZenrivelTransactionResponse() {
    }

    public ZenrivelTransactionResponse(int activityRequestCode, int activityResultCode, Intent data) {
        this.activityRequestCode = activityRequestCode;
        this.activityResultCode = activityResultCode;
        this.data = data;
        // 882 = refund, 883 = void; any other code is a payment
        type = activityRequestCode == 882 ? ZenrivelCardTransactionType.REFUND
                : activityRequestCode == 883 ? ZenrivelCardTransactionType.VOID : ZenrivelCardTransactionType.PAYMENT;
        // A null Intent leaves every extra field null and status at 0, but the type is still set
        // from the request code.
        if (data != null) {
            // The default applies when the extra is missing or is not an int.
            status = data.getIntExtra("status", 3);
            statusText = data.getStringExtra("status_text");
            responseCode = data.getStringExtra("response_code");
            authorizationCode = data.getStringExtra("authorization_code");
            dateTime = data.getStringExtra("date_time");
            referenceNumber = data.getStringExtra("reference_number");
            pan = data.getStringExtra("pan");
            cardBrand = data.getStringExtra("card_brand");
            aid = data.getStringExtra("AID");
            if (data.hasExtra("transaction_approved")) {
                transactionApproved = data.getBooleanExtra("transaction_approved", false);
            }
            // the STAN comes as an int or as a numeric String
            Bundle extras = data.getExtras();
            // Read from the raw extras because the value may arrive as either type, and a typed
            // getter would miss one of them.
            Object stanObj = extras != null ? extras.get("STAN") : null;
            if (stanObj instanceof Integer) {
                stan = (Integer) stanObj;
            } else if (stanObj instanceof String && ((String) stanObj).matches("\\d{1,9}")) {
                // Only 1 to 9 digits are accepted, so the parse always fits an int: "000123" gives
                // 123. Signs, spaces or longer strings leave stan null.
                stan = Integer.parseInt((String) stanObj);
            }
        }
    }

    public int getActivityRequestCode() {
        return activityRequestCode;
    }

    public int getActivityResultCode() {
        return activityResultCode;
    }

    public Intent getData() {
        return data;
    }

    public ZenrivelCardTransactionType getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Integer getStan() {
        return stan;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getPan() {
        return pan;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getAid() {
        return aid;
    }

    public Boolean getTransactionApproved() {
        return transactionApproved;
    }
}
