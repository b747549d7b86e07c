/*
 * Wraps the library's ResponseModel in one final field so the answer can travel over the event
 * bus.
 */
package hr.fenmera.adeopos.eventbus.events;

import co.braveno.epos.models.response.ResponseModel;

/**
 * The Teya app answered (posted sticky).
 */
public class TeyaResponseReceivedEvent {
    public final ResponseModel teyaResponse;

    public TeyaResponseReceivedEvent(ResponseModel teyaResponse) {
        this.teyaResponse = teyaResponse;
    }
}
