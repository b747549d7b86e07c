package hr.fenmera.adeopos.eventbus.events;

/**
 * The RFID reader driver setting changed.
 */
public class RfidDriverChangedEvent {
}
