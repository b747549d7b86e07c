/*
 * Maps transaction kinds to numeric codes carried as text, and toString and fromString round-trip
 * each constant.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Transaction kinds with their numeric wire codes; toString gives the code, as the request and
 * response carry it.
 */
public enum SevenPayTransactionType {
    SALE(1),
    REFUND(2),
    VOID(3);

    private final int code;

    SevenPayTransactionType(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }

    /**
     * The type with the given code; an unknown code is taken as SALE.
     */
    public static SevenPayTransactionType fromString(String code) {
        for (SevenPayTransactionType type : values()) {
            if (type.toString().equals(code)) {
                return type;
            }
        }
        // A null code, or one padded like "01", never equals a plain decimal string, so it also
        // lands here.
        return SALE;
    }
}
