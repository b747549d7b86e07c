/*
 * Posted sticky, so a subscriber registering after the terminal answers still gets the response;
 * popping it removes it from the bus.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPayTransactionResponse;

/**
 * A 7Pay card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxSevenPayFinishedEvent {
    public final SevenPayTransactionResponse response;

    public CardTxSevenPayFinishedEvent(SevenPayTransactionResponse response) {
        this.response = response;
    }
}
