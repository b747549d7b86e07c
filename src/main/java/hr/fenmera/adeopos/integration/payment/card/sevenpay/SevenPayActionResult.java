/*
 * APPROVED gives "0" and DECLINED gives "1"; reordering the constants changes both values.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Outcome of a transaction (the response's actionResult); the wire value is the ordinal, which
 * toString also gives.
 */
public enum SevenPayActionResult {
    APPROVED,
    DECLINED;

    @Override
    public String toString() {
        return String.valueOf(ordinal());
    }
}
