/*
 * Event-bus message wrapping one UnibridgeTransactionResponse, fixed at construction in a public
 * final field.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeTransactionResponse;

public class CardTxUnibridgeFinishedEvent {
    public final UnibridgeTransactionResponse response;

    public CardTxUnibridgeFinishedEvent(UnibridgeTransactionResponse response) {
        this.response = response;
    }
}
