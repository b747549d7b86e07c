/*
 * skipVoid is boxed from a primitive argument, so a new event always holds TRUE or FALSE, never
 * null.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A Payten void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxPaytenFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxPaytenFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
