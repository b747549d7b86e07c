/*
 * Names the three kinds of card transaction the Unibridge client dispatches.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

public enum UnibridgeCardTransactionType {
    PAYMENT,
    REFUND,
    VOID
}
