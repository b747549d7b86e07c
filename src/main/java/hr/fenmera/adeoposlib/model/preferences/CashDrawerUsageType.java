/*
 * Turns the stored cash_drawer_usage_type code into one of two settings by a linear search over
 * the constants.
 */
package hr.fenmera.adeoposlib.model.preferences;

/**
 * Whether the cash drawer may be opened from the menu; the code is the cash_drawer_usage_type preference.
 */
public enum CashDrawerUsageType {
    ON_REQUEST(0),
    NEVER_OPEN(1);

    private final int value;

    CashDrawerUsageType(int value) {
        this.value = value;
    }

    /** The type with this code; an unknown code gives ON_REQUEST. */
    public static CashDrawerUsageType getCashDrawerUsageType(int value) {
        for (CashDrawerUsageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Falling back to ON_REQUEST keeps the drawer usable when the preference holds a code that
        // matches neither constant.
        return ON_REQUEST;
    }
}
