/*
 * Posted non-sticky, so a subscriber registering after a status change never receives that
 * message.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The Braberix terminal reported a new transaction status.
 */
public class BraberixCurrentTransactionStatusChanged {
    public final String message;

    public BraberixCurrentTransactionStatusChanged(String message) {
        this.message = message;
    }
}
