/*
 * Converts in both directions between the login type and its stored integer code: value() for
 * writing the preference, and getLoginType for reading it.
 */
package hr.fenmera.adeoposlib.model.preferences;

/**
 * How users log in: user name and password of the cloud users (set at activation) or PIN; the code is
 * the login_type preference.
 */
public enum LoginType {
    /**
     * The codes start at 1, so a stored 0 falls through to the default, USERNAME_PASSWORD.
     */
    USERNAME_PASSWORD(1),
    PIN(2);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The type with this code; an unknown code gives USERNAME_PASSWORD. */
    public static LoginType getLoginType(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return USERNAME_PASSWORD;
    }
}
