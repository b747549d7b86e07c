package hr.fenmera.adeopos.eventbus.events;

/**
 * The warehouse balance parameter changed (posted sticky).
 */
public class WarehouseBalanceParameterChangedEvent {
}
