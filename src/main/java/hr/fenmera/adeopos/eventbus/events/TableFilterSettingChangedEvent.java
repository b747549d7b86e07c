package hr.fenmera.adeopos.eventbus.events;

/**
 * The receipt list's table filter setting changed (posted sticky).
 */
public class TableFilterSettingChangedEvent {
}
