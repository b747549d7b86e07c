/*
 * Only carries the Intent; starting it is left to whoever receives this non-sticky event.
 */
package hr.fenmera.adeopos.eventbus.events;

import android.content.Intent;

/**
 * The xPos app is ready to print; {@code intent} starts it.
 */
public class GalmeliaXPosReadyForPrintingEvent {
    public final Intent intent;

    public GalmeliaXPosReadyForPrintingEvent(Intent intent) {
        this.intent = intent;
    }
}
