package com.app.free.studio.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.view.LockManagerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock's pages under real drags (layouts 0, 1 side by side; 2, 3 one above the other). */
@RunWith(RobolectricTestRunner.class)
public class LockPagerTest {

    /** A finger down at the first point, moving through the others (8 moves of 50 ms each), then up. */
    public static void swipe(View root, float... xy) {
        // Every event shares t0 as its down time. The 50 ms steps give the pager a velocity to
        // measure.
        long t0 = SystemClock.uptimeMillis();
        long t = t0;
        root.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int p = 2; p < xy.length; p += 2) {
            for (int i = 1; i <= 8; i++) {
                // For example, a segment from x 900 to x 300 puts move 4 at x 600.
                root.dispatchTouchEvent(MotionEvent.obtain(t0, t += 50, MotionEvent.ACTION_MOVE,
                        xy[p - 2] + (xy[p] - xy[p - 2]) * i / 8, xy[p - 1] + (xy[p + 1] - xy[p - 1]) * i / 8, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    public static void idle(int seconds) {
        // idleFor advances the clock, so settle animations can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static LockManagerView lock(int layout, int passwordType) {
        // commit writes at once, before the lock reads the settings.
        LockFixture.prefs().edit().putInt("key_pager_layout", layout).putInt("key_password_type", passwordType)
                .putString("key_password", "1234").putString("key_pattern", "0125").commit();
        return LockFixture.showLock();
    }

    private static ViewPager pager(LockManagerView lock) {
        return (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
    }

    /** Drags along the pager's axis from a to b, fractions of the screen, through its middle. */
    private static void drag(LockManagerView lock, float a, float b) {
        float w = lock.getWidth();
        float h = lock.getHeight();
        // PatternHost pages vertically (layouts 2 and 3), so the drag runs down the middle
        // instead.
        if (pager(lock) instanceof PatternHost) {
            swipe(lock, w / 2, h * a, w / 2, h * b);
        } else {
            swipe(lock, w * a, h / 2, w * b, h / 2);
        }
    }

    private static int scroll(ViewPager pager) {
        // Scroll divided by page size gives the page, e.g. scrollX 2160 on a 1080 px pager is page
        // 2.
        return pager instanceof PatternHost ? pager.getScrollY() / pager.getHeight() : pager.getScrollX() / pager.getWidth();
    }

    /** With a PIN, a swipe past half toward the PIN page (after the clock page in layouts 0, 2) shows it. */
    private static void swipeToPin(int layout) {
        LockManagerView lock = lock(layout, 1);
        // In layouts 0 and 2 the PIN page is index 2, after the clock page at 1; in layouts 1 and
        // 3 it is index 0.
        int pin = layout % 2 == 0 ? 2 : 0;
        drag(lock, pin == 2 ? .9f : .1f, pin == 2 ? .3f : .7f);
        idle(1);
        assertEquals(pin, pager(lock).getCurrentItem());
        assertEquals(pin, scroll(pager(lock)));
        assertTrue(lock.isAttachedToWindow());
    }

    @Test
    public void swipeToPinPageSideways() {
        swipeToPin(0);
        swipeToPin(1);
    }

    @Test
    public void swipeToPinPageUpOrDown() {
        swipeToPin(2);
        swipeToPin(3);
    }

    /** Without a password, a third of a page toward the PIN side plays the unlock: the lock goes. */
    private static void slideToUnlock(int layout) {
        LockManagerView lock = lock(layout, 0);
        // The drag covers 0.35 of the screen, more than a third of a page but short of half.
        drag(lock, layout % 2 == 0 ? .8f : .2f, layout % 2 == 0 ? .45f : .55f);
        idle(1);
        assertFalse(lock.isAttachedToWindow());
    }

    @Test
    public void slideToUnlock() {
        slideToUnlock(0);
        slideToUnlock(3);
    }

    /** Toward the transparent page the drag is cut off at 0.6 to 0.8 and snaps back, locked. */
    @Test
    public void swipeTowardTransparentPageSnapsBack() {
        for (int type = 0; type < 2; type++) {
            LockManagerView lock = lock(0, type);
            drag(lock, .1f, .9f);
            // This is checked before idling. Even after a drag of 0.8 of the screen, the pager has
            // not gone halfway toward page 0.
            assertTrue(pager(lock).getScrollX() > pager(lock).getWidth() / 2);
            idle(1);
            assertEquals(1, pager(lock).getCurrentItem());
            assertEquals(1, scroll(pager(lock)));
            assertTrue(lock.isAttachedToWindow());
        }
    }

    /** A slow drag short of half dims the pages by its offset and settles back on the clock page. */
    @Test
    public void shortDragSettlesBack() {
        LockManagerView lock = lock(0, 1);
        ViewPager pager = pager(lock);
        drag(lock, .8f, .55f);
        // The clock page starts at scrollX = width. For example, scrollX 1400 on a 1080 px pager
        // gives about 0.296.
        float offset = (pager.getScrollX() - pager.getWidth()) / (float) pager.getWidth();
        assertTrue(offset > .1f && offset < .5f);
        View pin = lock.findViewById(R.id.ios7_pin_password);
        // The expected alpha is offset * 0.6 * 255, truncated, e.g. offset 0.3 gives 45.
        assertEquals((int) (offset * .6f * 255), Color.alpha(((ColorDrawable) pin.getBackground()).getColor()));
        idle(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertEquals(0, Color.alpha(((ColorDrawable) pin.getBackground()).getColor()));
    }
}
