/*
 * Single-field holder that SevenPayTransactionRequest carries as additionalData; an unset guid
 * stays null.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Extra request data: the guid of the earlier transaction a refund or void refers to (empty for a
 * sale).
 */
public class RequestAdditionalData {

    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
