package hr.fenmera.adeopos.eventbus.events;

/**
 * The customer display driver setting changed.
 */
public class LcdDriverChangedEvent {
}
