package com.app.free.studio.notifycation;

/**
 * Hears each notification that is posted or changed while the lock shows.
 */
public interface NotificationListener {
    /**
     * item.key tells an update of a shown notification from a new one.
     */
    void onNotification(NotificationItem item);
}
