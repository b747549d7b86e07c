package hr.fenmera.adeopos.eventbus.events;

/**
 * Cloud messages were updated.
 */
public class MessagesUpdatedEvent {
}
