/*
 * The response is stored by reference with no null check, so a popped event carries a null
 * response if null was posted.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.viva.VivaTransactionResponse;

/**
 * A Viva card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxVivaFinishedEvent {
    public final VivaTransactionResponse response;

    public CardTxVivaFinishedEvent(VivaTransactionResponse response) {
        this.response = response;
    }
}
