package hr.fenmera.adeopos.eventbus.events;

/**
 * A printer driver finished its initialisation.
 */
public class PrinterInitFinishedEvent {
}
