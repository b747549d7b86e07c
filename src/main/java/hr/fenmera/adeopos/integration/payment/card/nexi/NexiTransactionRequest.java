/*
 * Carries one terminal operation from prepareRequest to startTransaction; only one field is
 * expected to be set. Gson serializes it for the event log and the sticky request event, and
 * NexiHelper derives its log key by checking purchase, refund and reversal in that order.
 */
package hr.fenmera.adeopos.integration.payment.card.nexi;

import com.evroza.core.operations.financial.purchase.Purchase;
import com.evroza.core.operations.financial.refund.Refund;
import com.evroza.core.operations.financial.reversal.Reversal;

public class NexiTransactionRequest {
    private Purchase purchase;

    private Refund refund;

    private Reversal reversal;

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public Refund getRefund() {
        return refund;
    }

    public void setRefund(Refund refund) {
        this.refund = refund;
    }

    public Reversal getReversal() {
        return reversal;
    }

    public void setReversal(Reversal reversal) {
        this.reversal = reversal;
    }
}
