/*
 * Unlike the finished events, skipVoid is a mutable public Boolean, boxed from the constructor's
 * primitive, so it starts non-null.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A Aphrodite void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxAphroditeFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxAphroditeFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
