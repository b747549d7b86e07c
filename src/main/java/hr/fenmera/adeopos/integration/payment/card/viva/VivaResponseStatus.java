/*
 * Pairs each callback outcome with the lower-case text it stands for. There is no reverse lookup
 * from text.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

/**
 * Status in the callback; toString gives its wire value.
 */
public enum VivaResponseStatus {
    SUCCESS("success"),
    FAIL("fail");

    private final String value;

    VivaResponseStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
