/*
 * Both methods are empty, so init and close can be called in any order, any number of times.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import android.app.Activity;

/**
 * No card reader: nothing is ever read.
 */
public class RfidReaderDummyImpl implements IRfidReader {

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void close(Activity activity) {
    }
}
