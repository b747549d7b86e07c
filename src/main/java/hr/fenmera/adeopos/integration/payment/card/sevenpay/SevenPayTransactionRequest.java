/*
 * Mutable holder the caller fills with setters and then serializes. Nothing here validates or
 * converts, so the amount must already be in minor units and the currency already a numeric code.
 * Numbers are boxed, so an unset field stays null rather than becoming 0.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Request sent as JSON in the "softpos_ecr" extra. Amounts are in minor units and the currency is
 * its ISO numeric code.
 */
public class SevenPayTransactionRequest {

    private String partnerID;
    private String merchantTaxID;
    private String senderAppID;
    private String version;
    private Integer ecrID;
    private Integer sequenceNumber;
    /**
     * The numeric form of the type; the response carries the same field, which
     * SevenPaySlipReceiptData turns back into a SevenPayTransactionType through its String form.
     */
    private Integer transactionType;
    /**
     * Integer minor units cap the amount at 2147483647, which is 21474836.47 in major units; 12.50
     * is sent as 1250.
     */
    private Integer transactionAmount;
    /**
     * Numeric code, so it is an Integer rather than a letter code.
     */
    private Integer amountCurrency;
    private String timestamp;
    private String idToken;
    private RequestAdditionalData additionalData;

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getMerchantTaxID() {
        return merchantTaxID;
    }

    public void setMerchantTaxID(String merchantTaxID) {
        this.merchantTaxID = merchantTaxID;
    }

    public String getSenderAppID() {
        return senderAppID;
    }

    public void setSenderAppID(String senderAppID) {
        this.senderAppID = senderAppID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getEcrID() {
        return ecrID;
    }

    public void setEcrID(Integer ecrID) {
        this.ecrID = ecrID;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Integer getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Integer transactionType) {
        this.transactionType = transactionType;
    }

    public Integer getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(Integer transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public Integer getAmountCurrency() {
        return amountCurrency;
    }

    public void setAmountCurrency(Integer amountCurrency) {
        this.amountCurrency = amountCurrency;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public RequestAdditionalData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(RequestAdditionalData additionalData) {
        this.additionalData = additionalData;
    }
}
