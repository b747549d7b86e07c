/*
 * Reports only whether the tip fiscalization call succeeded, as one final boolean.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The fiscalization call for a tip finished.
 */
public class TipFiscalizeCallFinishedEvent {
    public final boolean isSuccessful;

    public TipFiscalizeCallFinishedEvent(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }
}
