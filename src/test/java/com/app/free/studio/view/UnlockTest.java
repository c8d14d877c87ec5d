/*
 * Unlocks the lock through its PIN page the way a user would: taps located from the drawn keypad
 * or the key views, and strokes through pattern cells converted to window coordinates. Each test
 * picks a pager layout and password type, moves the pager to the password page, enters input with
 * LockPagerTest's swipe and idle, and reads success as the lock leaving the window. Other tests
 * check the keypad geometry, the pattern grid's cell-joining rules and PatternChecker's
 * whole-sequence comparison.
 */
package com.app.free.studio.view;

import static com.app.free.studio.customer.LockPagerTest.idle;
import static com.app.free.studio.customer.LockPagerTest.lock;
import static com.app.free.studio.customer.LockPagerTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** PIN and pattern on the lock's PIN page, with real taps and strokes. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * Ids of the ten CutView keys; type() matches by the label each shows, not by position in this
     * array.
     */
    private static final int[] KEYS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
        R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};

    private static LockManagerView pinPage(int layout, int passwordType) {
        return pinPage(lock(layout, passwordType));
    }

    private static LockManagerView pinPage(LockManagerView lock) {
        (lock.primaryPager != null ? lock.primaryPager : lock.secondaryPager).setCurrentItem(LockManagerView.passwordPage);
        idle(1);
        return lock;
    }

    /** Taps the keys labelled with the PIN's digits: the CutView keys or, in photo mode, those PasswordView draws. */
    private static void type(LockManagerView lock, String pin) {
        View pad = lock.findViewById(R.id.ios7_pin_password);
        Canvas canvas = new Canvas();
        // Drawing the pad onto a shadow canvas records each text it draws with its position, which
        // is how photo-mode keys are found.
        pad.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (char c : pin.toCharArray()) {
            View at = pad;
            float x = 0;
            float y = 0;
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
                // The last drawn text equal to the digit wins, giving a point relative to the pad.
                if (e.text.equals("" + c)) {
                    x = e.x;
                    y = e.y;
                }
            }
            for (int id : KEYS) {
                CutView key = lock.findViewById(id);
                // A shown CutView with that label overrides the drawn text, and its centre is
                // tapped instead.
                if (key.isShown() && key.getText().equals("" + c)) {
                    at = key;
                    x = key.getWidth() / 2f;
                    y = key.getHeight() / 2f;
                }
            }
            int[] xy = new int[2];
            at.getLocationInWindow(xy);
            swipe(lock, xy[0] + x, xy[1] + y);
            idle(0);
        }
        idle(1);
    }

    /** Strokes through the cells (row * 3 + column) of the grid, in the root's coordinates. */
    private static void draw(View root, View grid, int... cells) {
        int[] xy = new int[2];
        grid.getLocationInWindow(xy);
        float[] points = new float[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            // Cell centre: column cells[i] % 3, row cells[i] / 3, each plus half a cell; cell 5 on
            // a 300 px grid at window 0,0 is (250, 150).
            points[2 * i] = xy[0] + (cells[i] % 3 + .5f) * grid.getWidth() / 3;
            points[2 * i + 1] = xy[1] + (cells[i] / 3 + .5f) * grid.getHeight() / 3;
        }
        swipe(root, points);
    }

    /** Window bounds of a view. */
    private static Rect box(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The keys PasswordView draws around its centre (1-2-3 above 5, 0 two rows below) and the labels fit on the screen apart. */
    private static void assertLabelsClearOfKeys(LockManagerView lock) {
        View pad = lock.findViewById(R.id.ios7_pin_password);
        Rect page = box(pad);
        Rect screen = new Rect(0, 0, lock.getWidth(), lock.getHeight());
        int r = pad.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        // s is the key pitch: one key diameter plus the side padding between keys.
        int s = 2 * r + pad.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
        for (int id : new int[] {R.id.enter_passcode, R.id.pin_step_group, R.id.cancel, R.id.eme}) {
            Rect label = box(lock.findViewById(id));
            assertTrue(lock.findViewById(id).isShown() && screen.contains(label));
            for (int k = 0; k < 10; k++) {
                // Key 9 gets offsets (8 % 3 - 1, 8 / 3 - 1) = (1, 1) pitches from the centre,
                // while key 0 is special-cased to (0, 2).
                int x = page.centerX() + (k == 0 ? 0 : (k - 1) % 3 - 1) * s;
                int y = page.centerY() + (k == 0 ? 2 : (k - 1) / 3 - 1) * s;
                Rect key = new Rect(x - r, y - r, x + r, y + r);
                assertTrue(screen.contains(key));
                assertFalse(id + " over key " + k, Rect.intersects(label, key));
            }
        }
    }

    /** A right 4- or 6-digit PIN unlocks through the CutView keys or the photo-mode keypad, shuffled or not. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rightPinUnlocks() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        for (int i = 0; i < 4; i++) {
            // Layouts 0 to 3: a six-digit PIN for 1 and 2, four digits for 0 and 3; photo mode for
            // 2 and 3, key_number for 1 and 3; the emergency link is on, so its label is checked
            // too.
            String pin = i == 1 || i == 2 ? "193462" : "7580";
            LockFixture.prefs().edit().putInt("key_pager_layout", i).putInt("key_password_type", 1)
                    .putString("key_password", pin).putBoolean("key_photo_mode", i > 1).putBoolean("key_number", i % 2 == 1)
                    .putBoolean("key_eme", true).commit();
            LockManagerView lock = pinPage(LockFixture.showLock());
            if (i > 1) {
                assertLabelsClearOfKeys(lock);
                // A tap in the gap between the left column's top and middle keys enters no digit.
                Rect page = box(lock.findViewById(R.id.ios7_pin_password));
                int s = lock.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                        + lock.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
                // Left column, halfway between the top and middle rows; the unlock after type()
                // shows this tap added nothing, since the PIN's digits alone must be entered.
                swipe(lock, page.centerX() - s, page.centerY() - s / 2f);
            }
            type(lock, pin);
            assertFalse(lock.isAttachedToWindow());
        }
    }

    /** Cancel goes back to the clock; a wrong PIN shakes the dots and clears; Delete takes off the last digit. */
    @Test
    public void wrongPinShakesAndClears() {
        LockManagerView lock = pinPage(1, 1);
        TextView cancel = lock.findViewById(R.id.cancel);
        // Cancel on an empty entry returns to pager item 1.
        cancel.performClick();
        idle(1);
        assertEquals(1, lock.primaryPager.getCurrentItem());
        pinPage(lock);
        type(lock, "12");
        // With digits entered the same button reads Delete.
        assertEquals("Delete", cancel.getText().toString());
        type(lock, "35");
        // 1 2 3 5 fills four digits and does not unlock; after idle(2) the entry has cleared and
        // the button reads Cancel again.
        idle(2);
        assertTrue(lock.isAttachedToWindow());
        assertEquals("Cancel", cancel.getText().toString());
        type(lock, "129");
        // Delete takes off the 9, so the entry becomes 1 2 3 4, which this setup is expected to
        // accept.
        cancel.performClick();
        type(lock, "34");
        assertFalse(lock.isAttachedToWindow());
    }

    @Test
    public void rightPatternUnlocks() {
        LockManagerView lock = pinPage(2, 2);
        // Top row left to right, then down to the middle of the right column.
        draw(lock, lock.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5);
        idle(1);
        assertFalse(lock.isAttachedToWindow());
    }

    /** What the grid draws: nine dots, then a ring per chosen cell in the path's colour. */
    private static ShadowCanvas drawn(View grid) {
        Canvas canvas = new Canvas();
        grid.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void wrongPatternShowsWrongThenClears() {
        LockManagerView lock = pinPage(3, 2);
        View grid = lock.findViewById(R.id.lock_pattern_view);
        draw(lock, grid, 0, 1, 2, 4);
        idle(1);
        assertTrue(lock.isAttachedToWindow());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pattern_wrong_text).getVisibility());
        // Nine dots plus four rings for the chosen cells make 13 circles; the first ring, index 9,
        // is drawn red.
        assertEquals(13, drawn(grid).getCirclePaintHistoryCount());
        assertEquals(0xFFFF4444, drawn(grid).getDrawnCircle(9).paint.getColor());
        idle(2);
        // After idle(2) the path is gone and only the nine dots are drawn.
        assertEquals(9, drawn(grid).getCirclePaintHistoryCount());
    }

    /** A cell joins once; one jumped over halfway joins on the way, a crossed chosen one does not. */
    @Test
    public void patternTakesEachCellOnce() {
        LockPatternView grid = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        // 300 px square, so each cell is 100 px and centres fall at 50, 150 and 250.
        grid.layout(0, 0, 300, 300);
        List<Integer> got = new ArrayList<>();
        grid.setOnPatternListener(new LockPatternView.LockPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternComplete(List<LockPatternView.LockPatternCell> cells) {
                for (LockPatternView.LockPatternCell c : cells) {
                    got.add(c.row * 3 + c.column);
                }
            }
        });
        // Cell 0 is crossed twice but joins once, giving 0, 1, 3, 4.
        draw(grid, grid, 0, 1, 0, 3, 4);
        assertEquals(List.of(0, 1, 3, 4), got);
        got.clear();
        long t = 0;
        // Actions 0, 2 and 1 are DOWN, MOVE and UP; from 0 to 2 the skipped 1 joins, back over 1
        // and 0 adds nothing, and the jump to 8 from the last chosen cell 2 brings in 5.
        for (int[] p : new int[][] {{0, 50, 50}, {2, 250, 50}, {2, 50, 50}, {2, 250, 250}, {1, 250, 250}}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, t++, p[0], p[1], p[2], 0));
        }
        assertEquals(List.of(0, 1, 2, 5, 8), got);
    }

    @Test
    public void checkerComparesWholeSequence() {
        LockFixture.prefs().edit().putString("key_pattern", "0125").commit();
        // Built once before the static checks, after the stored pattern is written.
        new PatternChecker(RuntimeEnvironment.getApplication());
        assertTrue(PatternChecker.isCorrect(cells(0, 1, 2, 5)));
        assertFalse(PatternChecker.isCorrect(cells(0, 1, 2)));
        assertFalse(PatternChecker.isCorrect(cells(0, 1, 2, 5, 8)));
        // Only the exact sequence 0 1 2 5 passes; a prefix, an extension and the same cells
        // reordered all fail.
        assertFalse(PatternChecker.isCorrect(cells(0, 2, 1, 5)));
    }

    private static List<LockPatternView.LockPatternCell> cells(int... indexes) {
        List<LockPatternView.LockPatternCell> list = new ArrayList<>();
        for (int i : indexes) {
            // Index to cell: row i / 3, column i % 3, so 5 is row 1, column 2.
            list.add(new LockPatternView.LockPatternCell(i / 3, i % 3));
        }
        return list;
    }
}
