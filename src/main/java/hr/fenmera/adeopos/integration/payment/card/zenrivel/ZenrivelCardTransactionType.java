/*
 * Three kinds compared by identity, with no wire value and no lookup by string.
 */
package hr.fenmera.adeopos.integration.payment.card.zenrivel;

/**
 * Transaction kinds that choose the Payone screen (payment, refund, or the VOID_EX action).
 */
public enum ZenrivelCardTransactionType {
    PAYMENT,
    REFUND,
    VOID
}
