package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowMediaPlayer last;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last = shadow);
    }

    @Test
    public void bundledWallpaperShowsOnLock() {
        LockFixture.prefs().edit().putInt("key_set_wallpaper", 2).commit();
        Bitmap shown = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        LockFixture.showLock().findViewById(R.id.background).getBackground().draw(new Canvas(shown));
        Bitmap wallpaper = BitmapFactory.decodeResource(app.getResources(), R.raw.wallpaper_3);
        assertEquals(wallpaper.getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void unlockPlaysBundledSound() {
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        LockFixture.prefs().edit().putInt("key_unlock_sound", 3).commit();
        LockFixture.showLock().playUnlockAnimation();
        assertEquals(R.raw.unlock_3, last.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void soundAboveTenPlaysRingUri() {
        LockFixture.prefs().edit().putString("key_ring_uri", "content://ring/1").commit();
        KeyguardService service = LockFixture.startService();
        service.playRingtone(11);
        assertEquals(DataSource.toDataSource(service, Uri.parse("content://ring/1")), last.getDataSource());
    }

    private String textScreenOpens(LockManagerView lock, int clicked) {
        lock.findViewById(clicked).performClick();
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(TextActivity.class, text).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    @Test
    public void emergencyLinkOpensDialer() {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        LockFixture.prefs().edit().putInt("key_password_type", 1).putBoolean("key_photo_mode", true)
                .putBoolean("key_eme", true).commit();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", textScreenOpens(LockFixture.showLock(), R.id.eme));
    }

    @Test
    public void cameraInLiveWallpaperSecureModeOpensSecureCamera() {
        LockFixture.prefs().edit().putInt("key_password_type", 1).putBoolean("key_live_wallpaper", true).commit();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE,
                textScreenOpens(LockFixture.showLock(), R.id.camera_btn));
    }
}
