/*
 * Mutable holder that Financial writes under the JSON key "ID"; Gson omits null fields by default,
 * so an unset invoice does not appear.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * Identifiers of a request: the cash register's own receipt id, and for a void the terminal's
 * invoice number of the transaction to cancel.
 */
public class ID {

    private String ecr;
    private String invoice;

    public String getEcr() {
        return ecr;
    }

    public void setEcr(String ecr) {
        this.ecr = ecr;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
