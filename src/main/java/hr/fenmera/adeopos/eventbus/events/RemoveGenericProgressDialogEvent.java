package hr.fenmera.adeopos.eventbus.events;

/**
 * Closes the generic progress dialog that a ShowGenericProgressDialogEvent opened.
 */
public class RemoveGenericProgressDialogEvent {
}
