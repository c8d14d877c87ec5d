/*
 * Feeds notifications to the lock screen's list from two sources, NotificationListenerServiceImp
 * and the accessibility-based NotificationService. It checks listing, in-place updates, opening by
 * tap or swipe, opening behind a PIN, and the list being handed back during a call. Each
 * notification has a when of 0 and a content intent whose action is "open." plus its title, so the
 * action of the next started activity shows which entry was opened. Rows are read by asking the
 * list adapter for a fresh view after the main looper is idled.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.view.LockManagerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance registered as this package's app icon, so the row icon can be compared by
     * identity.
     */
    private final ColorDrawable icon = new ColorDrawable();
    private LockManagerView lock;
    private ListView list;

    private Notification note(String title, String text) {
        return new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).setWhen(0)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("open." + title),
                        PendingIntent.FLAG_IMMUTABLE)).build();
    }

    private StatusBarNotification sbn(int id, String title, String text) {
        // A posting from this package under the given id and this process's uid and user; posting
        // the same id again updates the existing row, as the tests below show.
        return new StatusBarNotification(app.getPackageName(), null, id, null, Process.myUid(), 0,
                note(title, text), Process.myUserHandle(), null, 0);
    }

    private NotificationListenerServiceImp listener() {
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        // Lists this package as an enabled notification listener before the service is created.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName());
        return Robolectric.buildService(NotificationListenerServiceImp.class).create().get();
    }

    private AccessibilityEvent event(String pkg, String title, String text) {
        // Carries the Notification as parcelable data, tagged with the source package given.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setParcelableData(note(title, text));
        return e;
    }

    private void show() {
        lock = LockFixture.showLock();
        list = lock.findViewById(R.id.list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        idle();
        // Builds row i from the adapter without a recycled view, after idling so pending list
        // changes have applied.
        return list.getAdapter().getView(i, null, list);
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private String opened() {
        // Advances a second of looper time before reading the started activity, so the opening has
        // already happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void activeAtConnectAreListedAndTapOpensIt() {
        var service = listener();
        shadowOf(service).addActiveNotification(sbn(1, "Mail", "Hello"));
        // A notification already active when the listener connects appears in the list.
        service.onListenerConnected();
        show();
        assertEquals(icon, ((ImageView) row(0).findViewById(R.id.icon)).getDrawable());
        assertEquals("Mail", text(0, R.id.title));
        assertEquals("Hello", text(0, R.id.subtitle));
        // The time text is the device's time format applied to the when of 0.
        assertEquals(DateFormat.getTimeFormat(app).format(0L), text(0, R.id.time));
        list.performItemClick(null, 0, 0);
        assertEquals("open.Mail", opened());
        assertFalse(lock.isAttachedToWindow());
    }

    @Test
    public void swipeOpensIt() {
        listener().onNotificationPosted(sbn(1, "Mail", "Hello"));
        show();
        int[] at = new int[2];
        // Touch coordinates are taken in the window, so y is placed 10 px inside the first row.
        list.getChildAt(0).getLocationInWindow(at);
        int[] acts = {0, 2, 2, 1}; // down, move, move, up
        for (int i = 0; i < 4; i++) {
            // Actions 0, 2, 2, 1 are down, move, move and up; x goes 10, 260, 510, 760 at 20 ms
            // steps, a 750 px swipe to the right within 60 ms.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, acts[i], 10 + i * 250, at[1] + 10, 0));
        }
        assertEquals("open.Mail", opened());
    }

    @Test
    public void postedWhileShowingIsAddedAndUpdateChangesTextInPlace() {
        var service = listener();
        show();
        service.onNotificationPosted(sbn(1, "Mail", "Hello"));
        idle();
        // Reposting id 1 changes row 0's text in place, and id 2 adds a second row, leaving two
        // entries in both the list and the service.
        service.onNotificationPosted(sbn(1, "Mail", "Again"));
        assertEquals("Again", text(0, R.id.subtitle));
        service.onNotificationPosted(sbn(2, "Chat", "Hi"));
        assertEquals("Chat", text(1, R.id.title));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, service.getNotifications().size());
    }

    @Test
    public void tapWithPinOpensAfterPin() {
        // With password type 1 and "1234", a tap opens nothing until the four PIN buttons are
        // pressed.
        LockFixture.prefs().edit().putInt("key_password_type", 1).putString("key_password", "1234").commit();
        listener().onNotificationPosted(sbn(1, "Mail", "Hello"));
        show();
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        for (int id : new int[] {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4}) {
            lock.findViewById(id).performClick();
        }
        assertEquals("open.Mail", opened());
    }

    @Test
    public void accessibilityEventsListedBeforeAndWhileShowingAndUpdateTheirApp() {
        var service = Robolectric.buildService(NotificationService.class).create().get();
        // The first event arrives before the lock shows and the rest after; the second b.chat
        // event updates that app's existing row, so three rows stay in arrival order.
        service.onAccessibilityEvent(event("a.mail", "Mail", "Hello"));
        show();
        service.onAccessibilityEvent(event("b.chat", "Chat", "Hi"));
        service.onAccessibilityEvent(event("c.news", "News", "Today"));
        idle();
        service.onAccessibilityEvent(event("b.chat", "Chat", "Again"));
        assertEquals("Mail", text(0, R.id.title));
        assertEquals("Again", text(1, R.id.subtitle));
        assertEquals("News", text(2, R.id.title));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void incomingCallHandsListBackAndDismisses() {
        var service = Robolectric.buildService(NotificationService.class).create().get();
        service.onAccessibilityEvent(event(app.getPackageName(), "Mail", ""));
        show();
        // Once the lock is showing, the service's own list is empty.
        assertEquals(0, service.getNotifications().size());
        shadowOf(lock.getContext().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        // A ringing call removes the lock and returns the entry to the service, so "Mail" is back
        // at index 0.
        assertFalse(lock.isAttachedToWindow());
        assertEquals("Mail", service.getNotifications().get(0).title);
    }
}
