/*
 * Posted through postStickyCardTxMyPOSSmartFinishedVoidFailed and taken by the matching pop
 * method, which returns null when nothing is stored.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A MyPOSSmart void failed: the next reversal of that payment is to skip the void (posted sticky).
 */
public class CardTxMyPOSSmartFinishedVoidFailed {
    public Boolean skipVoid;

    public CardTxMyPOSSmartFinishedVoidFailed(boolean skipVoid) {
        this.skipVoid = skipVoid;
    }
}
