/*
 * Plain mutable holder for JSON serialization. It converts nothing itself, so the caller must
 * already supply minor units and a lower-case currency.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

/**
 * Request sent as JSON in the WPI_REQUEST extra. The amount is in minor units with a lower-case
 * currency; a refund or cancellation names the original by its payment solution reference.
 */
public class WorldlineTransactionRequest {

    private String sessionId;
    private String currency;
    /**
     * Boxed, so an unset amount stays null instead of defaulting to zero.
     */
    private Long requestedAmount;
    private String paymentSolutionReference;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Long getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(Long requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    public void setPaymentSolutionReference(String paymentSolutionReference) {
        this.paymentSolutionReference = paymentSolutionReference;
    }
}
