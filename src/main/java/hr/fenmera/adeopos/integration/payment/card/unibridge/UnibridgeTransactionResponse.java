/*
 * Wraps the result Intent that a Unibridge card activity returns, copying each recognised extra
 * into a typed field when the object is built, so callers read getters instead of the Intent. The
 * request code sets the transaction type: 982 is a refund, 983 a void, and any other code a
 * payment. The raw request code, result code and Intent are kept alongside the parsed values. A
 * field whose extra is missing stays null, or 0 for the primitive status, so presence can be told
 * apart for every field except status.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

import android.content.Intent;
import android.os.Bundle;

public class UnibridgeTransactionResponse {

    private static final String REFERENCE_NUMBER = "reference_number";
    private static final String DATE_TIME = "date_time";
    private static final String PAN = "pan";
    private static final String STATUS = "status";
    private static final String STATUS_TEXT = "status_text";
    private static final String CARD_BRAND = "card_brand";
    private static final String RESPONSE_CODE = "response_code";
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String TRANSACTION_APPROVED = "transaction_approved";
    private static final String AID = "AID";
    private static final String STAN = "STAN";
    private static final String TSI = "TSI";
    private static final String TVR = "TVR";
    private static final String CVM = "CVM";
    private static final String MERCHANT_DATA = "merchant_data";

    /**
     * The activity bookkeeping, the raw Intent and the merchant Bundle are transient, so
     * serializers that honour the modifier keep only the parsed values and the MerchantData copy.
     */
    private transient int activityRequestCode;
    private transient int activityResultCode;
    private transient Intent data;

    private UnibridgeCardTransactionType type;
    private String referenceNumber;
    private String dateTime;
    private String pan;
    private int status;
    private String statusText;
    private String cardBrand;
    private String responseCode;
    private String authorizationCode;
    private Boolean transactionApproved;
    private String aid;
    private Integer stan;
    private String tsi;
    private String tvr;
    private String cvm;

    private transient Bundle merchantDataBundle;

    private MerchantData merchantData;

    /**
     * Leaves every field at its default, including a null type and a null Intent.
     */
    public UnibridgeTransactionResponse() {
    }

    public UnibridgeTransactionResponse(int activityRequestCode, int activityResultCode, Intent data) {
        this.activityRequestCode = activityRequestCode;
        this.activityResultCode = activityResultCode;
        this.data = data;

        // PAYMENT is the fallback, so an unexpected request code such as 981 is still read as a
        // payment.
        this.type = UnibridgeCardTransactionType.PAYMENT;
        if (activityRequestCode == 982) {
            this.type = UnibridgeCardTransactionType.REFUND;
        } else if (activityRequestCode == 983) {
            this.type = UnibridgeCardTransactionType.VOID;
        }

        // When the activity result carries no Intent, the object holds only the codes and the
        // type.
        if (data != null) {
            if (data.hasExtra(REFERENCE_NUMBER)) {
                this.referenceNumber = data.getStringExtra(REFERENCE_NUMBER);
            }
            if (data.hasExtra(DATE_TIME)) {
                this.dateTime = data.getStringExtra(DATE_TIME);
            }
            if (data.hasExtra(PAN)) {
                this.pan = data.getStringExtra(PAN);
            }
            // The default 3 applies only when the extra exists with a non-int type; when the extra
            // is absent the field keeps 0.
            if (data.hasExtra(STATUS)) {
                this.status = data.getIntExtra(STATUS, 3);
            }
            if (data.hasExtra(STATUS_TEXT)) {
                this.statusText = data.getStringExtra(STATUS_TEXT);
            }
            if (data.hasExtra(CARD_BRAND)) {
                this.cardBrand = data.getStringExtra(CARD_BRAND);
            }
            if (data.hasExtra(RESPONSE_CODE)) {
                this.responseCode = data.getStringExtra(RESPONSE_CODE);
            }
            if (data.hasExtra(AUTHORIZATION_CODE)) {
                this.authorizationCode = data.getStringExtra(AUTHORIZATION_CODE);
            }
            // Stored as a Boolean so that an absent extra stays null rather than reading as false.
            if (data.hasExtra(TRANSACTION_APPROVED)) {
                this.transactionApproved = data.getBooleanExtra(TRANSACTION_APPROVED, false);
            }
            if (data.hasExtra(AID)) {
                this.aid = data.getStringExtra(AID);
            }
            // The STAN extra can arrive as a number or as a string, so it is read through
            // parseStan rather than getIntExtra.
            if (data.hasExtra(STAN)) {
                this.stan = parseStan(data);
            }
            if (data.hasExtra(TSI)) {
                this.tsi = data.getStringExtra(TSI);
            }
            if (data.hasExtra(TVR)) {
                this.tvr = data.getStringExtra(TVR);
            }
            if (data.hasExtra(CVM)) {
                this.cvm = data.getStringExtra(CVM);
            }
            // getBundleExtra yields null when the extra is missing or is not a Bundle, and then no
            // MerchantData is built.
            this.merchantDataBundle = data.getBundleExtra(MERCHANT_DATA);
            if (merchantDataBundle != null) {
                merchantData = new MerchantData(merchantDataBundle);
            }
        }
    }

    /**
     * Reads the raw extra value and accepts two types: an Integer is returned as it is, and a
     * String is parsed. So "123" gives 123, while "12a", a value of any other type, or null extras
     * all give -1. The constructor calls this only after hasExtra succeeded, so -1 marks an
     * unusable value rather than a missing one.
     */
    private Integer parseStan(Intent data) {
        Object stanObj = null;
        if (data.getExtras() != null) {
            stanObj = data.getExtras().get(STAN);
        }

        if (stanObj instanceof Integer) {
            return (Integer) stanObj;
        } else if (stanObj instanceof String) {
            try {
                return Integer.valueOf((String) stanObj);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        return -1;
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

    public UnibridgeCardTransactionType getType() {
        return type;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPan() {
        return pan;
    }

    /**
     * Reads 0 both for a reported status of 0 and for a response that carried no status extra.
     */
    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Boolean getTransactionApproved() {
        return transactionApproved;
    }

    public String getAid() {
        return aid;
    }

    /**
     * Null when no STAN extra was sent, and -1 when one was sent but could not be read as a
     * number.
     */
    public Integer getStan() {
        return stan;
    }

    public String getTsi() {
        return tsi;
    }

    public String getTvr() {
        return tvr;
    }

    public String getCvm() {
        return cvm;
    }

    public MerchantData getMerchantData() {
        return merchantData;
    }

    public Bundle getMerchantDataBundle() {
        return merchantDataBundle;
    }
}
