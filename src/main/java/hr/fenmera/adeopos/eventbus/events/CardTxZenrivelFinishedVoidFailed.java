/*
 * EventFireHelper has both a post and a pop method for this flag, so a recorded failure stays on
 * the bus until it is read.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A Zenrivel void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxZenrivelFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxZenrivelFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
