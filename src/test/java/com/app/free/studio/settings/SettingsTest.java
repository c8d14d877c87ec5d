/*
 * Runs the lock screen under Robolectric with native graphics and checks that saved preferences
 * choose what it shows and plays: bundled or gallery wallpaper, the system wallpaper as fallback,
 * unlock and ring sounds, the emergency and camera links, and a hosted app widget. Each test
 * writes preferences through LockFixture, shows the lock or starts the service, then reads the
 * result from rendered pixels, Robolectric's record of started activities, or the shadow of the
 * last media player created. The setUp hooks run before any player is made, so last is filled in.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.customer.LockPagerTest.idle;
import static com.app.free.studio.customer.LockPagerTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockCallback;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.view.LockManagerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener in setUp; the
     * sound tests read only this one.
     */
    private ShadowMediaPlayer last;

    @Before
    public void setUp() {
        // Gives every data source default media info, so players given any resource or URI can be
        // prepared in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last = shadow);
    }

    private static Bitmap background(int w, int h) {
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Renders the lock's background drawable into a w by h ARGB bitmap, so tests compare
        // pixels rather than drawable types.
        LockFixture.showLock().findViewById(R.id.background).getBackground().draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void bundledWallpaperShowsOnLock() {
        LockFixture.prefs().edit().putInt("key_set_wallpaper", 2).commit();
        // Preference value 2 is expected to pick the bundled wallpaper_3; only the top-left pixel
        // of a 9 by 9 render is compared.
        Bitmap shown = background(9, 9);
        Bitmap wallpaper = BitmapFactory.decodeResource(app.getResources(), R.raw.wallpaper_3);
        assertEquals(wallpaper.getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void unlockPlaysBundledSound() {
        // Sets a nonzero notification-stream volume before the unlock, the condition under which
        // this test expects the sound to start.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        LockFixture.prefs().edit().putInt("key_unlock_sound", 3).commit();
        LockFixture.showLock().playUnlockAnimation();
        // Preference value 3 is expected to play unlock_3, and the player must have reached
        // STARTED, not only been created.
        assertEquals(R.raw.unlock_3, last.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void soundAboveTenPlaysRingUri() {
        LockFixture.prefs().edit().putString("key_ring_uri", "content://ring/1").commit();
        KeyguardService service = LockFixture.startService();
        // A sound number of 11, above ten, is expected to play the stored ring URI instead of a
        // bundled sound; the data source is compared as Robolectric builds it from the context and
        // URI.
        service.playRingtone(11);
        assertEquals(DataSource.toDataSource(service, Uri.parse("content://ring/1")), last.getDataSource());
    }

    /**
     * Clicks a lock view and checks that TextActivity is started; building that activity from the
     * intent shows it finishes at once in create, and the action of the activity it starts in turn
     * is returned.
     */
    private String textScreenOpens(LockManagerView lock, int clicked) {
        lock.findViewById(clicked).performClick();
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(TextActivity.class, text).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    /** The lock hides while the dialer is in front; the watcher shows it again once another app is. */
    @Test
    public void emergencyLinkOpensDialerAboveLock() throws InterruptedException {
        // Declares telephony and makes the emergency dialer action resolve to a dialer package, so
        // the emergency link has a phone and a dialer to go to.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.phone.EmergencyDialer.DIAL"), dialer);
        LockFixture.prefs().edit().putInt("key_password_type", 1).putBoolean("key_photo_mode", true)
                .putBoolean("key_eme", true).commit();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", textScreenOpens(LockFixture.showLock(), R.id.eme));
        LockCallback lock = KeyguardService.getInstance().getLockWindow();
        assertFalse(lock.isShowing());
        // Polls for up to 100 rounds of 50 ms of real time, about five seconds, calling idle(0)
        // each round so main-looper work can run.
        for (int i = 0; i < 100 && !lock.isShowing(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(lock.isShowing());
    }

    @Test
    public void cameraInLiveWallpaperSecureModeOpensSecureCamera() {
        LockFixture.prefs().edit().putInt("key_password_type", 1).putBoolean("key_live_wallpaper", true).commit();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE,
                textScreenOpens(LockFixture.showLock(), R.id.camera_btn));
        assertTrue(KeyguardService.getInstance().getLockWindow().isShowing()); // no camera to open
    }

    /** Five screens each way: decoded at 1/4 (the most that keeps both sides at least the screen's), then scaled. */
    @Test
    public void galleryFileIsSampledDownToScreen() throws Exception {
        int w = LockSettings.getScreenWidth(app);
        int h = LockSettings.getScreenHeight(app);
        int[] px = new int[25 * w * h];
        for (int i = 0; i < px.length; i++) {
            // Neighbouring pixels differ: red follows the column / 7, green the row / 10, and blue
            // alternates 0 and 255, so the comparison is sensitive to which pixels the sampling
            // keeps.
            px[i] = Color.rgb(i % (5 * w) / 7, i / (5 * w) / 10, i % 2 * 255);
        }
        File file = new File(app.getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 5w by 5h PNG in app storage; with w 320 a quarter is 400 wide, still at least the
            // screen, while an eighth would be 200.
            Bitmap.createBitmap(px, 5 * w, 5 * h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LockFixture.prefs().edit().putString("key_gallery_wallpaper", file.getPath()).commit();
        BitmapFactory.Options quarter = new BitmapFactory.Options();
        quarter.inSampleSize = 4;
        // Builds the expected image the same way, decoding at sample size 4 then scaling with
        // filtering to exactly w by h, and requires a pixel-for-pixel match with sameAs.
        Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(file), null, quarter), w, h, true);
        assertTrue(expected.sameAs(background(w, h)));
    }

    /** Robolectric's ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription (SDK 36), absent
     *  from this android-all, so WallpaperManager cannot load; this shadow stands in for the system wallpaper. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Only getDrawable is replaced; a solid green ColorDrawable lets the fallback test check
         * both the drawable's type and its colour.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new ColorDrawable(Color.GREEN);
        }
    }

    @Test
    @Config(shadows = SystemWallpaper.class)
    public void missingGalleryFileFallsBackToSystemWallpaper() {
        // Points the gallery preference at a file never written; the cast below also requires the
        // shadow's own drawable to be used as the background.
        LockFixture.prefs().edit().putString("key_gallery_wallpaper", app.getFilesDir() + "/gone.png").commit();
        Drawable shown = LockFixture.showLock().findViewById(R.id.background).getBackground();
        assertEquals(Color.GREEN, ((ColorDrawable) shown).getColor());
    }

    /** With a PIN (key_cam_security on by default) the camera waits for the PIN page; the right PIN opens it. */
    @Test
    public void cameraWithPinAsksForPinThenOpensCamera() {
        LockFixture.prefs().edit().putInt("key_password_type", 1).putString("key_password", "1234").commit();
        LockManagerView lock = LockFixture.showLock();
        lock.findViewById(R.id.camera_btn).performClick();
        // No activity starts on the click; the first pager is expected at item 2 instead.
        idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, ((ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0)).getCurrentItem());
        for (int key : new int[] {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4}) {
            View v = lock.findViewById(key);
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            // Taps each key at its centre in window coordinates, entering 1 2 3 4, the stored PIN.
            swipe(lock, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
        }
        idle(1);
        // The camera opened is the plain still-image action, not the secure one, and the lock then
        // leaves the window.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(lock.isAttachedToWindow());
    }

    /** A tap on the hosted widget opens the notification settings, or with key_hide_widget_click off reaches the widget. */
    @Test
    public void boundWidgetIsHostedOnClockPageUnderItsCover() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // An installed provider bound to widget id 7 gives the lock a widget to host from the
        // saved id and provider name.
        info.provider = new ComponentName(app, "w.Clock");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(7, info.provider);
        // Runs once with the cover on and once off, rewriting the preferences and showing a fresh
        // lock each time.
        for (boolean hide : new boolean[] {true, false}) {
            LockFixture.prefs().edit().putInt("key_widget_id", 7).putBoolean("key_hide_widget_click", hide)
                    .putString("key_widget_provider", info.provider.flattenToString()).commit();
            LockManagerView lock = LockFixture.showLock();
            ViewGroup here = lock.findViewById(R.id.widgets_here);
            assertEquals(7, ((AppWidgetHostView) here.getChildAt(0)).getAppWidgetId());
            boolean[] widgetTapped = {false};
            // A click listener on the host view records taps that reach the widget, and a minimum
            // height gives it area to tap after layout.
            here.getChildAt(0).setOnClickListener(v -> widgetTapped[0] = true);
            here.getChildAt(0).setMinimumHeight(100);
            LockFixture.layout(lock);
            int[] xy = new int[2];
            here.getLocationInWindow(xy);
            swipe(lock, xy[0] + here.getWidth() / 2f, xy[1] + here.getHeight() / 2f);
            idle(0);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // With the cover the tap is expected to open the app notification settings and not
            // reach the widget; without it nothing starts and the widget's listener fires.
            assertEquals(hide ? android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS : null, opened == null ? null : opened.getAction());
            assertEquals(!hide, widgetTapped[0]);
        }
    }
}
