package com.app.free.studio.notifycation;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/**
 * The notification listener: keeps the current notifications as items for the lock and posts each
 * new or changed one to its listener.
 */
public class NotificationListenerServiceImp extends NotificationListenerService {
    private static NotificationListenerServiceImp instance;
    private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationListener listener;

    /** The running service, or null while the system has not bound it. */
    public static NotificationListenerServiceImp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance exists only between create and destroy, so callers must check for null.
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /** Takes the notifications that were already there when the system bound the listener. */
    @Override
    public void onListenerConnected() {
        // The list is rebuilt rather than added to, so a rebind cannot duplicate items.
        notifications.clear();
        for (StatusBarNotification sbn : getActiveNotifications()) {
            notifications.add(toItem(sbn));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationItem item = toItem(sbn);
        // An item with the same key is dropped first, so an update replaces its row rather than
        // adding a second. The updated item moves to the end.
        remove(item.key);
        notifications.add(item);
        if (listener != null) {
            listener.onNotification(item);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A key that is not held is ignored.
        remove(sbn.getKey());
    }

    private NotificationItem toItem(StatusBarNotification sbn) {
        return new NotificationItem(this, sbn.getPackageName(), sbn.getNotification(), sbn.getKey());
    }

    private void remove(String key) {
        for (int i = 0; i < notifications.size(); i++) {
            // Only the first match goes. Posting removes before it adds, so the list holds each
            // key once.
            if (notifications.get(i).key.equals(key)) {
                notifications.remove(i);
                return;
            }
        }
    }

    public ArrayList<NotificationItem> getNotifications() {
        // This is the live list, not a copy, until storeNotifications replaces it.
        return notifications;
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /** Keeps the list that the lock showed (it hands it back on an incoming call) for the next lock. */
    public void storeNotifications(ArrayList<NotificationItem> list) {
        // The list is copied, so later changes to the caller's list do not reach this one.
        notifications = new ArrayList<NotificationItem>(list);
    }
}
