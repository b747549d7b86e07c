/*
 * Sticky and replaced on each post, so a pop returns only the latest xPOS response, or null once
 * it has been taken.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;

/**
 * A xPOS card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxXPosFinishedEvent {
    public final XPosResponse response;

    public CardTxXPosFinishedEvent(XPosResponse response) {
        this.response = response;
    }
}
