/*
 * Checks three lock-screen features that are chosen by shared preferences: the unlock animation
 * styles, the lock text font and the live-wallpaper GL renderer. Each test writes its setting
 * through LockFixture.prefs() and only then shows the lock. It then inspects the resulting view
 * properties, typefaces or projected coordinates.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockCallback;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {

    @Test
    public void eachUnlockAnimationMovesTheLockAwayThenDismissesIt() {
        // Styles 0 to 10 index the end table; style 0 has already hidden the lock when
        // playUnlockAnimation returns, and every other style keeps it showing until a second of
        // looper time has passed.
        for (int style = 0; style <= 10; style++) {
            LockFixture.prefs().edit().putInt("key_unlock_animation", style).commit();
            LockManagerView view = LockFixture.showLock();
            LockCallback lock = KeyguardService.getInstance().getLockWindow();
            // Size is captured before the animation so the slide styles can be checked against
            // full-width or full-height offsets, e.g. style 4 ends at translationX -w.
            float w = view.getWidth(), h = view.getHeight();
            view.playUnlockAnimation();
            assertEquals(style > 0, lock.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(lock.isShowing());
            // alpha, scale x/y, translation x/y, rotation y at the end of each style
            float[][] end = {{1, 1, 1, 0, 0, 0}, {0, 1, 1, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {1, 0, .01f, 0, 0, 0},
                    {1, 1, 1, -w, 0, 0}, {1, 1, 1, w, 0, 0}, {0, 1, 1, 0, -h, 0}, {0, 1, 1, 0, h, 0},
                    {1, 1, 1, 0, 0, 90}, {1, 1, 1, 0, 0, -90}, {0, 3, 3, 0, 0, 0}};
            // The 0.001 tolerance absorbs float rounding in the end values, such as the 0.01
            // scaleY of style 3.
            assertArrayEquals("style " + style, end[style], new float[]{view.getAlpha(), view.getScaleX(),
                    view.getScaleY(), view.getTranslationX(), view.getTranslationY(), view.getRotationY()}, .001f);
        }
    }

    @Test
    public void fontFromSettingsOrDefault() {
        LockFixture.prefs().edit().putString("key_lock_text_font", "/sdcard/Fonts/Lock.ttf").commit();
        LockManagerView view = LockFixture.showLock();
        Typeface font = ((TextView) view.findViewById(R.id.slide_text)).getTypeface();
        // The setting holds a file path, and only the file name is compared with the family the
        // typeface shadow recorded.
        assertEquals("Lock.ttf", shadowOf(font).getFontDescription().getFamilyName());
        // The battery text keeps the typeface a plain new TextView gets, so the custom font does
        // not reach it.
        assertEquals(new TextView(view.getContext()).getTypeface(),
                ((TextView) view.findViewById(R.id.battery_value)).getTypeface());
    }

    @Test
    public void liveWallpaperModeBuildsGLContextThatDrawsTheParticles() {
        LockFixture.prefs().edit().putBoolean("key_live_wallpaper", true).commit();
        GLContext gl = (GLContext) ((ViewGroup) LockFixture.showLock().findViewById(R.id.myview)).getChildAt(0);
        // The renderer callbacks are called by hand with null GL arguments; creation, a 300x600
        // size and one frame are enough for the particles to exist.
        gl.stream.onSurfaceCreated(null, null);
        gl.stream.onSurfaceChanged(null, 300, 600);
        gl.stream.onDrawFrame(null);
        assertNotNull(gl.stream.particles);
        // particles start at y 2.2, just above the top edge of the view
        float[] top = new float[4];
        // Projects (0, 2.2, 0, 1) through the MVP matrix; after dividing by w its y is about 1.06,
        // just past the +1 top edge of clip space.
        Matrix.multiplyMV(top, 0, MatrixUtil.getMvpMatrix(), 0, new float[]{0, 2.2f, 0, 1}, 0);
        assertEquals(1.06, top[1] / top[3], .01);
    }
}
