/*
 * postStickyCardTxZenrivelFinishedEvent wraps the response here, and
 * popStickyCardTxZenrivelFinishedEvent removes it, so at most one pop caller receives each
 * response.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelTransactionResponse;

/**
 * A Zenrivel card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxZenrivelFinishedEvent {
    public final ZenrivelTransactionResponse response;

    public CardTxZenrivelFinishedEvent(ZenrivelTransactionResponse response) {
        this.response = response;
    }
}
