/*
 * Both calls take the activity that a reader starts or stops with; close undoes init.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import android.app.Activity;

/**
 * A card reader for the RFID login: a card number read is posted as the RFID card number event.
 */
public interface IRfidReader {

    void init(Activity activity);

    void close(Activity activity);
}
