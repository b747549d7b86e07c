/*
 * Three kinds; MyPOSSmartTransactionResponse derives one from the activity request code.
 */
package hr.fenmera.adeopos.integration.payment.card.mypossmart;

/**
 * Transaction kinds that choose the myPOS screen (payment, refund, or the VOID_EX action).
 */
public enum MyPOSSmartCardTransactionType {
    PAYMENT,
    REFUND,
    VOID
}
