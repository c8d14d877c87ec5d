package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

/**
 * The accessibility service that reads notifications on devices without listener access. While a
 * lock runs, each notification goes to its listener; otherwise it waits for the next lock, after
 * the list that a lock handed back on an incoming call. The events carry no notification id, so
 * each item is keyed by its app's package: a later event from that app updates its row.
 */
public class NotificationService extends AccessibilityService {
    private static NotificationService instance;
    private ArrayList<NotificationItem> stored = new ArrayList<NotificationItem>();
    private ArrayList<NotificationItem> pending = new ArrayList<NotificationItem>();
    private NotificationListener listener;
    private boolean running;

    /** The running service, or null while accessibility access is off. */
    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && event.getParcelableData() instanceof Notification) {
            // The package name serves as the key, so all of one app's notifications share a key.
            String packageName = event.getPackageName().toString();
            NotificationItem item = new NotificationItem(this, packageName,
                    (Notification) event.getParcelableData(), packageName);
            // setListener must come before setRunning(true), or this call has no listener to
            // reach.
            if (running) {
                listener.onNotification(item);
            } else {
                // Every event is kept until clearPending. One app can therefore appear several
                // times under the same key.
                pending.add(item);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /** The items for a new lock: the list handed back by a call, then those that came since. */
    public ArrayList<NotificationItem> getNotifications() {
        // A fresh list: the stored items first, then the pending ones. Changing it leaves both
        // lists as they are.
        ArrayList<NotificationItem> list = new ArrayList<NotificationItem>(stored);
        list.addAll(pending);
        return list;
    }

    /** Forgets the list handed back by a call, once a lock has taken it. */
    public void refresh() {
        stored.clear();
    }

    /** Forgets the notifications that came while no lock ran, once a lock has taken them. */
    public void clearPending() {
        pending.clear();
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /** While a lock runs, notifications go to its listener instead of waiting. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Keeps the list that the lock showed (it hands it back on an incoming call) for the next lock. */
    public void storeNotifications(ArrayList<NotificationItem> list) {
        // The list is copied, so later changes to the caller's list do not reach this one.
        stored = new ArrayList<NotificationItem>(list);
    }
}
