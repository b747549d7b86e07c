/*
 * Holds one payment of a receipt in the form Gson reads and writes, and CloudReceipt keeps a list
 * of these. Amount, IsPaid and IsDeleted are primitives, so when they are never set they stay 0.0
 * or false instead of null. CloudReceipt's boxed fields stay null in the same case.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

public class CloudPayment {
    private String ReceiptIntegrationId;
    private String PaymentIntegrationId;
    private double Amount;
    /**
     * Date and time travel as one unparsed string, and no format is checked here.
     */
    private String DateTime;
    private boolean IsPaid;
    private String ObjectType;
    /**
     * Both Base64 fields are stored exactly as given; this class never encodes or decodes them.
     */
    private String RequestBase64;
    private String ResponseBase64;
    private boolean IsDeleted;

    public String getReceiptIntegrationId() {
        return ReceiptIntegrationId;
    }

    public void setReceiptIntegrationId(String receiptIntegrationId) {
        ReceiptIntegrationId = receiptIntegrationId;
    }

    public String getPaymentIntegrationId() {
        return PaymentIntegrationId;
    }

    public void setPaymentIntegrationId(String paymentIntegrationId) {
        PaymentIntegrationId = paymentIntegrationId;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public boolean getIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(boolean isPaid) {
        IsPaid = isPaid;
    }

    public String getObjectType() {
        return ObjectType;
    }

    public void setObjectType(String objectType) {
        ObjectType = objectType;
    }

    public String getRequestBase64() {
        return RequestBase64;
    }

    public void setRequestBase64(String requestBase64) {
        RequestBase64 = requestBase64;
    }

    public String getResponseBase64() {
        return ResponseBase64;
    }

    public void setResponseBase64(String responseBase64) {
        ResponseBase64 = responseBase64;
    }

    /**
     * Deletion is only a flag here, and the payment stays in any list that holds it.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }
}
