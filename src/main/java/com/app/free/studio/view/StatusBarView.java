/*
 * Shows battery level and charge state, signal strength, operator name and a Wi-Fi icon in a
 * layout, each governed by stored preferences. The constructor creates the battery and signal
 * monitors only when some preference needs them. onFinishInflate binds the child views and applies
 * visibility, fonts, colors and the showMore flag. Attaching registers the monitors with this view
 * as their listener, and detaching unregisters them. Monitor callbacks post messages to the
 * handler, which updates the views, so the views must be bound before the first message arrives.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.monitor.BatteryMonitor;
import com.app.free.studio.monitor.SignalMonitor;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.LockSettings;

import java.lang.reflect.Method;

public class StatusBarView extends RelativeLayout implements BatteryMonitor.BatteryListener,
		SignalMonitor.SignalListener {

	private TextView operatorText;
	private TextView batteryText;
	private ImageView batteryIcon;
	private ImageView signalIcon;
	private ImageView chargeIcon;
	private ImageView wifiIcon;
	
	private Context context;
	private BatteryMonitor batteryMonitor;
	private SignalMonitor signalMonitor;
	
	private boolean cdmaSupported;
	private boolean showMore = true;

	/**
	 * Message 101 carries a SignalStrength in obj. Message 100 carries the battery status in arg1
	 * and the percent in arg2.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// signal strength update
			case 101:
				SignalStrength signalStrength = (SignalStrength) msg.obj;
				int signalResource;
				
				// When showMore is false the icon is fixed at phone_signal_5. Otherwise a level
				// from 0 to 4 indexes signalIcons, and 4 is used whenever the level can't be read.
				if (showMore) {
					int signalLevel = 4;
					if (cdmaSupported && signalStrength != null) {
						boolean isCdma = signalStrength != null && !signalStrength.isGsm();
						if (isCdma) {
							signalLevel = readSignalLevel(signalStrength, "getCdmaLevel");
						} else {
							signalLevel = readSignalLevel(signalStrength, "getLevel");
						}
					}

					signalResource = signalIcons[signalLevel];
				} else {
					signalResource = R.drawable.phone_signal_5;
				}
				
				signalIcon.setImageResource(signalResource);
				try {
					String operator = signalMonitor.getOperatorName();
					// With no operator name, both the operator text and the signal icon are
					// hidden. key_show_more is cleared only if key_has_init was never set by a
					// non-empty SIM operator.
					if (operator == null || operator.equals("")) {
						operatorText.setVisibility(View.INVISIBLE);
						signalIcon.setVisibility(View.INVISIBLE);
						boolean hasInit = LockSettings.getBoolean(context, "key_has_init", false);
						if (!hasInit) {
							LockSettings.putBoolean(context, "key_show_more", false);
						}
					} else {
						SharedPreferences prefs = LockSettings.getPreferences(context);
						if (prefs
								.getBoolean("key_operator_display",
										true)) {
							// A stored key_operator_name replaces the network's name, which serves
							// only as the default.
							operator = prefs.getString("key_operator_name",
									operator);
							operatorText.setText(operator);
							operatorText.setVisibility(View.VISIBLE);
							operatorText.setTextColor(LockSettings.getInt(context, "key_operator_text_color", Color.WHITE));
						}
						if (prefs
								.getBoolean("key_signal_display",
										true)) {
							signalIcon.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// battery update
			case 100:
				int statusResource;
				int status = msg.arg1;
				int level = msg.arg2;

				int[] iconArray;

				// Charging picks the green icon set and shows the charge icon only if battery
				// display is on. Otherwise the charge icon is removed from the layout.
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					iconArray = batteryGreenIcons;
					if (batteryDisplay) {
						chargeIcon.setVisibility(View.VISIBLE);
					}
				} else {
					iconArray = batteryIcons;
					chargeIcon.setVisibility(View.GONE);
				}

				// These thresholds map the percent to one of seven icons. For example, 70 passes
				// level > 60 and picks index 4, while 10 fails every test and picks index 0.
				if (level > 95) {
					statusResource = iconArray[6];
				} else if (level > 85) {
					statusResource = iconArray[5];
				} else if (level > 60) {
					statusResource = iconArray[4];
				} else if (level > 35) {
					statusResource = iconArray[3];
				} else if (level > 20) {
					statusResource = iconArray[2];
				} else if (level > 10) {
					statusResource = iconArray[1];
				} else {
					statusResource = iconArray[0];
				}
				batteryText.setText(level + "%");
				batteryIcon.setImageResource(statusResource);
				break;
			}
		}
	};

	/**
	 * Indexed by signal level 0 to 4, so it must hold five entries.
	 */
	private static final int[] signalIcons = {
			R.drawable.phone_signal_1,
			R.drawable.phone_signal_2,
			R.drawable.phone_signal_3, 
			R.drawable.signal_4,
			R.drawable.phone_signal_4 };

	/**
	 * Seven icons from lowest to full, in the order the battery thresholds index them.
	 */
	private static final int[] batteryIcons = {
			R.drawable.battery_10,
			R.drawable.battery_20, 
			R.drawable.battery_35,
			R.drawable.battery_50,
			R.drawable.battery_75,
			R.drawable.battery_90,
			R.drawable.battery_full};

	private static final int[] batteryGreenIcons = {
			R.drawable.battery_10_green,
			R.drawable.battery_20_green, 
			R.drawable.battery_35_green,
			R.drawable.battery_50_green,
			R.drawable.battery_75_green,
			R.drawable.battery_90_green,
			R.drawable.battery_full_green};

	private boolean batteryDisplay;

	/**
	 * A monitor stays null when both of its preferences are off, and the attach and detach hooks
	 * then skip it.
	 */
	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		SharedPreferences prefs = LockSettings.getPreferences(this.context);
		if (prefs.getBoolean("key_battery_display", true)
				|| prefs.getBoolean("key_battery_percent", true)) {
			batteryMonitor = new BatteryMonitor();
		}
		if (prefs.getBoolean("key_signal_display", true)
				|| prefs.getBoolean("key_operator_display", true)) {
			signalMonitor = new SignalMonitor();
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		SharedPreferences prefs = LockSettings.getPreferences(this.context);

		batteryIcon = (ImageView) findViewById(R.id.battery);
		chargeIcon = (ImageView) findViewById(R.id.charge_on);
		
		// Read once here, and checked again by the handler before it shows the charge icon.
		batteryDisplay = prefs.getBoolean("key_battery_display",
				true);
		batteryIcon.setVisibility(batteryDisplay ? View.VISIBLE : View.GONE);
		
		batteryText = (TextView) findViewById(R.id.battery_value);
		
		wifiIcon = (ImageView) findViewById(R.id.wifi);
		if (wifiIcon != null) {
			if (prefs.getBoolean("key_wifi_display", true)) {
				// The Wi-Fi icon is made visible only when Wi-Fi is connected at inflate time.
				if(LockSettings.isWifiConnected(context)) {
					wifiIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		if (prefs.getBoolean("key_battery_percent", true)) {
			batteryText.setVisibility(View.VISIBLE);
			FontHelper.applyFont(context, "key_battery_font", batteryText, true);
		} else {
			batteryText.setVisibility(View.GONE);
		}
		
		signalIcon = (ImageView) findViewById(R.id.signal);
		if (!prefs.getBoolean("key_signal_display", true)) {
			signalIcon.setVisibility(View.GONE);
		}
		
		operatorText = (TextView) findViewById(R.id.operator);
		if (!prefs.getBoolean("key_operator_display", true)) {
			operatorText.setVisibility(View.GONE);
		} else {
			FontHelper.applyFont(context, "key_operator_font", operatorText, false);
		}
		FontHelper.applyFont(context, "key_battery_font", batteryText, true);
		
		int batteryTextColor = LockSettings.getInt(this.context, "key_battery_color", Color.WHITE);
		batteryText.setTextColor(batteryTextColor);

		// showMore turns false for the listed SIM operator codes, or when the SIM operator can't
		// be read, and is then saved as key_show_more. Any non-empty code sets key_has_init.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = telephonyManager.getSimOperator();
			if (simOperator != null) {
				if (simOperator.equals("46000") || simOperator.equals("46002")) {
					showMore = false;
				} else if (simOperator.equals("46001")) {
					showMore = false;
				} else if (simOperator.equals("46003")) {
					showMore = false;
				}
				if (!simOperator.equals("")) {
					LockSettings.putBoolean(context, "key_has_init", true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMore = false;
		}

		LockSettings.putBoolean(context, "key_show_more", showMore);

		// Signal levels are read from SignalStrength only on API 14 and up. Below that, the
		// handler keeps level 4.
		cdmaSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The monitors are registered only after inflation, so their callbacks find the views already
	 * bound.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (signalMonitor != null) {
			signalMonitor.setListener(this);
			signalMonitor.register(context);
		}

		if (batteryMonitor != null) {
			batteryMonitor.setListener(this);
			batteryMonitor.register(context);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (batteryMonitor != null) {
				batteryMonitor.unregister(context);
			}
			if (signalMonitor != null) {
				signalMonitor.unregister();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onBatteryChanged(int status, int level) {
		// Removing pending messages first keeps at most one queued update of each kind, so only
		// the newest reading is applied.
		handler.removeMessages(100);
		handler.obtainMessage(100,
				status, level).sendToTarget();
	}

	@Override
	public final void onSignalStrengthChanged(SignalStrength strength) {
		// Null readings are dropped here, so the handler only ever receives a non-null strength.
		if (strength != null) {
			handler.removeMessages(101);
			handler.obtainMessage(101,
					strength).sendToTarget();
		}
	}
	
	/**
	 * Invokes the named no-argument SignalStrength method by reflection and returns its result if
	 * it lies within 0 to 4. A result out of that range, or any failure such as the method being
	 * absent, yields 4.
	 */
	private static int readSignalLevel(SignalStrength signalStrength, String methodName) {
		int level = 4;

		if (signalStrength == null) {
			return level;
		}

		Method method;
		try {
			method = SignalStrength.class.getDeclaredMethod(methodName, new Class[] {});
			method.setAccessible(true);
			level = ((Integer) method.invoke(signalStrength, new Object[] {})).intValue();

			if (level > 4 || level < 0) {
				level = 4;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return level;
	}
}
