/*
 * Holds the result of one terminal operation together with its error and approval flag. It is
 * parsed back with Gson from a card payment's stored response, where the refund or purchase result
 * supplies the invoice for a reversal. NexiHelper treats it as successful only when error is null
 * and approved is true.
 */
package hr.fenmera.adeopos.integration.payment.card.nexi;

import com.evroza.core.operation.OperationError;
import com.evroza.core.operations.financial.purchase.PurchaseResult;
import com.evroza.core.operations.financial.refund.RefundResult;
import com.evroza.core.operations.financial.reversal.ReversalResult;

public class NexiTransactionResponse {
    private PurchaseResult purchaseResult;
    private RefundResult refundResult;
    private ReversalResult reversalResult;
    private OperationError error;
    /**
     * A primitive that defaults to false, so JSON without this field reads as not approved.
     */
    private boolean approved;

    public PurchaseResult getPurchaseResult() {
        return purchaseResult;
    }

    public void setPurchaseResult(PurchaseResult purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public RefundResult getRefundResult() {
        return refundResult;
    }

    public void setRefundResult(RefundResult refundResult) {
        this.refundResult = refundResult;
    }

    public ReversalResult getReversalResult() {
        return reversalResult;
    }

    public void setReversalResult(ReversalResult reversalResult) {
        this.reversalResult = reversalResult;
    }

    public OperationError getError() {
        return error;
    }

    public void setError(OperationError error) {
        this.error = error;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
