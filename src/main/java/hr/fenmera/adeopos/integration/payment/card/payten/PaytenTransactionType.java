/*
 * Renaming a constant changes the string that is sent and the one expected back.
 */
package hr.fenmera.adeopos.integration.payment.card.payten;

/**
 * Transaction kinds; the name is sent as the request's financial.transaction and comes back in
 * the response.
 */
public enum PaytenTransactionType {
    SALE,
    REFUND,
    VOID
}
