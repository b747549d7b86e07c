/*
 * Lists the two kinds by constant name, and fromString matches that name without regard to case.
 */
package hr.fenmera.adeopos.integration.payment.card.teya;

/**
 * Transaction kinds the Teya client sends; a void is sent as the opposite kind.
 */
public enum TeyaTransactionType {
    SALE,
    REFUND;

    /**
     * The type with the given name; an unknown name is taken as SALE.
     */
    public static TeyaTransactionType fromString(String name) {
        for (TeyaTransactionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Null and unknown names both fall back to SALE, since equalsIgnoreCase is false for null.
        return SALE;
    }
}
