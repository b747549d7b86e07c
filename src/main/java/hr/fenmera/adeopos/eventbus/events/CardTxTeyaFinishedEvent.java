/*
 * Holds the ResponseModel as given; TeyaResponseReceivedEvent carries the same type but is stored
 * as a separate sticky event.
 */
package hr.fenmera.adeopos.eventbus.events;

import co.braveno.epos.models.response.ResponseModel;

/**
 * A Teya card transaction finished (posted sticky).
 */
public class CardTxTeyaFinishedEvent {
    public final ResponseModel response;

    public CardTxTeyaFinishedEvent(ResponseModel response) {
        this.response = response;
    }
}
