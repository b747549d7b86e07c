package hr.fenmera.adeopos.eventbus.events;

/**
 * A table was updated or deleted (posted sticky).
 */
public class TableUpdatedOrDeletedEvent {
}
