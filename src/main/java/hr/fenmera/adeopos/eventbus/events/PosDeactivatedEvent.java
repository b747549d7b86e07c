package hr.fenmera.adeopos.eventbus.events;

/**
 * The cloud reports this POS as deactivated.
 */
public class PosDeactivatedEvent {
}
