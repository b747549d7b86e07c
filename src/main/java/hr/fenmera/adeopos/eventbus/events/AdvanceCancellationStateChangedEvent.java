package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * Event indicating that the advance receipt being canceled state has changed
 */
public class AdvanceCancellationStateChangedEvent {

    /**
     * The receipt whose advance cancellation state changed, as given by the poster.
     */
    public final Receipt advanceCancellation;

    public AdvanceCancellationStateChangedEvent(Receipt advanceCancellation) {
        this.advanceCancellation = advanceCancellation;
    }
}
