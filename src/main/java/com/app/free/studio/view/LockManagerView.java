/*
 * Runs a lock screen as a horizontal three-page pager: an empty page, the main page (clock,
 * notification list, camera button, slide text) and a PIN page. onFinishInflate reads
 * LockSettings, builds the pages and pager, loads the wallpaper and picks a touch effect.
 * Page-scroll callbacks darken overlays and show a blurred wallpaper, and FadeRunnable finishes
 * that fade in 10 ms steps. ScreenReceiver and the bound KeyguardService pause or resume
 * animations, restart the device-admin auto-lock and supply widget, sound and allowed-app support.
 * onNotification posts list changes to the main-thread handler. onDetachedFromWindow frees
 * bitmaps, unregisters the receiver, unbinds the service and nulls the shared notification list.
 */
package com.app.free.studio.view;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.customer.PagerAdapterBase;
import com.app.free.studio.customer.PasswordHost;
import com.app.free.studio.customer.PatternHost;
import com.app.free.studio.effect.WaterEffectView;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.GLContext;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.ViewAnimator;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockCallback;
import com.app.free.studio.lockscreen.LockEventListener;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListener;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.SlideTextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the tap listener for the notification list and as the callback target of whichever
 * notification source is in use.
 */
public class LockManagerView extends LinearLayout implements AdapterView.OnItemClickListener, NotificationListener {
	private SlideTextAnimator slideTextAnimator;
	private SlideText slideText;

	/**
	 * Raises the overlay alpha by 0.05 every 10 ms until it reaches targetAlpha, which
	 * onFinishInflate sets to blurStrength (0.6). From 0 that takes about 12 steps. The scroll
	 * listeners seed alpha with the value reached while dragging, so the fade resumes from there.
	 */
	private class FadeRunnable implements Runnable {
		/**
		 * The scroll listeners set this to true while a drag drives the alpha directly, and
		 * onDetachedFromWindow sets it too. Either way a run that is already posted changes
		 * nothing and does not repost.
		 */
		public boolean stopped = false;
		public float targetAlpha = 1.0f;
		private float maxAlpha = 1.0f;
		public float alpha;
		public float effectAlpha;
		private float viewAlpha;

		@Override
		public void run() {
			// Once alpha reaches targetAlpha, later runs do nothing, so posting this again after
			// the fade is harmless.
			if (!stopped && alpha < targetAlpha) {
				alpha += 0.05f;
				viewAlpha = alpha;
				// Steps of 0.05 can overshoot the target, so alpha is clamped. The wallpaper is
				// then forced fully visible and the GL effect gets maxAlpha.
				if (alpha >= targetAlpha) {
					alpha = targetAlpha;
					viewAlpha = 1.0f;
					effectAlpha = maxAlpha;
				}
				if (touchEffect != null && blurEnabled && touchEffect instanceof GLContext) {
					((GLContext) touchEffect).setEffectAlpha(effectAlpha);
				}
				applyViewAlpha(wallpaperView, viewAlpha, false);
				// Black with the current alpha scaled to 0–255; for example, alpha 0.6 gives
				// (int)(255 * 0.6) = 153.
				int color = Color.argb((int) (255 * alpha), 0, 0, 0);
				// In live-wallpaper mode with password type 1, the password view fades its own
				// bitmap instead of taking a black background.
				if (usePasswordBlur) {
					((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setBitmapAlpha(alpha);
				} else {
					pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(color);
				}
				// Index 1 holds the main page in every layout, so its dark backdrop follows the
				// same alpha.
				pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
			}
			// Reposts itself every 10 ms until the target is reached or the runnable is stopped.
			if (!stopped && alpha < targetAlpha) {
				handler.postDelayed(this, 10);
			}
		}
	}

	/**
	 * Registered in onAttachedToWindow for phone-state, screen-on and screen-off broadcasts. All
	 * work is inside a try so a failing call cannot break the receiver.
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
					TelephonyManager telephonyManager = (TelephonyManager) LockManagerView.this.context.getSystemService(Context.TELEPHONY_SERVICE);
					int state = telephonyManager.getCallState();
					// not idle, must be ringing or in call
					if (state != TelephonyManager.CALL_STATE_IDLE) {
						// Saves the shown notifications into whichever source is active, so a call
						// that takes over the screen does not lose them.
						if (useListenerService) {
							if (notificationListener != null) {
								notificationListener.storeNotifications(notifications);
							}
						} else {
							if (notificationService != null) {
								notificationService.storeNotifications(notifications);
							}
						}
						if (keyguardService != null) {
							keyguardService.setWakeRequested(true);
						}
						// Clearing the callback after dismissing stops later paths, such as the
						// unlock animation, from dismissing a second time.
						if (lockCallback != null) {
							lockCallback.dismiss();
							lockCallback = null;
						}
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					// On screen on, resumes the animations and restarts the auto-lock countdown
					// when the app is a device admin. The touch effect receives release() here.
					setLiveViewActive(true);
					setSlideTextActive(true);
					if (deviceAdminActive) {
						scheduleLock();
					}
					setEffectRunning(false);
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					// On screen off, stops the animations, drops any pending auto-lock and calls
					// reset() on the touch effect.
					setSlideTextActive(false);
					setLiveViewActive(false);
					handler.removeCallbacks(lockRunnable);
					setEffectRunning(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Pager index of the PIN page. onFinishInflate sets it to 2 for layouts 0 and 2 and to 0 for
	 * layouts 1 and 3, and the field is static, so every instance shares the value last written.
	 */
	public static int passwordPage = 2;
	/**
	 * Index of the empty page at the other end. Selecting it makes the pager jump back to page 1.
	 */
	private static int transparentPage = 0;
	/**
	 * The extra's value equals its key, so its presence alone marks emergency text mode.
	 */
	public static String emergencyExtraKey = "extra_eme";

	KeyguardService keyguardService;

	/**
	 * Index into notifications of the item last tapped or swiped. launchNotificationIntent reads
	 * it, possibly after the password has been entered.
	 */
	int selectedPosition;
	private LiveView liveView;
	PowerManager powerManager;
	private boolean deviceAdminActive;
	/**
	 * Auto-lock delay in milliseconds. scheduleLock does nothing when this is zero or negative.
	 */
	private int lockDelay;
	private boolean useSystemStatusBar;

	boolean secureMode;
	boolean liveWallpaperMode;

	private FrameLayout backgroundLayout;
	private View wallpaperView;
	private Bitmap wallpaperBitmap;
	private Bitmap blurredBitmap;
	DevicePolicyManager devicePolicyManager;
	private AudioManager audioManager;
	private ImageView cameraButton;
	boolean passwordEnabled;
	private boolean swipeUnlocked;
	LockCallback lockCallback;
	private Vibrator vibrator;
	private boolean unlockSoundEnabled;
	private boolean muted;
	private boolean useListenerService;
	private boolean stopServiceOnDetach;
	PasswordHost primaryPager;
	PatternHost secondaryPager;
	private boolean blurEnabled;
	/**
	 * Set once a notification has faded the blurred wallpaper in. After that applyViewAlpha does
	 * nothing, so scrolling cannot hide the blur again.
	 */
	private boolean blurApplied;
	private boolean usePasswordBlur;
	/**
	 * Caps the darkness of the overlays: a full scroll gives alpha 0.6, which is 153 out of 255.
	 */
	private float blurStrength;
	Context context;
	/**
	 * Shared by the adapter, the notification callbacks and the receiver. It is changed only in
	 * runnables posted to handler, and it is set to null on detach, which the adapter and BlurTask
	 * check for.
	 */
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private NotificationAdapter notificationAdapter;

	/**
	 * The three pre-built pages, indexed by pager position; the pager adapters add and remove
	 * these views and never create new ones.
	 */
	List<View> pageViews = new ArrayList<View>();

	/**
	 * The last page reported by onPageSelected, starting at the main page. The scroll listeners
	 * use it to tell which page a drag began from.
	 */
	private int currentPage;

	Handler handler;
	/**
	 * Layouts 0 and 2 put the PIN page at index 2, layouts 1 and 3 at index 0. Values below 2 use
	 * PasswordHost and the rest PatternHost.
	 */
	private int pagerLayoutMode;

	private NotificationService notificationService;

	private NotificationListenerServiceImp notificationListener;
	FrameLayout widgetContainer;
	private AppWidgetHostView widgetView;
	private BlurTask blurTask;
	private ViewAnimator viewAnimator;
	private FadeRunnable fadeRunnable;
	/**
	 * Measured size from onSizeChanged. Both stay 0 until the first layout pass, and BlurDrawable
	 * prefers them over the screen size once they are set.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Null when neither the water effect nor the animation is enabled; every use checks for null
	 * first.
	 */
	LockEventListener touchEffect;

	/**
	 * Sets defaults only. Settings are read in onFinishInflate, because the child views exist only
	 * from then on.
	 */
	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.handler = new Handler();
		this.currentPage = 1;
		this.fadeRunnable = new FadeRunnable();
		this.blurStrength = 0.6f;
		this.pagerLayoutMode = 0;
		this.widgetContainer = null;
		this.widgetView = null;
		this.stopServiceOnDetach = true;
		this.viewAnimator = new ViewAnimator();
		this.touchEffect = null;
		this.context = context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onFinishInflate() {
		// Setup order matters: the pages must exist before the pager adapter is set,
		// backgroundLayout must be found before loadWallpaper, and wallpaperBitmap must be loaded
		// before BlurTask starts.
		super.onFinishInflate();
		secureMode = LockSettings.isSecureMode();
		LockSettings.getBoolean(context, "key_cam_security", true);
		liveWallpaperMode = LockSettings.isLiveWallpaperMode(context);
		useSystemStatusBar = LockSettings.getBoolean(context, "key_use_system_status_bar", false);
		// When the system status bar is used, the built-in bar is hidden.
		if (useSystemStatusBar) {
			findViewById(R.id.staus_bar).setVisibility(GONE);
		}
		if (liveWallpaperMode) {
			LockSettings.setupLiveWallpaper(this);
		}
		useListenerService = LockSettings.useNotificationListener();
		// Password type 0 means no password. Any other type routes notification taps and the
		// camera through the PIN page.
		passwordEnabled = LockSettings.getPasswordType(context) != 0;
		if (LockSettings.isVibrationEnabled(context)) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		unlockSoundEnabled = LockSettings.getUnlockSound(context) > 0;

		View cslView = View.inflate(context, R.layout.center_lock_screen, null);
		View pinView = View.inflate(context, R.layout.pin_password_verify, null);
		View transparentView = View.inflate(context, R.layout.transparent, null);
		// When a widget provider is set and the setting allows it, tapping the empty area opens
		// the system app-notification settings. Throwable is caught because that screen may not
		// exist, and a toast is shown instead.
		if (!"".equals(LockSettings.getWidgetProvider(context)) && LockSettings.getBoolean(context, "key_hide_widget_click", true)) {
			cslView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						context.startActivity(new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (Throwable e) {
						Toast.makeText(getContext(), "Sorry, your device does not support dashboard", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
		cameraButton = (ImageView) cslView.findViewById(R.id.camera_btn);
		this.widgetContainer = (FrameLayout) cslView.findViewById(R.id.widgets_here);

		// The pages are placed so that the main page is always at index 1, with the PIN and empty
		// pages swapped between the two ends. Any value other than 0–3 adds no pages.
		pagerLayoutMode = LockSettings.getPagerLayout(context);
		switch (pagerLayoutMode) {
		case 0:
		case 2:
			passwordPage = 2;
			transparentPage = 0;
			pageViews.add(transparentPage, transparentView);
			pageViews.add(1, cslView);
			pageViews.add(passwordPage, pinView);
			break;
		case 1:
		case 3:
			passwordPage = 0;
			transparentPage = 2;
			pageViews.add(passwordPage, pinView);
			pageViews.add(1, cslView);
			pageViews.add(transparentPage, transparentView);
			break;
		}
		LinearLayout viewpagerLayout = (LinearLayout) findViewById(R.id.viewpagerLayout);
		// Exactly one of primaryPager and secondaryPager is created. Later code tries primaryPager
		// first and falls back to secondaryPager. Both start on the main page.
		if (pagerLayoutMode < 2) {
			primaryPager = new PasswordHost(context);
			viewpagerLayout.addView(primaryPager);
			primaryPager.setAdapter(new PrimaryPagerAdapter());
			primaryPager.setCurrentItem(1);
			primaryPager.setOnPageChangeListener(new PrimaryPageListener());
		} else {
			secondaryPager = new PatternHost(context);
			viewpagerLayout.addView(secondaryPager);
			secondaryPager.setAdapter(new SecondaryPagerAdapter());
			secondaryPager.setCurrentItem(1);
			secondaryPager.setOnPageChangeListener(new SecondaryPageListener());
		}
		// Without a password the PIN page stays in the pager but is invisible, and onPageSelected
		// sends the pager back to page 1 if it lands there.
		if (!passwordEnabled) {
			pinView.setVisibility(INVISIBLE);
		}

		PasswordView passwordView = (PasswordView) pinView.findViewById(R.id.ios7_pin_password);
		// Gives the password view a reference to this view so it can call back into it.
		passwordView.setLockManager(this);

		SwipeListView listView = (SwipeListView) cslView.findViewById(R.id.list);
		String lockText = LockSettings.getString(context, "key_lock_text", getResources().getString(LockSettings.getLockTextRes(context)));

		this.slideText = (SlideText) cslView.findViewById(R.id.slide_text);
		// slideTextAnimator is created only when the text is shown, so setSlideTextActive does
		// nothing while it is null.
		if (LockSettings.getBoolean(context, "key_unlock_text_display", true)) {
			slideTextAnimator = new SlideTextAnimator();
			LockSettings.applyTextSize(context, slideText, "key_unlock_text_size", 2);
			slideText.setText(lockText);
			FontHelper.applyFont(context, "key_lock_text_font", slideText, false);
			slideText.setTextColor(LockSettings.getInt(context, "key_unlock_text_color", Color.GRAY));
			slideText.prepare();
		} else {
			slideText.setVisibility(View.INVISIBLE);
		}

		cameraButton.setVisibility(LockSettings.getBoolean(context, "key_enable_camera", true) ? VISIBLE : INVISIBLE);
		if (cameraButton.getVisibility() == VISIBLE) {
			cameraButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Three cases. With a password in secure mode, the user is sent to the PIN
					// page with an unlock pending, or to the text screen in live-wallpaper mode.
					// With a password outside secure mode, the camera app is allowed past the lock
					// and the lock is hidden. Without a password, the camera starts and the lock
					// is dismissed.
					String packageName = null;
					if (passwordEnabled) {
						if (secureMode) {
							if (!liveWallpaperMode) {
								PasswordView passwordView = (PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password);
								passwordView.setUnlockPending(true);
								if (primaryPager != null) {
									primaryPager.setCurrentItem(passwordPage);
								} else if (secondaryPager != null) {
									secondaryPager.setCurrentItem(passwordPage);
								}
							} else {
								openTextScreen(false);
							}
						} else {
							Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
							List<ResolveInfo> cameraComponents = context.getPackageManager().queryIntentActivities(camera, 0);
							// Only the first activity that handles the still-image intent is used;
							// its package is added to the allowed apps while the service is bound.
							if (cameraComponents != null && cameraComponents.size() > 0) {
								ResolveInfo ri = cameraComponents.get(0);
								packageName = ri.activityInfo.packageName;
								if (keyguardService != null) {
									keyguardService.addAllowedApp(packageName);
								}
							}
							// The unlock watcher starts only when a camera package was found and
							// the service is bound.
							if (packageName != null && keyguardService != null) {
								keyguardService.startUnlockWatcher();
							}
							launchCamera(packageName);
							lockCallback.setLockVisibility(View.GONE);
						}
					} else {
						launchCamera(null);
						playUnlockAnimation();
					}

				}
			});
		}
		SharedPreferences preferences = LockSettings.getPreferences(context);
		// The clock view is hidden only when both the clock and the date are switched off.
		if (!preferences.getBoolean("key_clock_display", true) && !preferences.getBoolean("key_date_display", true)) {
			cslView.findViewById(R.id.digital_clock).setVisibility(View.INVISIBLE);
		}
		// Copies the notifications the running source already holds and subscribes to new ones. If
		// getInstance returns null, the list starts empty and no callbacks arrive.
		if (useListenerService) {
			notificationListener = NotificationListenerServiceImp.getInstance();
			if (notificationListener != null) {
				notifications.addAll(notificationListener.getNotifications());
				notificationListener.setListener(this);
			}
		} else {
			notificationService = NotificationService.getInstance();
			if (notificationService != null) {
				notifications.addAll(notificationService.getNotifications());
				notificationService.refresh();
				notificationService.clearPending();
				notificationService.setListener(this);
				notificationService.setRunning(true);
			}
		}

		liveView = (LiveView) findViewById(R.id.liveView);
		if (liveWallpaperMode) {
			liveView.setVisibility(GONE);
		}
		notificationAdapter = new NotificationAdapter(context);
		listView.setAdapter(notificationAdapter);
		// A swipe acts like a tap. With a password, the PIN page opens with a launch pending, so
		// the notification opens only after the password is entered; without one, it opens at
		// once.
		listView.setOnItemSwipeListener(new SwipeListView.OnItemSwipeListener() {

			@Override
			public void onItemSwiped(int index) {
				try {
					selectedPosition = index;
					if (passwordEnabled) {
						PasswordView passwordView = (PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password);
						passwordView.setLockPending(true);
						if (primaryPager != null) {
							primaryPager.setCurrentItem(passwordPage);
						} else if (secondaryPager != null) {
							secondaryPager.setCurrentItem(passwordPage);
						}
					} else {
						launchNotificationIntent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (liveWallpaperMode) {
			listView.setSelector(R.drawable.half_bg);
		}
		listView.setOnItemClickListener(this);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName policyReceiver = new ComponentName(context, DevicePolicy.class);
		// Auto-lock needs this app to be an active device admin; without that, scheduleLock is
		// never called.
		deviceAdminActive = devicePolicyManager.isAdminActive(policyReceiver);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		lockDelay = LockSettings.getLockDelay(context);
		// If the screen is already on, the countdown starts now; otherwise the next
		// ACTION_SCREEN_ON starts it.
		if (deviceAdminActive && powerManager.isScreenOn()) {
			scheduleLock();
		}
		try {
			// A notification volume of 0 counts as muted, which turns off touch sounds and the
			// unlock sound. If the query fails, muted stays false.
			muted = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the stored activation code does not start with the value from Native, the lock is
		// dismissed after 300000 ms, which is five minutes.
		if (!LockSettings.getActivationCode(context).startsWith(Native.getRealHelp())) {
			handler.postDelayed(timeoutRunnable, 300000);
		}

		blurEnabled = LockSettings.isBlurSupported() && LockSettings.getBoolean(context, "key_blur_effect", true);
		blurStrength = 0.6f;
		// The timed fade ends at the same darkness as a full drag, 0.6.
		fadeRunnable.targetAlpha = blurStrength;
		// The password view blurs its own bitmap only in live-wallpaper mode with password type 1.
		usePasswordBlur = liveWallpaperMode && LockSettings.getPasswordType(context) == 1;
		backgroundLayout = (FrameLayout) findViewById(R.id.background);
		loadWallpaper();
		// Three branches. The water setting adds a GL view in live-wallpaper mode and a
		// WaterEffectView otherwise. The animation setting alone adds a GL view with ripples off.
		// If neither applies, the effect area is hidden. wallpaperView is assigned only in that
		// last branch, so in the other two applyViewAlpha finds it null and does nothing.
		if (LockSettings.getBoolean(context, "key_enable_water", true)) {
			LinearLayout effectContainer = (LinearLayout) findViewById(R.id.myview);
			if (liveWallpaperMode) {
				GLContext glView = new GLContext(context);
				glView.setPreserveEGLContextOnPause(true);
				touchEffect = glView;
				effectContainer.addView(glView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				WaterEffectView waterView = new WaterEffectView(context);
				touchEffect = waterView;
				effectContainer.addView(waterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			touchEffect.attachView(this);
			// Touch sound needs the setting (on by default except in live-wallpaper mode), a
			// ringer that is not silent and a notification volume above zero.
			touchEffect.setActive(LockSettings.getBoolean(context, "key_touch_sound", !liveWallpaperMode) && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
					&& !muted);
		} else if(liveWallpaperMode && LockSettings.getBoolean(context, "key_enable_animation",true)){
			LinearLayout effectContainer = (LinearLayout) findViewById(R.id.myview);
			GLContext glView = new GLContext(context);
			glView.setPreserveEGLContextOnPause(true);
			glView.setRippleEnabled(false);
			touchEffect = glView;
			effectContainer.addView(glView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else {
			findViewById(R.id.myview).setVisibility(View.GONE);
			if (liveWallpaperMode && blurEnabled) {
				wallpaperView = findViewById(R.id.wallpaper);
				ViewHelper.setAlpha(wallpaperView, 0f);
				// The blur is computed off the main thread, and only when a password is set.
				if (blurEnabled && passwordEnabled) {
					blurTask = new BlurTask();
					blurTask.execute();
				}
			}
		}
		// With the screen on, animations start at once. Otherwise the touch effect is reset after
		// 500 ms.
		if (powerManager.isScreenOn()) {
			setSlideTextActive(true);
			setLiveViewActive(true);
		} else {
			if (touchEffect != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setEffectRunning(true);
					}
				}, 500);

			}
		}
	}

	/**
	 * Posted by scheduleLock. It locks the device through device admin only if the screen is still
	 * on when it fires, and exceptions from lockNow are caught.
	 */
	private Runnable lockRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (powerManager.isScreenOn()) {
					devicePolicyManager.lockNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Dismisses the lock but leaves lockCallback set.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (lockCallback != null) {
				lockCallback.dismiss();
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private ScreenReceiver screenReceiver = new ScreenReceiver();

	/**
	 * Registers the receiver at priority 1000 and binds KeyguardService. onDetachedFromWindow
	 * undoes both.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(1000);
		context.registerReceiver(screenReceiver, filter);
		try {
			context.bindService(new Intent(context, KeyguardService.class), keyguardConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On connection, stores the service, clears its allowed apps, rebuilds the saved app widget
	 * and passes the chosen unlock sound to the service. Nothing in this class runs until the bind
	 * succeeds, so keyguardService can be null early on.
	 */
	private ServiceConnection keyguardConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Only a local binder is accepted. Otherwise keyguardService stays null, and callers
			// check for null or catch the failure.
			if (iBinder instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder) iBinder).getService();
				keyguardService.clearAllowedApps();
				int appWidgetId = LockSettings.getWidgetId(context);
				// A saved widget id of 0 means no widget. A widget is shown only if
				// AppWidgetManager still knows the id.
				if (appWidgetId != 0) {
					try {
						AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
						AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(appWidgetId);
						if (widgetInfo != null) {
							widgetView = keyguardService.createWidgetView(appWidgetId);
							int[] widgetSize = LockSettings.getWidgetCells(context, widgetInfo);
							if (widgetSize[0] == 3 && widgetSize[1] == 1) {
								widgetSize[0] = 4;
								widgetSize[1] = 1;
							}
							// Clears the container first, so a second connection does not leave
							// two widgets stacked.
							widgetContainer.removeAllViews();
							widgetContainer.addView(widgetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (unlockSoundEnabled) {
					keyguardService.playRingtone(LockSettings.getUnlockSound(context));
				}
			}
		}
	};

	/**
	 * Stops posted runnables first so none touch views or bitmaps after they are released, then
	 * frees the bitmaps, receiver and service, and nulls the list so adapter posts that arrive
	 * later skip their work. Everything is inside one try, so super is always called.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(lockRunnable);
			if (slideTextAnimator != null) {
				slideTextAnimator.cancel();
			}
			if (notificationListener != null) {
				notificationListener.setListener(null);
			}
			fadeRunnable.stopped = true;
			if (notificationService != null) {
				notificationService.setListener(null);
				// Nothing in this class sets this flag to false, so the notification service is
				// always stopped here.
				if (stopServiceOnDetach) {
					notificationService.setRunning(false);
				}
				notificationService = null;
			}

			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			widgetContainer.removeAllViews();
			context.unregisterReceiver(screenReceiver);
			context.unbindService(keyguardConnection);
			notifications.clear();
			notifications = null;
			keyguardService = null;
			if (blurTask != null) {
				// A blur still running is cancelled. Its onPostExecute would touch the view and
				// bitmaps released above.
				if (blurTask.getStatus() != AsyncTask.Status.FINISHED) {
					blurTask.cancel(true);
				}
			}
			if (touchEffect != null) {
				touchEffect.attachView(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Each touch goes to the effect first and restarts the auto-lock countdown, so the device
	 * locks lockDelay ms after the last touch, not after the screen came on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			if (touchEffect != null) {
				touchEffect.handleTouch(event);
			}
			if (deviceAdminActive && powerManager != null && powerManager.isScreenOn()) {
				scheduleLock();
			}
			if ((primaryPager != null && primaryPager.getCurrentItem() == passwordPage) || cameraButton.getVisibility() == INVISIBLE
					|| (secondaryPager != null && secondaryPager.getCurrentItem() == passwordPage)) {

			} else if (cameraButton.getVisibility() == VISIBLE) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Replaces any pending lock. For example, with lockDelay 5000, calls at 0 s and 3 s lock the
	 * device at 8 s.
	 */
	private void scheduleLock() {
		if (lockDelay <= 0)
			return;
		handler.removeCallbacks(lockRunnable);
		handler.postDelayed(lockRunnable, lockDelay);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the text screen. The
	 * emergency flag is added only when asked for.
	 */
	public void openTextScreen(boolean emergencyTextMode) {
		Intent intent = new Intent(context, TextActivity.class);
		if (emergencyTextMode) {
			intent.putExtra(emergencyExtraKey, emergencyExtraKey);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	public void setLockCallback(LockCallback callback) {
		this.lockCallback = callback;
	}

	/**
	 * Gives feedback (a 30 ms vibration, plus the unlock sound when allowed), then dismisses the
	 * lock through lockCallback. Any style above 0 hides the pager and animates the lock view. The
	 * dismissal is posted to the handler when the animation ends and runs only if the callback is
	 * still set, so the lock is dismissed once. Style 0 or below dismisses at once. Nothing
	 * happens without a callback.
	 */
	public void playUnlockAnimation() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(30);
			}
			// The sound needs the setting, a ringer that is not silent and a notification volume
			// above zero. A service that is unbound or failing is caught here without stopping the
			// dismissal.
			if (unlockSoundEnabled && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && !muted) {
				try {
					keyguardService.startPlayback();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (lockCallback != null) {
				if (touchEffect != null) {
					touchEffect.setStyle(8);
				}
				int animationStyle = LockSettings.getUnlockAnimation(context);
				if (animationStyle > 0) {
					if (primaryPager != null) {
						primaryPager.setVisibility(INVISIBLE);
					} else if (secondaryPager != null) {
						secondaryPager.setVisibility(INVISIBLE);
					}
					ViewAnimator animator = new ViewAnimator();
					animator.setAnimationEndListener(new ViewAnimator.AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (lockCallback != null) {
										lockCallback.dismiss();
										lockCallback = null;
									}
								}
							});
						}
					});
					// prepareUnlock runs before getLockView, so the animation acts on the view the
					// callback has prepared.
					lockCallback.prepareUnlock();
					View view = lockCallback.getLockView();
					// Styles 1 to 10 pick an animation, mostly 500 ms long; the pairs for slide,
					// push and flip differ only in their last argument, 0 or 1. Any other positive
					// value falls back to a fade.
					switch (animationStyle) {
					case 1:
						animator.fadeOut(view, 500, 0);
						break;
					case 2:
						animator.zoomOut(view, 500, 0);
						break;
					case 3:
						animator.shrink(view);
						break;
					case 4:
						animator.slideOut(view, 500, 0);
						break;
					case 5:
						animator.slideOut(view, 500, 1);
						break;
					case 6:
						animator.pushOut(view, 500, 0);
						break;
					case 7:
						animator.pushOut(view, 500, 1);
						break;
					case 8:
						animator.flipOut(view, 500, 0);
						break;
					case 9:
						animator.flipOut(view, 500, 1);
						break;
					case 10:
						animator.explode(view);
						break;
					default:
						animator.fadeOut(lockCallback.getLockView(), 500, 0);
						break;
					}
				} else {
					lockCallback.dismiss();
					lockCallback = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the slide text is turned off, because no animator was created.
	 */
	private void setSlideTextActive(boolean active) {
		if (slideTextAnimator != null) {
			if (active) {
				slideTextAnimator.start(slideText);
			} else {
				slideTextAnimator.stop(slideText);
			}

		}
	}

	/**
	 * The live view is hidden in live-wallpaper mode, so this does nothing there.
	 */
	private void setLiveViewActive(boolean active) {
		if (liveView.getVisibility() == VISIBLE) {
			liveView.setActive(active);
		}
	}

	/**
	 * Sends the PendingIntent of the chosen item. A bad index or a cancelled intent is only
	 * logged, and the lock is dismissed either way.
	 */
	public void launchNotificationIntent() {
		try {
			NotificationItem item = notifications.get(selectedPosition);
			item.contentIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		playUnlockAnimation();
	}

	/**
	 * With a null package the system chooses the camera app. Otherwise the intent goes to the
	 * package chosen earlier.
	 */
	public void launchCamera(String packageName) {
		try {
			Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (packageName != null) {
				cameraIntent.setPackage(packageName);
			}
			context.startActivity(cameraIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until KeyguardService is bound.
	 */
	public void playSoundEffect(int sound) {
		try {
			if (keyguardService != null) {
				keyguardService.playSoundEffect(sound);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the cropped gallery image first, then the uncropped one, then a built-in wallpaper
	 * chosen by key_set_wallpaper. Any exception, including a bad file, a failed decode or an
	 * index outside the resource table, falls back to the system wallpaper drawable.
	 */
	private void loadWallpaper() {

		InputStream wallpaperData = null;
		WallpaperManager wallpaperManager;
		Drawable drawable;
		int type = LockSettings.getInt(context, "key_set_wallpaper", 0);
		String path = LockSettings.getString(context, "key_gallery_wallpaper_crop", "");
		if ("".equals(path)) {
			path = LockSettings.getString(context, "key_gallery_wallpaper", "");
			if (!"".equals(path)) {

			}
		}
		try {
			if (!"".equals(path)) {
				// Decodes in two passes: the first reads only the image size, the second decodes
				// with a sample size from LockSettings, so a large photo is never loaded at full
				// size.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				FileInputStream fileInputStream = new FileInputStream(path);
				BitmapFactory.decodeStream(fileInputStream, null, bitmapOptions);
				fileInputStream.close();
				int screenWidth = LockSettings.getScreenWidth(context);
				int screenHeight = LockSettings.getScreenHeight(context);
				bitmapOptions.inSampleSize = LockSettings.calculateInSampleSize(bitmapOptions, screenWidth, screenHeight);
				bitmapOptions.inJustDecodeBounds = false;
				FileInputStream fileInputStream2 = new FileInputStream(path);
				wallpaperBitmap = BitmapFactory.decodeStream(fileInputStream2, null, bitmapOptions);
				fileInputStream2.close();
				// Scales down only when the decoded image is still wider or taller than the
				// screen.
				if (wallpaperBitmap != null && (wallpaperBitmap.getWidth() > screenWidth || wallpaperBitmap.getHeight() > screenHeight)) {
					wallpaperBitmap = LockSettings.scaleBitmap(wallpaperBitmap, LockSettings.getScreenWidth(context), LockSettings.getScreenHeight(context));
				}
				drawable = new BlurDrawable(wallpaperBitmap, context);
			} else {
				wallpaperData = getResources().openRawResource(IosWallpaper.wallpaperResIds[type]);
				wallpaperBitmap = BitmapFactory.decodeStream(wallpaperData);
				drawable = new BlurDrawable(wallpaperBitmap, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			wallpaperManager = WallpaperManager.getInstance(getContext());
			drawable = wallpaperManager.getDrawable();
		} finally {
			// Only the resource stream is closed here; the file streams are closed right after
			// each decode.
			try {
				if (wallpaperData != null) {
					wallpaperData.close();
				}
			} catch (Exception ex) {
			}
		}
		// In the gallery and built-in cases the background is a BlurDrawable that stretches the
		// bitmap to the view size.
		backgroundLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * Does nothing until both wallpaperView and the blurred bitmap exist, and nothing once a
	 * notification has fixed the blur in place. In live-wallpaper mode, animate=true runs a 500 ms
	 * fade-in (alpha above 0, after setting full alpha) or a fade-out. Otherwise the alpha is set
	 * directly, and the view is made visible first if it was gone.
	 */
	private void applyViewAlpha(View wallpaperView, float alpha, boolean animate) {
		boolean hasBlurredBitmap = wallpaperView != null && blurredBitmap != null;
		if (hasBlurredBitmap && !blurApplied) {
			if (liveWallpaperMode) {
				if (animate) {
					if (alpha > 0f) {
						ViewHelper.setAlpha(wallpaperView, 1f);
						viewAnimator.fadeIn(wallpaperView, 500, 0);
					} else {
						viewAnimator.fadeOut(wallpaperView, 500, 0);
					}
				} else {
					if (wallpaperView.getVisibility() == GONE) {
						wallpaperView.setVisibility(VISIBLE);
					}
					ViewHelper.setAlpha(wallpaperView, alpha);
				}
			} else {
				ViewHelper.setAlpha(wallpaperView, alpha);
			}
		}
	}

	/**
	 * In secure mode, items are matched by key: an empty key is ignored, a known key with new text
	 * updates that entry, and an unknown key is added. Outside secure mode every item is added,
	 * even if its key is already listed.
	 */
	@Override
	public void onNotification(NotificationItem item) {
		try {
			if (secureMode) {
				if (!"".equals(item.key)) {
					boolean newNotification = true;
					for (NotificationItem n : notifications) {
						if (item.key.equals(n.key)) {
							newNotification = false;
							// If either text is null, nothing is updated even when the key
							// matches.
							if (item.text != null && n.text != null) {
								if (!item.text.equals(n.text)) {
									notificationAdapter.addOrUpdateNotification(item, false);
								}
							}
							break;
						}
					}
					if (newNotification) {
						notificationAdapter.addOrUpdateNotification(item, true);
					}
				}
			} else {
				notificationAdapter.addOrUpdateNotification(item, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads straight from the outer notifications list and reports a count of 0 once that list is
	 * nulled on detach. getItem returns the position, not the item.
	 */
	private class NotificationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int notificationColor;

		public NotificationAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
			// One colour, read once here, is used for the title, the subtitle and the time.
			this.notificationColor = LockSettings.getInt(context, "key_notification_color", Color.WHITE);
		}

		public int getCount() {
			return notifications != null ? notifications.size() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Rows are reused: the child lookups are done once per new row and stored in the
			// holder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// If the position is outside the list, the error is logged and the reused row keeps
			// its old contents.
			try {
				NotificationItem item = notifications.get(position);
				holder.icon.setImageDrawable(item.icon);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.text);
				holder.time.setText(item.time);

				holder.title.setTextColor(notificationColor);
				holder.subtitle.setTextColor(notificationColor);
				holder.time.setTextColor(notificationColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ItemHolder {
			ImageView icon;
			TextView title;
			TextView subtitle;
			TextView time;
		}

		/**
		 * Posts the change to the handler so the list and notifyDataSetChanged are only touched on
		 * the main thread. The post does nothing if the view was detached first. With blur on, the
		 * first change fades the blurred wallpaper in and sets blurApplied, which fixes it in
		 * place.
		 */
		public void addOrUpdateNotification(final NotificationItem item, final boolean add) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (notifications != null) {
						if (blurEnabled) {
							applyViewAlpha(wallpaperView, 1f, true);
							blurApplied = true;
						}
						if (!add) {
							for (NotificationItem n : notifications) {
								// An update changes only the text of the first entry with the same
								// key.
								if (item.key.equals(n.key)) {
									n.text = item.text;
									break;
								}
							}
						} else {
							notifications.add(item);
						}
						notificationAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Stretches the whole bitmap over a fixed rectangle, drawn in SRC mode, and ignores the bounds
	 * it is given. The size starts as the screen size in portrait, so a reported 1920x1080 becomes
	 * 1080x1920, and is replaced by the measured view size once one exists.
	 */
	final class BlurDrawable extends Drawable {
		private Bitmap bitmap;
		private int width;
		private int height;
		private final Paint paint;
		private Rect srcRect;
		private Rect dstRect;

		private BlurDrawable(Bitmap bitmapIn, Context contextIn) {
			this.bitmap = bitmapIn;
			this.width = LockSettings.getScreenWidth(contextIn);
			this.height = LockSettings.getScreenHeight(contextIn);
			if (width > height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			if (viewWidth > 0 && viewHeight > 0) {
				width = viewWidth;
				height = viewHeight;
			}
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect = new Rect(0, 0, width, height);
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		@Override
		public void draw(Canvas canvas) {
			// The drawable may be built before layout, so each draw resizes the target to the
			// current view size.
			if (viewHeight > 0 && dstRect.bottom != viewHeight) {
				dstRect.bottom = viewHeight;
			}
			if (viewWidth > 0 && dstRect.right != viewWidth) {
				dstRect.right = viewWidth;
			}
			if (bitmap != null)
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}

		@Override
		public int getOpacity() {
			// Reported as opaque because SRC mode overwrites every pixel under it.
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			// Any call to this setter, or the three below, throws; code that sets alpha, a colour
			// filter, dither or filtering on this drawable will fail.
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getMinimumWidth() {
			return width;
		}

		@Override
		public int getMinimumHeight() {
			return height;
		}

		/**
		 * Ignored, so the view's bounds never move or resize the drawing; draw() uses dstRect.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
		}
	}

	/**
	 * Same flow as a swipe: with a password the launch waits on the PIN page, without one it
	 * happens at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			selectedPosition = position;
			if (passwordEnabled) {
				PasswordView passwordView = (PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password);
				passwordView.setLockPending(true);
				if (primaryPager != null) {
					primaryPager.setCurrentItem(passwordPage);
				} else if (secondaryPager != null) {
					secondaryPager.setCurrentItem(passwordPage);
				}
			} else {
				launchNotificationIntent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the blurred wallpaper off the main thread and shows it on the main thread in
	 * onPostExecute.
	 */
	private class BlurTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return computeBlurredBitmap();
		}

		private Void computeBlurredBitmap() {
			try {
				if (wallpaperBitmap != null) {
					// Shrinks the bitmap to a quarter of each side before blurring, for example
					// 1080x1920 to 270x480, which makes the blur cheaper.
					Bitmap scaled = Bitmap.createScaledBitmap(wallpaperBitmap, wallpaperBitmap.getWidth() / 4, wallpaperBitmap.getHeight() / 4, true);
					blurredBitmap = LockSettings.blurBitmap(scaled, context);
					// createScaledBitmap may return the source itself; the check stops the
					// wallpaper from being recycled.
					if (scaled != wallpaperBitmap) {
						scaled.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (blurredBitmap != null) {
				wallpaperView.setBackgroundDrawable(new BlurDrawable(blurredBitmap, context));
				// If notifications are already listed, the blur is shown and fixed at once. The
				// null check covers a task that finishes after detach.
				if (!blurApplied && notifications != null && notifications.size() > 0) {
					applyViewAlpha(wallpaperView, 1f, true);
					blurApplied = true;
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Stores the size for BlurDrawable, which stretches its bitmap to it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * true calls reset() on the touch effect and false calls release(); does nothing without an
	 * effect.
	 */
	public void setEffectRunning(boolean v) {
		if (touchEffect != null) {
			if (v) {
				touchEffect.reset();
			} else {
				touchEffect.release();
			}
		}
	}

	/**
	 * Serves the three fixed views from pageViews. instantiateItem adds the view as child 0 and
	 * returns the view itself as its key, which isViewFromObject compares by identity.
	 */
	private class SecondaryPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position) {

			((PatternHost) container).removeView(pageViews.get(position));

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((PatternHost) container).addView(pageViews.get(position), 0);

			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Same fixed-view adapter as above, used with PasswordHost in layouts 0 and 1.
	 */
	private class PrimaryPagerAdapter extends PagerAdapterBase {

		@Override
		public void destroyItem(View container, int position) {
			((PasswordHost) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((PasswordHost) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Turns drag progress into overlay and blur alpha when a password is set. Without one, it
	 * turns the drag into the swipe unlock.
	 */
	private class PrimaryPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				// In layouts 1 and 3 the PIN page is at index 0, so dragging toward it reports
				// position 0 with a falling offset, and the alpha uses 1 - offset. In layouts 0
				// and 2 the offset is used directly. For example, position 1 with offset 0.5 gives
				// alpha 0.3, colour alpha 76, blur alpha 0.5. In the reversed layout, offset 0.25
				// gives alpha 0.45, colour alpha 114.
				if (passwordEnabled) {

					float constant;
					boolean revertLayout = false;
					float alpha;
					float blurAlpha;
					boolean atTransparentPage;
					boolean atPasswordPage;
					boolean atKeyguardPage;
					boolean atKeyguardOffset;
					boolean atTransparentOffset;
					if (pagerLayoutMode != 0 && pagerLayoutMode != 2) {
						revertLayout = true;
					}
					if (revertLayout) {
						constant = 1f - Math.abs(positionOffset);
						alpha = constant * blurStrength;
						blurAlpha = 1f - Math.abs(positionOffset);
						atTransparentPage = position == passwordPage && (positionOffset > 0f && positionOffset < 1f);
						atPasswordPage = currentPage == 1 && (positionOffset == 1f);
						atKeyguardPage = currentPage == passwordPage && (positionOffset == 0f);
						atTransparentOffset = position == passwordPage && positionOffset >= 1f;
						atKeyguardOffset = positionOffset >= 0.2f && positionOffset <= 0.4f;
					} else {
						constant = Math.abs(positionOffset);
						alpha = constant * blurStrength;
						blurAlpha = Math.abs(positionOffset);
						atTransparentPage = position == 1 && (positionOffset > 0f);
						atPasswordPage = currentPage == 1 && (positionOffset == 0f);
						atKeyguardPage = false;
						atTransparentOffset = position == passwordPage && positionOffset <= -1f;
						atKeyguardOffset = positionOffset >= 0.6f && positionOffset <= 0.8f;
					}
					int color = Color.argb((int) (alpha * 255), 0, 0, 0);

					// While the drag is near the PIN page, the overlays follow the finger. The
					// timed fade is stopped, and the reached alpha is stored so a later fade
					// continues from it instead of jumping.
					if (atTransparentPage || atPasswordPage || atKeyguardPage) {
						applyViewAlpha(wallpaperView, blurAlpha, false);
						if (usePasswordBlur) {
							((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setBitmapAlpha(alpha);
						} else {
							pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(color);
						}
						pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
						if (touchEffect != null && blurEnabled && touchEffect instanceof GLContext) {
							((GLContext) touchEffect).setEffectAlpha(blurAlpha);
						}
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = blurEnabled ? blurAlpha : alpha;
						fadeRunnable.effectAlpha = blurAlpha;
					} else if (atTransparentOffset) {
						// Restarts the timed fade from the stored alpha, after removing any
						// pending run so only one chain is posted.
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (atKeyguardOffset) {
						// Inside this offset band, setDragging(false) is called on whichever pager
						// exists.
						if (primaryPager != null) {
							primaryPager.setDragging(false);
						} else if (secondaryPager != null) {
							secondaryPager.setDragging(false);
						}
					}
				} else {
					// Without a password, one offset band unlocks and the other calls
					// setDragging(false); layouts 1 and 3 swap the two bands. swipeUnlocked makes
					// the unlock run only once, even though scrolling keeps reporting offsets in
					// the band.
					boolean swipeDown = false;
					boolean swipeUp = false;
					if (pagerLayoutMode == 0 || pagerLayoutMode == 2) {
						swipeDown = positionOffset >= 0.2f && positionOffset <= 0.4f;
						swipeUp = positionOffset >= 0.6f && positionOffset <= 0.8f;
						if (swipeUp) {
							if (primaryPager != null) {
								primaryPager.setDragging(false);
							} else if (secondaryPager != null) {
								secondaryPager.setDragging(false);
							}
						}
					} else {
						swipeDown = positionOffset >= 0.6f && positionOffset <= 0.8f;
						swipeUp = positionOffset >= 0.2f && positionOffset <= 0.4f;
						if (swipeUp) {
							if (primaryPager != null) {
								primaryPager.setDragging(false);
							} else if (secondaryPager != null) {
								secondaryPager.setDragging(false);
							}
						}
					}

					if (swipeDown && !swipeUnlocked) {
						swipeUnlocked = true;
						playUnlockAnimation();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Landing on the empty page jumps back to page 1 and hides the blur. Landing on
				// the PIN page without a password also jumps back. Landing on the main page clears
				// any pending unlock or launch in the password view and hides the blur.
				currentPage = position;
				if (position == transparentPage) {
					if (primaryPager != null) {
						primaryPager.setCurrentItem(1);
					} else if (secondaryPager != null) {
						secondaryPager.setCurrentItem(1);
					}
					applyViewAlpha(wallpaperView, 0.0f, false);
				} else if (position == passwordPage) {
					if (!passwordEnabled) {
						if (primaryPager != null) {
							primaryPager.setCurrentItem(1);
						} else if (secondaryPager != null) {
							secondaryPager.setCurrentItem(1);
						}
					}
				} else if (position != passwordPage) {
					((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setUnlockPending(false);
					((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setLockPending(false);
					applyViewAlpha(wallpaperView, 0.0f, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same logic as PrimaryPageListener, for PatternHost in layouts 2 and 3; a change to one
	 * listener needs the same change in the other.
	 */
	private class SecondaryPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				// Alpha is derived as in the primary listener: 1 - offset when the PIN page sits
				// at index 0, the plain offset otherwise, scaled by blurStrength for the overlays.
				if (passwordEnabled) {
					float constant;
					boolean revertLayout = false;
					float alpha;
					float blurAlpha;
					boolean atTransparentPage;
					boolean atPasswordPage;
					boolean atKeyguardPage;
					boolean atKeyguardOffset;
					boolean atTransparentOffset;
					if (pagerLayoutMode != 0 && pagerLayoutMode != 2) {
						revertLayout = true;
					}
					if (revertLayout) {
						constant = 1f - Math.abs(positionOffset);
						alpha = constant * blurStrength;
						blurAlpha = 1f - Math.abs(positionOffset);
						atTransparentPage = position == passwordPage && (positionOffset > 0f && positionOffset < 1f);
						atPasswordPage = currentPage == 1 && (positionOffset == 1f);
						atKeyguardPage = currentPage == passwordPage && (positionOffset == 0f);
						atTransparentOffset = position == passwordPage && positionOffset >= 1f;
						atKeyguardOffset = positionOffset >= 0.2f && positionOffset <= 0.4f;
					} else {
						constant = Math.abs(positionOffset);
						alpha = constant * blurStrength;
						blurAlpha = Math.abs(positionOffset);
						atTransparentPage = position == 1 && (positionOffset > 0f);
						atPasswordPage = currentPage == 1 && (positionOffset == 0f);
						atKeyguardPage = false;
						atTransparentOffset = position == passwordPage && positionOffset <= -1f;
						atKeyguardOffset = positionOffset >= 0.6f && positionOffset <= 0.8f;
					}
					int color = Color.argb((int) (alpha * 255), 0, 0, 0);

					// Near the PIN page, the overlays follow the drag directly, and the timed fade
					// is stopped with the reached alpha stored for a later resume.
					if (atTransparentPage || atPasswordPage || atKeyguardPage) {
						applyViewAlpha(wallpaperView, blurAlpha, false);
						if (usePasswordBlur) {
							((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setBitmapAlpha(alpha);
						} else {
							pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(color);
						}
						pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
						if (touchEffect != null && blurEnabled && touchEffect instanceof GLContext) {
							((GLContext) touchEffect).setEffectAlpha(blurAlpha);
						}
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = blurEnabled ? blurAlpha : alpha;
						fadeRunnable.effectAlpha = blurAlpha;
					} else if (atTransparentOffset) {
						// Reposts the fade chain from the stored alpha after removing any pending
						// run.
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (atKeyguardOffset) {
						if (primaryPager != null) {
							primaryPager.setDragging(false);
						} else if (secondaryPager != null) {
							secondaryPager.setDragging(false);
						}
					}
				} else {
					boolean swipeDown = false;
					boolean swipeUp = false;
					if (pagerLayoutMode == 0 || pagerLayoutMode == 2) {
						swipeDown = positionOffset >= 0.2f && positionOffset <= 0.4f;
						swipeUp = positionOffset >= 0.6f && positionOffset <= 0.8f;
						if (swipeUp) {
							if (primaryPager != null) {
								primaryPager.setDragging(false);
							} else if (secondaryPager != null) {
								secondaryPager.setDragging(false);
							}
						}
					} else {
						swipeDown = positionOffset >= 0.6f && positionOffset <= 0.8f;
						swipeUp = positionOffset >= 0.2f && positionOffset <= 0.4f;
						if (swipeUp) {
							if (primaryPager != null) {
								primaryPager.setDragging(false);
							} else if (secondaryPager != null) {
								secondaryPager.setDragging(false);
							}
						}
					}

					// The swipe unlock fires once, guarded by the same swipeUnlocked flag as the
					// primary listener.
					if (swipeDown && !swipeUnlocked) {
						swipeUnlocked = true;
						playUnlockAnimation();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Same page rules as the primary listener: the empty page and a disabled PIN page
				// send the pager back to page 1, and the main page clears the pending
				// password-view actions.
				currentPage = position;
				if (position == transparentPage) {
					if (primaryPager != null) {
						primaryPager.setCurrentItem(1);
					} else if (secondaryPager != null) {
						secondaryPager.setCurrentItem(1);
					}
					applyViewAlpha(wallpaperView, 0.0f, false);
				} else if (position == passwordPage) {
					if (!passwordEnabled) {
						if (primaryPager != null) {
							primaryPager.setCurrentItem(1);
						} else if (secondaryPager != null) {
							secondaryPager.setCurrentItem(1);
						}
					}
				} else if (position != passwordPage) {
					((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setUnlockPending(false);
					((PasswordView) pageViews.get(passwordPage).findViewById(R.id.ios7_pin_password)).setLockPending(false);
					applyViewAlpha(wallpaperView, 0.0f, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
