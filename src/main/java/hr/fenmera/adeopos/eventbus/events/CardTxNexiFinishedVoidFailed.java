/*
 * Event holding a skipVoid flag in a public, mutable boxed field.
 */
package hr.fenmera.adeopos.eventbus.events;

public class CardTxNexiFinishedVoidFailed {
    public Boolean skipVoid;
    public CardTxNexiFinishedVoidFailed(boolean skipVoid ){
        this.skipVoid = skipVoid;
    }
}
