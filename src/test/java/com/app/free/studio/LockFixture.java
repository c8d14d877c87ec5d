/*
 * Sets up KeyguardService by hand, the way the host would, and hands tests the lock view it shows.
 * startService builds and binds the service; showLock also sends a start command with extra_lock,
 * runs the main looper and lays the view out at display size.
 */
package com.app.free.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Shows the real lock the way the host does: overlay permission, service, start command. */
public final class LockFixture {
    private LockFixture() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Creates KeyguardService with the overlay permission granted; the lock view's bindService reaches it. */
    public static KeyguardService startService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Built without an intent, so onBind is called with null here.
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KeyguardService.class),
                new ComponentName(app, KeyguardService.class), service.onBind(null));
        return service;
    }

    /** Starts the service with extra_lock and returns the shown lock view, laid out at screen size. */
    public static LockManagerView showLock() {
        KeyguardService service = startService();
        service.onStartCommand(new Intent(service, KeyguardService.class).putExtra("extra_lock", true), 0, 1);
        // Runs any main-looper work the start command queued before the lock view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects the lock window's view to be a LockManagerView; any other view throws
        // ClassCastException.
        LockManagerView view = (LockManagerView) service.getLockWindow().getLockView();
        layout(view);
        return view;
    }

    public static void layout(View view) {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Exact specs at display size take the place of the layout pass a real window manager
        // would give the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
