/*
 * Callers compare the response's result string to these constant names.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

/**
 * Outcome of a transaction as the payment app writes it in the response's result.
 */
public enum AphroditeTransactionResult {
    SUCCESS,
    FAILURE
}
