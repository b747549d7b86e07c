/*
 * Pairs each app action with its wire text, and fromString is the exact, case-sensitive reverse.
 */
package hr.fenmera.adeopos.integration.payment.card.xpos;

/**
 * Actions of the xPOS financial app; toString gives the action sent in the request and returned in
 * the response data. PRINTING answers a print job, not a payment.
 */
public enum XPosAction {
    SALE("sale"),
    CANCEL_REFUND("refund"),
    PRINTING("printing");

    private final String action;

    XPosAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }

    /**
     * The action with the given wire value, or null when there is none.
     */
    public static XPosAction fromString(String action) {
        for (XPosAction value : values()) {
            if (value.action.equals(action)) {
                return value;
            }
        }
        // Null or unknown text gives null, which XPosHelper turns into an empty log key.
        return null;
    }
}
