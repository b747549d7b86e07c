/*
 * Carries only the sender application identifier, which is set and read through a plain getter and
 * setter.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

public class LastTransactionInfoRequest {

    // Identifier of external application.
    private String senderAppID;

    public String getSenderAppID() {
        return senderAppID;
    }

    public void setSenderAppID(String senderAppID) {
        this.senderAppID = senderAppID;
    }

}
