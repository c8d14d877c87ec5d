/*
 * Drives two parts of the lock with Robolectric: the notification list, through real touch
 * sequences dispatched to the lock, and the live star view, through screen-on and screen-off
 * broadcasts. Results are read from started activities, row translation, invalidation flags and
 * rendered pixels.
 */
package com.app.free.studio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.notifycation.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockViewPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOrLongSwipeOpensNotificationButShortSwipeDoesNot() {
        float[] drags = {0, 0.25f, 0.5f}; // share of the list's width
        for (float drag : drags) {
            // A new lock and notification for each drag, so an earlier gesture or opened row
            // cannot affect the next.
            LockManagerView lock = LockFixture.showLock();
            Notification n = new Notification.Builder(app, "c").setContentTitle("Mail").setContentIntent(
                    PendingIntent.getActivity(app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE)).build();
            lock.onNotification(new NotificationItem(app, app.getPackageName(), n, "k"));
            // Lets the list take the posted notification before layout gives its row a size and
            // position.
            shadowOf(Looper.getMainLooper()).idle();
            LockFixture.layout(lock);
            SwipeListView list = lock.findViewById(R.id.list);
            View row = list.getChildAt(0);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            float x = 10, y = at[1] + row.getHeight() / 2f, dx = drag * list.getWidth();
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 4; i++) {
                // Down, two moves and up, 20 ms apart, at x + dx/3, 2dx/3, dx and 4dx/3, so the
                // finger travels dx in all; with drag 0 every event is at x 10, a tap.
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x + dx * (i + 1) / 3, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent opened = shadowOf(app).getNextStartedActivity();
            // A tap or half-width drag is expected to fire the content intent and a quarter-width
            // drag is not; either way the row slides back to 0.
            assertEquals("drag " + drag, drag != 0.25f, opened != null && "open".equals(opened.getAction()));
            assertEquals(0, row.getTranslationX(), 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveViewMovesItsStarsWhileTheScreenIsOn() {
        LiveView live = LockFixture.showLock().findViewById(R.id.liveView);
        for (boolean on : new boolean[]{true, false}) {
            app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared after the broadcast is handled, so only invalidations in the next 100 ms
            // count.
            shadowOf(live).clearWasInvalidated();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(on, shadowOf(live).wasInvalidated());
            // Two draws back to back differ only while the screen is on, so each frame moves the
            // stars even without looper time passing.
            assertEquals(on, !draw(live).sameAs(draw(live)));
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
