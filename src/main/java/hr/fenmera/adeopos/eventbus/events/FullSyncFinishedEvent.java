package hr.fenmera.adeopos.eventbus.events;

/**
 * A full synchronization with the cloud has finished.
 */
public class FullSyncFinishedEvent {
}
