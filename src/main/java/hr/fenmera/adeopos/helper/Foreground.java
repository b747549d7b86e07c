/*
 * A single lifecycle-callback instance tracks whether any activity is resumed. A resume sets
 * foreground at once and notifies listeners only on a change from background. A pause posts a
 * check that reports background if no resume arrives within 500 ms. Each resume cancels the
 * pending check and each pause replaces it, so moving between activities, with a pause quickly
 * followed by a resume, reports nothing. The handler is bound to the main looper, so the check
 * runs on the main thread.
 */
package hr.fenmera.adeopos.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (an activity resumes while none was) and
 * when it goes to the background (no activity resumed shortly after the last pause). The first
 * get registers it with the application's activity lifecycle.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final long CHECK_DELAY_MS = 500;
    /**
     * Created on the first get and registered with that application; later calls return it and do
     * not use their argument.
     */
    private static Foreground instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification without
     * breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground = false;
    /**
     * Set by every pause and cleared by every resume; the delayed check reports background only
     * while it is still set.
     */
    private boolean paused = true;
    private Runnable check;

    public static synchronized Foreground get(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            // Cancels the pending background check, so a quick pause and resume between activities
            // stays silent.
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Only the latest pause's check is pending. For example, a pause at t followed by a resume
        // at t+200 ms cancels it; with no resume by t+500 ms, background is reported.
        handler.postDelayed(check = () -> {
            // Requiring foreground as well means background is reported once per transition, not
            // on every check.
            if (foreground && paused) {
                foreground = false;
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }, CHECK_DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
