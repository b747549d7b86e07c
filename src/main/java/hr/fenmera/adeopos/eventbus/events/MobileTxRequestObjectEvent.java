/*
 * Carries one request string over the event bus in a final field, so each request needs a new
 * event.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The request sent to the mobile payment server, kept to be stored with the payment (posted sticky).
 */
public class MobileTxRequestObjectEvent {
    public final String request;

    public MobileTxRequestObjectEvent(String request) {
        this.request = request;
    }
}
