/*
 * Holds the notification texts in one list, so the POS screen can pick them up whenever it
 * subscribes.
 */
package hr.fenmera.adeopos.eventbus.events;

import java.util.List;

/**
 * Notifications to show once the POS screen opens (posted sticky).
 */
public class StartupNotificationObjectEvent {
    public final List<String> notificationList;

    public StartupNotificationObjectEvent(List<String> notificationList) {
        this.notificationList = notificationList;
    }
}
