/*
 * Serves devices without a customer display: callers keep the same calls, nothing is sent
 * anywhere, and call sites need no checks for a missing display.
 */
package hr.fenmera.adeopos.peripherals.lcd;

import android.app.Activity;

/**
 * No customer display: every call does nothing.
 */
public class LcdScreenDummyImpl implements ILcdScreen {

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void close() {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showTotal(String label, double value, String currency) {
    }

    @Override
    public void precleanToWrite() {
    }

    @Override
    public void clearTheLcd() {
    }
}
