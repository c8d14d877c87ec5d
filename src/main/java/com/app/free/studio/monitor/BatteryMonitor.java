package com.app.free.studio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Listens to the battery broadcasts and reports the battery status (BatteryManager.BATTERY_STATUS_*,
 * 2 = charging) and the charge level in percent.
 */
public class BatteryMonitor {

    public interface BatteryListener {
        void onBatteryChanged(int status, int levelPercent);
    }

    private BatteryListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // setListener must come before register, because the sticky broadcast arrives at once.
            // The level runs from 0 to scale. For example, 45 of 50 gives 90; the division
            // truncates.
            listener.onBatteryChanged(status, level * 100 / scale);
        }
    };

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    /** The battery broadcast is sticky, so the current reading arrives right after registering. */
    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister(Context context) {
        // Call only after register. Unregistering a receiver that isn't registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
}
