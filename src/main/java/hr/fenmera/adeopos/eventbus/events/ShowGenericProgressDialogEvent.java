/*
 * Carries the dialog message and an optional timeout. The timeout is a boxed Integer so it can be
 * null, meaning none is given and the dialog does not close by itself.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * Opens the generic progress dialog; it closes by itself after the timeout when one is given.
 */
public class ShowGenericProgressDialogEvent {
    public final String message;
    public final Integer timeoutInSecondsToAutoCloseDialog;

    public ShowGenericProgressDialogEvent(String message, Integer timeoutInSecondsToAutoCloseDialog) {
        this.message = message;
        this.timeoutInSecondsToAutoCloseDialog = timeoutInSecondsToAutoCloseDialog;
    }
}
