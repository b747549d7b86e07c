package hr.fenmera.adeopos.eventbus.events;

/**
 * USB permission was granted for the ACS NFC reader.
 */
public class UsbPermissionAcsNfcGrantedEvent {
}
