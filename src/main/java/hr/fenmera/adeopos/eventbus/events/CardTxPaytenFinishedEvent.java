/*
 * The stored event keeps the response reference, so the response stays reachable until the sticky
 * event is popped or replaced.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;

/**
 * A Payten card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxPaytenFinishedEvent {
    public final PaytenResponse response;

    public CardTxPaytenFinishedEvent(PaytenResponse response) {
        this.response = response;
    }
}
