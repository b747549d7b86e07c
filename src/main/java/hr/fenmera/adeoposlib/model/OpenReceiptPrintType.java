/*
 * Turns the stored integer code of the open-receipt print setting into one of three modes by a
 * linear search over the constants.
 */
package hr.fenmera.adeoposlib.model;

/**
 * Whether an open (not yet finished) receipt may be printed from the sale screen, and as what.
 * The cloud parameter holds the code.
 */
public enum OpenReceiptPrintType {
    DISABLED(0),
    ENABLED(1),
    /** Printed as the non-fiscal order text. */
    ENABLED_ORDER_TEXT(2);

    /**
     * This is the code as stored in the parameter. The codes 0, 1 and 2 are distinct, so at most
     * one constant matches.
     */
    private final int value;

    OpenReceiptPrintType(int value) {
        this.value = value;
    }

    /** The type with this code; an unknown code gives DISABLED. */
    public static OpenReceiptPrintType getOpenReceiptPrintType(int value) {
        for (OpenReceiptPrintType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DISABLED;
    }
}
