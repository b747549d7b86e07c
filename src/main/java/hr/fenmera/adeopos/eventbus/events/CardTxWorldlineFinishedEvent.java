/*
 * Unlike the other finished events, this one also keeps the service type, so a subscriber can tell
 * which kind of request the response answers. Both fields are final and stored without null
 * checks.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineServiceType;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineTransactionResponse;

/**
 * A Worldline card transaction finished; the response and the service type it answers (posted
 * sticky).
 */
public class CardTxWorldlineFinishedEvent {
    public final WorldlineTransactionResponse response;
    public final WorldlineServiceType serviceType;

    public CardTxWorldlineFinishedEvent(WorldlineTransactionResponse response, WorldlineServiceType serviceType) {
        this.response = response;
        this.serviceType = serviceType;
    }
}
