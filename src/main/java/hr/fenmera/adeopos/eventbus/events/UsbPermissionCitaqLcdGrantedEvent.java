package hr.fenmera.adeopos.eventbus.events;

/**
 * USB permission was granted for the Citaq customer display.
 */
public class UsbPermissionCitaqLcdGrantedEvent {
}
