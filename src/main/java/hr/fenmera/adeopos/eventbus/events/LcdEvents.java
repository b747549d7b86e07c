package hr.fenmera.adeopos.eventbus.events;

/**
 * Events for the customer display.
 */
public class LcdEvents {

    /**
     * The customer display is to be cleared.
     */
    public static class ClearLcdEvent {
    }

    /**
     * The customer display is to show the current receipt's text.
     */
    public static class SetLcdTextEvent {
    }
}
