/*
 * Each guard call creates one shared timestamp and wraps every given view's current click listener
 * in a lambda that checks and updates that timestamp. Views guarded in the same call share one
 * interval, while views from separate calls do not. The current listener is read through
 * reflection. If the reflection fails, or the view has no listener, the view is left unwrapped.
 */
package hr.fenmera.adeopos.helper;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Guards a group of views against repeated taps: after a click on any of them, further clicks on
 * the whole group are ignored for the guard interval. The views' click listeners must be set
 * before guard is called; each is wrapped in place.
 */
public class ClickGuard {

    private static final String TAG = "ClickGuard";
    public static final long DEFAULT_INTERVAL_MS = 1000L;

    public static void guard(View view, View... others) {
        guard(DEFAULT_INTERVAL_MS, view, others);
    }

    public static void guard(long intervalMs, View view, View... others) {
        // A one-element array lets the lambdas update the shared time; 0 means there has been no
        // click yet, so the first click always passes.
        long[] lastClick = {0L};
        wrap(view, intervalMs, lastClick);
        if (others != null) {
            for (View other : others) {
                wrap(other, intervalMs, lastClick);
            }
        }
    }

    private static void wrap(View view, long intervalMs, long[] lastClick) {
        if (view == null) {
            return;
        }
        // Read before setOnClickListener replaces it; the wrapper calls this original listener.
        View.OnClickListener listener = getOnClickListener(view);
        if (listener == null) {
            return;
        }
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // With a 1000 ms interval, clicks at 5000 and 5600 let only the first through; a click
            // at 6100 passes and restarts the interval. Ignored clicks do not move the time.
            if (lastClick[0] != 0L && now - lastClick[0] < intervalMs) {
                return;
            }
            lastClick[0] = now;
            // The time is recorded before the listener runs, so clicks made while a slow listener
            // is still running are already blocked.
            listener.onClick(v);
        });
    }

    /** The listener View keeps in its listener info; View has no public getter for it. */
    private static View.OnClickListener getOnClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field onClickListener = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            onClickListener.setAccessible(true);
            return (View.OnClickListener) onClickListener.get(listenerInfo);
        } catch (Exception e) {
            Log.w(TAG, "Click listener not readable", e);
            return null;
        }
    }
}
