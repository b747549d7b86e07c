package hr.fenmera.adeopos.eventbus.events;

/**
 * The Braberix terminal connected.
 */
public class BraberixConnectedEvent {
}
