/*
 * Converts between the retention setting and its code. The code itself is the number of days, so
 * apart from NEVER's 0, value() can be used directly as a day count.
 */
package hr.fenmera.adeoposlib.model.preferences;

/**
 * How long finished receipts are kept on the device before they may be deleted, in days (0 = never
 * deleted); the code is the receipt_delete_type preference, which the cloud may set at activation.
 */
public enum ReceiptDeleteType {
    NEVER(0),
    AFTER_30_DAYS(30),
    AFTER_60_DAYS(60),
    AFTER_90_DAYS(90);

    private final int value;

    ReceiptDeleteType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The type with this code; an unknown code gives AFTER_60_DAYS. */
    public static ReceiptDeleteType getReceiptDeleteType(int value) {
        for (ReceiptDeleteType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // The fallback is a middle retention, not NEVER. A code such as 45 maps to AFTER_60_DAYS,
        // not to the nearest option, and 0 is the only code that turns deletion off.
        return AFTER_60_DAYS;
    }
}
