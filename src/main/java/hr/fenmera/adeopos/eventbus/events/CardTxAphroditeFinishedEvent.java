/*
 * The response field is final, so whoever removes this event through
 * popStickyCardTxAphroditeFinishedEvent receives exactly the response object that was posted.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeTransactionResponse;

/**
 * A Aphrodite card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxAphroditeFinishedEvent {
    public final AphroditeTransactionResponse response;

    public CardTxAphroditeFinishedEvent(AphroditeTransactionResponse response) {
        this.response = response;
    }
}
