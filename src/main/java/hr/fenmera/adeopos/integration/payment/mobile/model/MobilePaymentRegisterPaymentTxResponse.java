/*
 * The read-only answer of POST /transactions, filled by Gson.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

/**
 * The registered transaction: the server's id, the content of the QR code the customer scans, a
 * description to show with it, and the state.
 */
public class MobilePaymentRegisterPaymentTxResponse {

    private String transactionId;
    /**
     * Echoes the id the cash register chose; transactionId is the server's id.
     */
    private String externalID;
    private String qrCodeData;
    private String description;
    /**
     * Kept as a string, so an unknown state from the server still parses.
     */
    private String currentStatus;

    public String getTransactionId() {
        return transactionId;
    }

    public String getExternalID() {
        return externalID;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }
}
