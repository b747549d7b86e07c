/*
 * Delivers the card number that was read, as a string, to subscribers through one final field.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * An RFID card was read; {@code cardNo} is its number in hex.
 */
public class RfidCardNoDetectedEvent {
    public final String cardNo;

    public RfidCardNoDetectedEvent(String cardNo) {
        this.cardNo = cardNo;
    }
}
