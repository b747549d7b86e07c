/*
 * Pairs each service kind with its WPI constant text, and fromString is the exact, case-sensitive
 * reverse of toString.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

/**
 * Service types of the payment interface; toString gives the WPI_SERVICE_TYPE value.
 */
public enum WorldlineServiceType {
    PAYMENT("WPI_SVC_PAYMENT"),
    REFUND("WPI_SVC_REFUND"),
    CANCEL_PAYMENT("WPI_SVC_CANCEL_PAYMENT");

    private final String value;

    WorldlineServiceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * The service type with the given WPI value, or null when there is none.
     */
    public static WorldlineServiceType fromString(String value) {
        for (WorldlineServiceType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // An unknown or null value gives null rather than a default, so the result must be checked
        // before it is switched on or dereferenced.
        return null;
    }
}
