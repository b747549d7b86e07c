/*
 * Constant names go over the wire, so renaming one changes what the payment app receives.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

/**
 * Transaction kinds of the payment app; the name is sent as req_type and comes back as the
 * response's transactionType.
 */
public enum AphroditeServiceType {
    SALE,
    REFUND,
    VOID
}
