package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.free.studio.view.LockManagerView;

/**
 * Opened from the lock: with the emergency extra it opens the emergency dialer, without it the
 * camera that runs above the lock (the secure camera, which shows no saved photos); then it closes.
 */
public class TextActivity extends Activity {

    private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().hasExtra(LockManagerView.emergencyExtraKey)) {
            intent = new Intent(ACTION_EMERGENCY_DIAL);
        } else {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
