package hr.fenmera.adeopos.eventbus.events;

/**
 * The installed version is below the minimum version the cloud accepts.
 */
public class MinPosVersionNotOKEvent {
}
