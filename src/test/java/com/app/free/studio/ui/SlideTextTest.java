/*
 * Shows the lock with a custom slide text and colour, then checks it in two ways: pixels drawn
 * into a bitmap, and the local matrix of the text paint's shader, which moves as the shine
 * animates. Time advances only on the paused main looper, and a screen-off broadcast is expected
 * to stop the shine and reset the matrix to identity.
 */
package com.app.free.studio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideTextTest {

    @Test
    public void textShowsInItsColourAndShinesOnlyWhileTheScreenIsOn() {
        LockFixture.prefs().edit().putString("key_lock_text", "Go").putInt("key_unlock_text_color", Color.RED).commit();
        SlideText text = LockFixture.showLock().findViewById(R.id.slide_text);
        assertEquals("Go", text.getText().toString());
        // More than 20 strongly red pixels shows the colour; the same check after each step shows
        // the shine never hides it.
        assertTrue(redPixels(text) > 20);
        Matrix before = shine(text);
        idle(500);
        assertNotEquals(before, shine(text));
        assertTrue(redPixels(text) > 20);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        assertTrue(shine(text).isIdentity());
        assertTrue(redPixels(text) > 20);
    }

    private static void idle(int ms) {
        // Runs main-looper tasks due within ms of virtual time, so animations advance without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Matrix shine(SlideText text) {
        Matrix matrix = new Matrix();
        // getLocalMatrix copies the shader's matrix into a new Matrix, so before and after values
        // can be compared.
        text.getPaint().getShader().getLocalMatrix(matrix);
        return matrix;
    }

    private static int redPixels(SlideText text) {
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Counts pixels with red above 200 and green below 100; white or grey pixels have
                // high green and are left out.
                red += Color.red(c) > 200 && Color.green(c) < 100 ? 1 : 0;
            }
        }
        return red;
    }
}
