/*
 * The constant names are the strings currentStatus carries, so renaming a constant breaks that
 * match.
 */
package hr.fenmera.adeopos.integration.payment.mobile;

/**
 * States of a mobile payment or refund transaction on the mobile payment server; every state but
 * PENDING is final.
 */
public enum MobilePaymentStatus {
    PENDING,
    PAID,
    REJECTED,
    ABORTED,
    EXPIRED,
    REFUNDED,
    FAILED
}
