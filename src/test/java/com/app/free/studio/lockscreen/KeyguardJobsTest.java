/*
 * Exercises KeyguardService's jobs through broadcasts, start commands and shadowed system
 * services: starting at boot, restarting after being stopped, locking on screen off, the
 * foreground notification, the overlay permission screen, the camera shortcut, timeouts, calls,
 * alarms and device-admin locking. Whether the lock is up is read from the views the window
 * manager shadow holds. Time only moves when the main looper is idled for a given span, which lets
 * each test land exactly on a millisecond boundary. Settings go through LockFixture's prefs before
 * the service or the lock reads them.
 */
package com.app.free.studio.lockscreen;

import static com.app.free.studio.LockFixture.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyguardJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Views currently added through WindowManager; an empty list means no lock window is showing.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Advances the main looper clock by ms and runs the work that falls due in that span; with 0
     * it runs only work that is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Broadcast receivers run on the main looper, so send idles it to let them finish before the
     * caller asserts anything.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    /**
     * With broadcast false the service is not told of the change and sees it only if it reads
     * TelephonyManager itself.
     */
    private void callState(int state, boolean broadcast) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        if (broadcast) {
            send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
    }

    private Intent lock(String extra) {
        return new Intent(app, KeyguardService.class).putExtra(extra, true);
    }

    @Test
    public void bootStartsServiceOnlyWhenLockEnabledAndAlarmRestartsStoppedService() {
        prefs().edit().putBoolean("key_lock_enabled", false).commit();
        // With the lock disabled, boot starts nothing; once the lock is enabled, boot starts
        // KeyguardService with extra_lock.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putBoolean("key_lock_enabled", true).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("extra_lock"));

        // While a created service exists, the lock action starts nothing; after destroy it starts
        // the service with extra_rechek_lock, and clearStartedServices first drops the boot start
        // so that start is the next one read.
        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create();
        send("com.app.free.studio.lockscreen.lock");
        assertNull(shadowOf(app).getNextStartedService());
        service.destroy();
        shadowOf(app).clearStartedServices();
        send("com.app.free.studio.lockscreen.lock");
        assertTrue(shadowOf(app).getNextStartedService().hasExtra("extra_rechek_lock"));
    }

    @Test
    public void screenOffLocksAtOnceOrAfterLockDelayAndScreenOnCancelsIt() {
        KeyguardService service = LockFixture.startService();
        ShadowPowerManager power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        power.turnScreenOn(false);
        // No lock delay is set yet, so screen off adds the LockManagerView at once.
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(windows().get(0) instanceof LockManagerView);
        service.getLockWindow().hide();
        // With a 2000 ms delay, a screen on after 1000 ms cancels the lock that is still pending.
        prefs().edit().putInt("key_lock_delay", 2000).commit();
        send(Intent.ACTION_SCREEN_OFF);
        idle(1000);
        power.turnScreenOn(true);
        send(Intent.ACTION_SCREEN_ON);
        idle(1000);
        // The cancelled lock would have released the wake lock taken at SCREEN_ON.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        power.turnScreenOn(false);
        send(Intent.ACTION_SCREEN_OFF);
        // A new screen off shows nothing at 1999 ms and the lock at exactly 2000 ms.
        idle(1999);
        assertTrue(windows().isEmpty());
        idle(1);
        assertTrue(windows().get(0) instanceof LockManagerView);
        // During a call no lock is posted, and the wake lock taken at SCREEN_ON is let go.
        power.turnScreenOn(true);
        send(Intent.ACTION_SCREEN_ON);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, false);
        power.turnScreenOn(false);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void notificationTapPreviewsDisabledLockButNotDuringACall() {
        prefs().edit().putBoolean("key_notification", false).commit();
        KeyguardService service = LockFixture.startService();
        // With key_notification false, a plain start command posts no foreground notification.
        service.onStartCommand(new Intent(app, KeyguardService.class), 0, 1);
        assertNull(shadowOf(service).getLastForegroundNotification());
        prefs().edit().putBoolean("key_notification", true).putBoolean("key_lock_enabled", false).commit();
        service.onStartCommand(new Intent(app, KeyguardService.class), 0, 2);
        // PendingIntent.send declares a checked CanceledException, so any failure is rethrown as a
        // test failure.
        try {
            shadowOf(service).getLastForegroundNotification().contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // With the lock disabled, tapping the notification starts the service again with
        // extra_preview.
        Intent tapped = shadowOf(app).getNextStartedService();
        assertTrue(tapped.hasExtra("extra_preview"));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, false);
        // The same preview intent shows nothing during an off-hook call, and exactly one window
        // once the call is idle.
        service.onStartCommand(tapped, 0, 3);
        assertTrue(windows().isEmpty());
        callState(TelephonyManager.CALL_STATE_IDLE, false);
        service.onStartCommand(tapped, 0, 4);
        assertEquals(1, windows().size());
    }

    @Test
    public void withoutOverlayPermissionOpensPermissionScreen() {
        KeyguardService service = LockFixture.startService();
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, extra_lock opens the overlay settings screen for this package
        // instead of adding the window.
        service.onStartCommand(lock("extra_lock"), 0, 1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", screen.getAction());
        assertEquals("package:" + app.getPackageName(), screen.getDataString());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void cameraTapUnlocksAfterUnlockAnimation() {
        // Style 1 is one of the animated unlock styles, so removing the window waits for the
        // animation.
        prefs().edit().putInt("key_unlock_animation", 1).commit();
        LockManagerView view = LockFixture.showLock();
        view.findViewById(R.id.camera_btn).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // While the animation runs, the lock window is made non-touchable; it is gone after 1000
        // ms.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        idle(1000);
        assertTrue(windows().isEmpty());
        assertFalse(KeyguardService.getInstance().getLockWindow().isShowing());
    }

    @Test
    public void unactivatedLockDismissesItselfAfterFiveMinutes() {
        // With these two values stored, the lock removes itself after 300 s: one window remains at
        // 299000 ms and none at 300000 ms.
        prefs().edit().putString("key_activation_code", "A1B2-C3D4").putString("key_real_time", "1700000000").commit();
        LockFixture.showLock();
        idle(299_000);
        assertEquals(1, windows().size());
        idle(1000);
        assertTrue(windows().isEmpty());
        send(Intent.ACTION_SCREEN_ON);
        // A later screen on schedules no alarm.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void callDismissesLockAndItReturnsWhenTheCallEnds() {
        LockFixture.showLock();
        // A ringing call removes the lock, and the idle state broadcast puts a LockManagerView
        // back.
        callState(TelephonyManager.CALL_STATE_RINGING, true);
        assertTrue(windows().isEmpty());
        callState(TelephonyManager.CALL_STATE_IDLE, true);
        assertTrue(windows().get(0) instanceof LockManagerView);
    }

    @Test
    public void alarmAlertHidesLockUntilAnotherAppIsInFront() throws Exception {
        LockFixture.showLock();
        send("com.android.deskclock.ALARM_ALERT");
        assertTrue(windows().isEmpty());
        // Polls in real time: each round sleeps 100 ms and then runs due main-looper work,
        // stopping as soon as a window appears or after 100 rounds, about 10 s.
        for (int i = 0; i < 100 && windows().isEmpty(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(1, windows().size());
    }

    @Test
    public void activeDeviceAdminLocksDeviceAfterLockDelayWithoutTouches() {
        // Registering DevicePolicy as an active admin enables the path where the lock screen locks
        // the device itself.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DevicePolicy.class));
        prefs().edit().putInt("key_lock_delay", 1000).commit();
        LockManagerView view = LockFixture.showLock();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        idle(600);
        // Action 0 is ACTION_DOWN; a touch at 600 ms restarts the 1000 ms countdown, so the device
        // is still unlocked at 1599 ms and locked at 1600 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        idle(999);
        assertFalse(keyguard.isKeyguardLocked());
        idle(1);
        assertTrue(keyguard.isKeyguardLocked());
    }
}
