/*
 * Lets each device model plug in its own display implementation behind one set of calls; screens
 * call init before writing and close when done.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import android.app.Activity;

/**
 * The customer display: shows the last item and the receipt total.
 */
public interface ILcdScreen {

    void init(Activity activity);

    void close();

    void showMessage(String message);

    void showTotal(String label, double value, String currency);

    /** Prepares the display for the next showTotal/showMessage pair. */
    void precleanToWrite();

    void clearTheLcd();
}
