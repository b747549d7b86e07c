/*
 * Pairs each outcome with its exact result string. There is no reverse lookup, so matching is done
 * by comparing with toString.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

/**
 * Result of a transaction; toString gives the response's result value.
 */
public enum WorldlineTransactionResult {
    SUCCESS("WPI_RESULT_SUCCESS"),
    FAILURE("WPI_RESULT_FAILURE");

    private final String value;

    WorldlineTransactionResult(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
