/*
 * Both methods check the default bus's registration state first. Callers may therefore pair them
 * loosely, for example unregistering an object that never registered, and that call then does
 * nothing.
 */
package hr.fenmera.adeopos.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers with the default bus. EventBus throws when an object registers twice, so
 * both calls do nothing when the object is already in the wanted state.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
