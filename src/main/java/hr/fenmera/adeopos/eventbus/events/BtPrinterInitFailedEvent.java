/*
 * Posted non-sticky by EventFireHelper; the MAC address tells subscribers which printer failed.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * The Bluetooth printer with {@code macAddress} could not be initialised.
 */
public class BtPrinterInitFailedEvent {
    public final String macAddress;

    public BtPrinterInitFailedEvent(String macAddress) {
        this.macAddress = macAddress;
    }
}
