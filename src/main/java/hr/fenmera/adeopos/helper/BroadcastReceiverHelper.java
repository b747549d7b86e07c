/*
 * Unregisters a receiver while ignoring a null context or receiver and a receiver that is not
 * registered, so calling it twice does no harm.
 */
package hr.fenmera.adeopos.helper;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Unregisters a receiver that may be null or not registered.
 */
public class BroadcastReceiverHelper {

    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; only
            // that exception is swallowed and any other exception propagates.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
