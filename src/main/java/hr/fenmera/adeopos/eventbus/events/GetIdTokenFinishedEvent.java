/*
 * The two flags are independent: a manual request can fail and an automatic one can succeed, so
 * subscribers check both.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * Fetching the card payment id token finished; {@code isManual} marks a request made for a payment.
 */
public class GetIdTokenFinishedEvent {
    public final boolean isManual;
    public final boolean isSuccessful;

    public GetIdTokenFinishedEvent(boolean isManual, boolean isSuccessful) {
        this.isManual = isManual;
        this.isSuccessful = isSuccessful;
    }
}
