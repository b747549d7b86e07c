/*
 * Lists the four request kinds: two money movements and their two voids.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

/**
 * Transaction kinds the client asks the Braberix terminal for.
 */
public enum BraberixCardTransactionType {
    PAYMENT,
    REFUND,
    VOID_PAYMENT,
    VOID_REFUND
}
