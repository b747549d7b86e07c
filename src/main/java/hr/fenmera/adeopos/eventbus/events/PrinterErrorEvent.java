/*
 * Carries the kind of printer error; NO_PAPER is the only value the enum defines.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The printer reported an error.
 */
public class PrinterErrorEvent {

    public enum ErrorType {
        NO_PAPER
    }

    public final ErrorType errorType;

    public PrinterErrorEvent(ErrorType errorType) {
        this.errorType = errorType;
    }
}
