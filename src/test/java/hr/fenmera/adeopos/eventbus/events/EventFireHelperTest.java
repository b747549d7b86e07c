/*
 * Checks that startup notifications posted one by one are kept in a single sticky event. A screen
 * that registers later gets them all in one delivery, and pop then hands over that event and
 * removes it.
 */
package hr.fenmera.adeopos.eventbus.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

// Startup notifications collected before the POS screen opens reach it once, all together.
public class EventFireHelperTest {

    /**
     * Stands in for the POS screen and keeps the last event it received.
     */
    public static class PosScreen {
        StartupNotificationObjectEvent received;

        /**
         * Being sticky, this subscriber gets the last sticky event of its type at registration,
         * even though the posts came earlier.
         */
        @Subscribe(sticky = true)
        public void onEvent(StartupNotificationObjectEvent event) {
            received = event;
        }
    }

    @After
    public void clearBus() {
        // Sticky events live on the default bus across tests, so they are removed here.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void startupNotificationsAccumulateUntilPopped() {
        EventFireHelper.postUpdateStickyStartupNotificationObjectEvent("certificate expired");
        EventFireHelper.postUpdateStickyStartupNotificationObjectEvent("SDC not initialized");
        // A repeated text is posted on purpose; the asserted list shows it stored once, in
        // first-post order.
        EventFireHelper.postUpdateStickyStartupNotificationObjectEvent("certificate expired");

        PosScreen screen = new PosScreen();
        EventBus.getDefault().register(screen);
        // Delivery of a sticky event happens inside register, so the screen can be unregistered at
        // once.
        EventBus.getDefault().unregister(screen);
        assertEquals(Arrays.asList("certificate expired", "SDC not initialized"), screen.received.notificationList);

        // Pop returns the very event the screen got, and removes it, so a second pop finds
        // nothing.
        assertEquals(screen.received, EventFireHelper.popStickyStartupNotificationObjectEvent());
        assertNull(EventFireHelper.popStickyStartupNotificationObjectEvent());
    }
}
