/*
 * Read once through popStickyCardTxMyPOSSmartFinishedEvent, which removes it; a second pop before
 * a new post returns null.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartTransactionResponse;

/**
 * A myPOS Smart card transaction finished; the terminal's response is carried unchanged (posted sticky).
 */
public class CardTxMyPOSSmartFinishedEvent {
    public final MyPOSSmartTransactionResponse response;

    public CardTxMyPOSSmartFinishedEvent(MyPOSSmartTransactionResponse response) {
        this.response = response;
    }
}
