/*
 * Taken off the bus by popStickyCardTxWorldlineFinishedVoidFailed; the boxed skipVoid starts from
 * the constructor's primitive value.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A Worldline void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxWorldlineFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxWorldlineFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
