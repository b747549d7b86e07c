/*
 * Maps each kind to the single action text used both in the outgoing link and in the callback.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

/**
 * Transaction kinds; toString gives the action sent in the payment link and returned in the
 * callback.
 */
public enum VivaTransactionType {
    SALE("sale"),
    CANCEL_REFUND("cancel");

    private final String action;

    VivaTransactionType(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }

    /**
     * The type with the given action; an unknown action is taken as SALE.
     */
    public static VivaTransactionType fromString(String action) {
        // Only the cancel text is checked, so null and any unknown action, not just "sale",
        // resolve to SALE.
        return CANCEL_REFUND.action.equals(action) ? CANCEL_REFUND : SALE;
    }
}
