/*
 * Drives the app from boot to a shown lock, using Robolectric shadows in place of the system. It
 * sends a boot broadcast, builds and binds the service that broadcast asked for, runs its start
 * command and switches the screen off. Each window the shadow window manager holds is then
 * measured, laid out and drawn at display size, with its view tree printed along the way. The
 * steps must run in this order, since each one reads what the one before left behind.
 */
package com.app.free.studio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the real app doing only the host's part: overlay permission granted, BOOT_COMPLETED delivered, the
 * service that the receiver asked for run, SCREEN_OFF sent. Then prints the lock window's view tree and writes
 * a PNG of it. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLockScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the broadcast, so the grant is already in place for anything the boot
        // broadcast starts.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before asking which
        // service was started.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // A null result ends the run quietly rather than failing it, so the exit status stays 0.
        if (started == null) {
            System.out.println("BootCmdReceiver started no service (is the lock disabled?)");
            return;
        }
        // Robolectric records a started service but never runs it, so it is built and created here
        // from the same intent.
        KeyguardService service = Robolectric.buildService(KeyguardService.class, started).create().get();
        // Registering the binder makes later bindService calls for KeyguardService connect to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KeyguardService.class),
                new ComponentName(app, KeyguardService.class), service.onBind(started));
        service.onStartCommand(started, 0, 1);
        // Makes the shadow power manager report the screen as off, matching the broadcast that
        // follows.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Views added through the window manager get no layout pass here, so each is measured and
        // laid out by hand at full display size.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            // Lets anything posted during layout run before the tree is printed and drawn.
            ShadowLooper.idleMainLooper();
            print(window, "");
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // Every window writes this same path, so with several windows the file holds the last
            // one.
            File png = new File("target/lock-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + " " + visibility + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
