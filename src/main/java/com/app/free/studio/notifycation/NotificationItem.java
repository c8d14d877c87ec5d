package com.app.free.studio.notifycation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One notification as the lock lists it: the posting app's icon, title, text and time, the key
 * that an update of the same notification carries ("" when there is none), and the intent that
 * opens it.
 */
public class NotificationItem {
    public Drawable icon;
    public CharSequence title;
    public CharSequence text;
    public String time;
    public String key;
    public PendingIntent contentIntent;

    public NotificationItem(Context context, String packageName, Notification notification, String key) {
        try {
            // The icon stays null when the package is not installed.
            this.icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Title and text are null when the posting app set none.
        this.title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        this.text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // The time is formatted once, in the user's 12 or 24 hour setting.
        this.time = DateFormat.getTimeFormat(context).format(new Date(notification.when));
        this.key = key;
        this.contentIntent = notification.contentIntent;
    }
}
