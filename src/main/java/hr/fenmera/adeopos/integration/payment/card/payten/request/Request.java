/*
 * Wraps a single financial block, which Gson writes under the key "financial".
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * Body of a Payten ECR request.
 */
public class Request {

    private Financial financial;

    public Financial getFinancial() {
        return financial;
    }

    public void setFinancial(Financial financial) {
        this.financial = financial;
    }
}
