package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import java.util.List;

/**
 * Opened from the lock: with the emergency extra it opens the emergency dialer, without it the
 * secure camera (which shows no saved photos); then it closes. The lock is hidden while the opened
 * app is in front, and the service's watcher shows it again once another app comes to the front.
 */
public class TextActivity extends Activity {

    private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().hasExtra(LockManagerView.emergencyExtraKey)) {
            // If nothing handles this action, startActivity throws and the activity simply closes.
            intent = new Intent(ACTION_EMERGENCY_DIAL);
        } else {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        }
        try {
            startActivity(intent);
            // Every package that can handle the intent is allowed, so the watcher does not bring
            // the lock back while that app is in front.
            List<ResolveInfo> components = getPackageManager().queryIntentActivities(intent, 0);
            KeyguardService keyguardService = KeyguardService.getInstance();
            // The lock is hidden only when the service is running and some app handles the intent.
            if (!components.isEmpty() && keyguardService != null) {
                for (ResolveInfo ri : components) {
                    keyguardService.addAllowedApp(ri.activityInfo.packageName);
                }
                keyguardService.startUnlockWatcher();
                keyguardService.setLockVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity closes on every path, so it leaves no screen of its own.
        finish();
    }
}
