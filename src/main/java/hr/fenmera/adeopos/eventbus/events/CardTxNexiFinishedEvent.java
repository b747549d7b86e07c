/*
 * Event-bus message carrying one NexiTransactionResponse, set once in a public final field.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.nexi.NexiTransactionResponse;

public class CardTxNexiFinishedEvent {
    public final NexiTransactionResponse response;

    public CardTxNexiFinishedEvent(NexiTransactionResponse response) {
        this.response = response;
    }
}
