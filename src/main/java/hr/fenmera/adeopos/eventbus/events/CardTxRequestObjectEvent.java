/*
 * Only one request waits at a time: posting another before the pop replaces the earlier one.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The request sent to the card payment app, kept to be stored with the payment (posted sticky).
 */
public class CardTxRequestObjectEvent {
    public final String request;

    public CardTxRequestObjectEvent(String request) {
        this.request = request;
    }
}
