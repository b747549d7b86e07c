/*
 * The flag is read after popStickyCardTxSevenPayFinishedVoidFailed, which returns null if no
 * failed void was recorded.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A SevenPay void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxSevenPayFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxSevenPayFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
