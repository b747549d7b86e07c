/*
 * EventBus keeps one sticky event per class, so a second post replaces an unpopped earlier
 * response rather than queueing behind it.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixTransactionResponse;

/**
 * A Braberix card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxBraberixFinishedEvent {
    public final BraberixTransactionResponse response;

    public CardTxBraberixFinishedEvent(BraberixTransactionResponse response) {
        this.response = response;
    }
}
