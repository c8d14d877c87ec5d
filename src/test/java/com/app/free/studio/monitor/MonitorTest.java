/*
 * Checks the lock screen's status bar: its battery, signal, operator and wifi parts follow
 * broadcasts and shadowed telephony state, and display settings hide them. show() sets the wifi
 * state before the lock is built. The helpers then send a battery broadcast or set the operator
 * and signal, idle the main looper so the updates run, and read back a part's visibility, its text
 * or the drawable resource behind an icon.
 */
package com.app.free.studio.monitor;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.LockFixture;
import com.app.free.studio.autumnl.live.locker.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private View bar;

    private void show(boolean wifi) {
        // newInstance takes detailed state, type, subtype, availability and connection, so the
        // last argument decides whether wifi reads as connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        bar = LockFixture.showLock().findViewById(R.id.staus_bar);
    }

    private int visibility(int id) {
        return bar.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Icons are compared by the drawable resource id they were created from.
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void battery(int status, int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signal(String operator, int rssi) {
        var phone = shadowOf(bar.getContext().getSystemService(TelephonyManager.class));
        phone.setNetworkOperatorName(operator);
        // The GSM strength's first argument is the rssi in dBm; the other two fields are zero.
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(new CellSignalStrengthGsm(rssi, 0, 0))).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryShowsPercentAndIconAndChargingShowsGreenSet() {
        show(false);
        battery(BATTERY_STATUS_DISCHARGING, 70);
        assertEquals("70%", text(R.id.battery_value));
        // Level 70 discharging shows battery_75 with charge_on hidden; charging at the same level
        // switches to the green variant and shows charge_on.
        assertEquals(R.drawable.battery_75, icon(R.id.battery));
        assertEquals(View.GONE, visibility(R.id.charge_on));
        battery(BATTERY_STATUS_CHARGING, 70);
        assertEquals(R.drawable.battery_75_green, icon(R.id.battery));
        assertEquals(View.VISIBLE, visibility(R.id.charge_on));
    }

    @Test
    public void batteryLevelThresholds() {
        show(false);
        // Each level pairs with the icon at the same index; 96 already shows battery_full while 95
        // shows battery_90.
        int[] levels = {96, 95, 85, 60, 35, 20, 10};
        int[] icons = {R.drawable.battery_full, R.drawable.battery_90, R.drawable.battery_75, R.drawable.battery_50,
            R.drawable.battery_35, R.drawable.battery_20, R.drawable.battery_10};
        for (int i = 0; i < levels.length; i++) {
            battery(BATTERY_STATUS_DISCHARGING, levels[i]);
            assertEquals(icons[i], icon(R.id.battery));
        }
    }

    @Test
    public void signalLevelPicksIconAndOperatorShows() {
        show(false);
        // Each rssi pairs with the icon at the same index, from one bar at -110 dBm upward; -93
        // maps to signal_4 and -80 to phone_signal_4.
        int[] rssi = {-110, -105, -100, -93, -80};
        int[] icons = {R.drawable.phone_signal_1, R.drawable.phone_signal_2, R.drawable.phone_signal_3,
            R.drawable.signal_4, R.drawable.phone_signal_4};
        for (int i = 0; i < rssi.length; i++) {
            signal("Net", rssi[i]);
            assertEquals(icons[i], icon(R.id.signal));
        }
        assertEquals(View.VISIBLE, visibility(R.id.signal));
        assertEquals("Net", text(R.id.operator));
        LockFixture.prefs().edit().putString("key_operator_name", "Mine").commit();
        // Once key_operator_name is set, the next signal update shows it instead of the network's
        // name.
        signal("Net", -80);
        assertEquals("Mine", text(R.id.operator));
    }

    @Test
    public void emptyOperatorHidesOperatorAndSignal() {
        show(false);
        signal("", -80);
        // An empty operator name makes both parts INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.operator));
        assertEquals(View.INVISIBLE, visibility(R.id.signal));
    }

    @Test
    public void wifiShowsWhenConnected() {
        show(true);
        assertEquals(View.VISIBLE, visibility(R.id.wifi));
    }

    @Test
    public void displayKeysOffHideTheirParts() {
        // Every display key is switched off, and then a wifi connection, a signal and a charging
        // battery are all applied, so each part, charge_on included, must stay GONE.
        LockFixture.prefs().edit().putBoolean("key_battery_display", false).putBoolean("key_battery_percent", false)
                .putBoolean("key_signal_display", false).putBoolean("key_operator_display", false)
                .putBoolean("key_wifi_display", false).commit();
        show(true);
        signal("Net", -80);
        battery(BATTERY_STATUS_CHARGING, 70);
        for (int id : new int[] {R.id.battery, R.id.battery_value, R.id.signal, R.id.operator, R.id.wifi, R.id.charge_on}) {
            assertEquals(View.GONE, visibility(id));
        }
    }
}
