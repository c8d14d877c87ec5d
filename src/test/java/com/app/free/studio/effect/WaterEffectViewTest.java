/*
 * Drives the lock screen's water ripple view with real touch events and checks both the sounds the
 * touches play and the pixels the view draws. The test shows the lock through LockFixture and
 * takes the ripple view as the first child of the myview container. It reads KeyguardService's
 * private SoundPool by reflection, so the SoundPool shadow can report which raw resources were
 * played. Frames are rendered into fresh bitmaps until the view's moving flag clears, and a
 * screen-off broadcast must then leave a fully transparent frame.
 */
package com.app.free.studio.effect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterEffectViewTest {

    @Test
    public void touchRipplesWithDropThenWaterSoundUntilCalm() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0); // not muted
        LockManagerView lock = LockFixture.showLock();
        WaterEffectView water = (WaterEffectView) ((ViewGroup) lock.findViewById(R.id.myview)).getChildAt(0);
        SoundPool sounds = ReflectionHelpers.getField(KeyguardService.getInstance(), "soundPool");
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so this is
        // a down at (100, 100) at time 0.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.drop));
        // Both moves step 10 px, so only the event time differs: at 100 ms the water sound has not
        // played, and by 500 ms it has.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 110, 100, 0));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.water));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 120, 100, 0));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.water));
        Bitmap frame = draw(water);
        // Pixel (100, 116) lies 16 px below the touch and must carry some alpha; (300, 400) is far
        // from every touch and must stay fully transparent.
        assertNotEquals(0, Color.alpha(frame.getPixel(100, 116)));
        assertEquals(0, Color.alpha(frame.getPixel(300, 400)));
        int frames = 1;
        while (water.moving && frames < 1000) {
            draw(water);
            frames++;
        }
        assertTrue(frames > 10 && frames < 1000);
        // a new ripple; the screen going off calms it
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is only delivered when the main looper runs, so it has to be idled before
        // the next frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // A new ARGB_8888 bitmap is all transparent, so sameAs proves the calmed view drew nothing
        // at all.
        assertTrue(draw(water).sameAs(Bitmap.createBitmap(water.getWidth(), water.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Renders one frame into a new transparent bitmap the size of the view; the settle loop above
     * depends on each draw advancing the ripple.
     */
    private static Bitmap draw(WaterEffectView water) {
        Bitmap bitmap = Bitmap.createBitmap(water.getWidth(), water.getHeight(), Bitmap.Config.ARGB_8888);
        water.draw(new Canvas(bitmap));
        return bitmap;
    }
}
