/*
 * Holds a card transaction's outcome read back from a result Bundle. parseFromBundle copies each
 * known key into a field and uses an empty string, zero or false when a key is missing. Its key
 * names match the extras PaymentProxyActivity writes, plus amount, currency, ticket_no,
 * operator_code, transaction_type and error. The getters return the fields unchanged. The String
 * constructor makes an instance that carries only an error message.
 */
package rs.zenrivel.smartsdk.data;

import android.database.Cursor;
import android.os.Bundle;

public class TransactionInfo {
    double amount;

    /**
     * These start as empty strings, so their getters return "" rather than null even before
     * parsing.
     */
    String currency = "";
    String ticketNumber = "";
    String operatorCode = "";

    String responseCode = "";
    String stan = "";
    String dateTime = "";
    String authorizationCode = "";
    String cardBrand = "";
    boolean transactionApproved;
    String cvm = "";

    String transactionType = "";
    int referenceNumberType;
    String referenceNumber = "";

    /**
     * These have no initializer, so they stay null until parseFromBundle runs.
     */
    private String tvr;
    private String tsi;
    private String tid;
    /**
     * In results from PaymentProxyActivity, 0 means approved and 3 means declined or error.
     */
    private int status;
    private String statusText;
    private String pan;
    String error;


    public double getAmount() { return amount; }

    public String getCurrency() {
        return currency;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public int getReferenceNumberType() {
        return referenceNumberType;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getStan() {
        return stan;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public boolean isTransactionApproved() {
        return transactionApproved;
    }

    public String getCvm() {
        return cvm;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getError() {
        return error;
    }

    public String getTvr() {
        return tvr;
    }

    public String getTsi() {
        return tsi;
    }

    public String getTid() {
        return tid;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getPan() {
        return pan;
    }

    /**
     * Sets error to "" so getError on a fresh instance does not return null.
     */
    public TransactionInfo() {
        error = "";
    }

    /**
     * Only error is set here. tvr, tsi, tid, statusText and pan stay null.
     */
    public TransactionInfo(String error){
        this.error = error;
    }

    /**
     * Populates this object from an Intent Bundle.
     */
    public void parseFromBundle(Bundle result) {
        // A null bundle leaves every field as it was.
        if (result == null) return;
        // The proxy activities do not write this key, so from their results amount reads as 0.0.
        amount = result.getDouble("amount", 0.0);
        currency = result.getString("currency", "");
        ticketNumber = result.getString("ticket_no", "");
        operatorCode = result.getString("operator_code", "");
        responseCode = result.getString("response_code", "");
        stan = result.getString("STAN", "");
        dateTime = result.getString("date_time", "");
        authorizationCode = result.getString("authorization_code", "");
        cardBrand = result.getString("card_brand", "");
        transactionApproved = result.getBoolean("transaction_approved", false);
        cvm = result.getString("CVM", "");
        transactionType = result.getString("transaction_type", "");
        referenceNumber = result.getString("reference_number", "");
        tvr = result.getString("TVR", "");
        tsi = result.getString("TSI", "");
        tid = result.getString("TID", "");
        // A missing status reads as 0, the same value PaymentProxyActivity uses for an approved
        // payment.
        status = result.getInt("status", 0);
        statusText = result.getString("status_text", "");
        pan = result.getString("pan", "");
        // The proxy activities do not write "error", so after parsing their results this becomes
        // "".
        error = result.getString("error", "");

    }
    public void parseFromCursor(Cursor cursor) {

    }

    @Override
    public String toString() {
        // Shows only four fields, for example TransactionInfo{amount=12.5, currency='',
        // responseCode='00', approved=true}.
        return "TransactionInfo{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", approved=" + transactionApproved +
                '}';
    }
}
