/*
 * Runs as a sticky service that shows a custom lock window when the screen goes off and keeps it
 * up while the user is outside a list of allowed apps. onCreate sets up the sound pool, system
 * managers, the lock window wrapper, a dynamically registered screen receiver, an alarm intent
 * aimed at BootCmdReceiver, and reflective handles for the foreground-service calls.
 * onStartCommand chooses between locking, rechecking and showing the foreground notification based
 * on the intent extras and action. ScreenReceiver drives the cycle: SCREEN_OFF runs or posts
 * lockRunnable, SCREEN_ON cancels it and takes a wake lock, and hide actions hide the lock and
 * start a polling thread that posts showOrHideLock(true) back to the main handler. A static
 * instance and running flag expose the service to other code.
 */
package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.Utils;
import com.app.free.studio.settings.LockScreenSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyguardService
  extends Service
{
  /**
   * Parameter type arrays for the reflective getMethod lookups in onCreate.
   */
  private static final Class<?>[] BOOL_PARAM_TYPES = { Boolean.TYPE };
  private static final Class<?>[] START_FOREGROUND_TYPES = { Integer.TYPE, Notification.class };
  private static final Class<?>[] STOP_FOREGROUND_TYPES = { Boolean.TYPE };
  /**
   * Set in onCreate and returned by getInstance.
   */
  private static KeyguardService instance = null;
  /**
   * True from onCreate until onDestroy; BootCmdReceiver reads it through isRunning to decide
   * whether to restart the service.
   */
  private static boolean running = false;
  /**
   * Milliseconds, read on each SCREEN_OFF; zero or less locks at once, larger values delay
   * lockRunnable on the handler.
   */
  private int screenOffDelay;
  private PowerManager powerManager;
  private boolean useLegacyReceiver;
  /**
   * True from API 23 on, where showLock catches the SecurityException from a missing overlay
   * grant.
   */
  private boolean needsOverlayPermission;
  /**
   * Broadcast to BootCmdReceiver with the lock action; it is repeated on SCREEN_ON and canceled
   * once lockRunnable shows the lock.
   */
  private PendingIntent alarmIntent;
  /**
   * Read from the "kek_new_notify" setting; when true, startForegroundSafe is used and the
   * repeating alarm is never set up.
   */
  private boolean newNotify;
  /**
   * Selects the visibility-toggle path in showOrHideLock and skips the wake lock on SCREEN_ON.
   */
  private boolean legacyDevice;
  private SoundPool soundPool;
  /**
   * Maps effect keys 1 and 2 to the sample ids returned by SoundPool.load.
   */
  private HashMap<Integer, Integer> soundIds;
  private KeyguardManager.KeyguardLock keyguardLock;
  private TelephonyManager telephonyManager;
  private Method setForegroundMethod;
  private Method startForegroundMethod;
  private Method stopForegroundMethod;
  private NotificationManager notificationManager;
  private ScreenReceiver screenReceiver;
  /**
   * These argument arrays are reused and refilled before each reflective call.
   */
  private Object[] setForegroundArgs = new Object[1];
  private Object[] startForegroundArgs = new Object[2];
  private Object[] stopForegroundArgs = new Object[1];
  LockCallback lockWindow;
  private MediaPlayer mediaPlayer;
  /**
   * Loop flag for the watcher thread: setting it true ends the loop after its current pass, and
   * lockRunnable and the receiver also set it.
   */
  boolean inBackground;
  Handler handler = new Handler();
  private AppWidgetHost widgetHost = null;
  private int widgetId;
  private AppWidgetHostView widgetView = null;
  AlarmManager alarmManager = null;
  private PowerManager.WakeLock wakeLock;
  /**
   * Set through setWakeRequested and consumed on the next phone-state change that finds the call
   * idle, which shows the lock once.
   */
  private boolean wakeRequested;
  /**
   * Alarm repeat period in milliseconds; onCreate replaces the default with 60000 or 5000.
   */
  private int checkInterval = 10000;
  ActivityManager activityManager;
  /**
   * A copy-on-write list lets the watcher thread iterate while the main thread adds or clears
   * entries without a ConcurrentModificationException.
   */
  CopyOnWriteArrayList<String> allowedApps = new CopyOnWriteArrayList<>();
  /**
   * Makes startForegroundSafe post the new notification only once per service life; onDestroy
   * resets it.
   */
  private boolean foregroundNotified = false;
  
  // Package name of the app currently in front, looked up per API level.
  private String getForegroundPackage()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      return Utils.getForegroundPackage();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // On Lollipop the first running process that owns exactly one package is taken as the
      // foreground one; if there is none, the result is an empty string.
      Iterator<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses().iterator();
      ActivityManager.RunningAppProcessInfo processInfo;
      do
      {
        if (!processes.hasNext()) {
          return "";
        }
        processInfo = processes.next();
      } while (processInfo.pkgList.length != 1);
      return processInfo.pkgList[0];
    }
    // Before Lollipop, the package of the top activity in the most recent task is used.
    return this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
  }
  
  public IBinder onBind(Intent intent)
  {
    return new LocalBinder();
  }
  
  public static KeyguardService getInstance()
  {
    return instance;
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      // Lock and preview extras go to tryLock; every other intent is either a recheck or a
      // notification command.
      if ((!intent.hasExtra("extra_lock")) && (!intent.hasExtra("extra_preview")))
      {
        if (intent.hasExtra("extra_rechek_lock"))
        {
          if (LockSettings.isLockEnabled(this))
          {
            if (LockSettings.isNotificationEnabled(this)) {
              showForegroundNotification();
            }
            // The lock is never shown over a call or while the screen is on.
            if ((this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && (!this.powerManager.isScreenOn())) {
              showLock(this);
            }
          }
        }
        else if (!this.newNotify)
        {
          // Without the new notification mode, the FOREGROUND and BACKGROUND actions toggle the
          // notification directly, and other intents show it only when it is enabled.
          if ("com.app.free.studio.FOREGROUND".equals(intent.getAction())) {
            showForegroundNotification();
          } else if ("com.app.free.studio.BACKGROUND".equals(intent.getAction())) {
            stopForegroundCompat(R.string.app_name);
          } else if (LockSettings.isNotificationEnabled(this)) {
            showForegroundNotification();
          }
        }
        else
        {
          // In the new mode, startForegroundSafe posts the notification at most once.
          try
          {
            startForegroundSafe();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      else
      {
        // A preview locks even with locking disabled, because tryLock accepts preview in place of
        // the enabled setting.
        tryLock(intent.hasExtra("extra_preview"));
        if ((intent.hasExtra("extra_lock")) && (LockSettings.isNotificationEnabled(this))) {
          showForegroundNotification();
        }
      }
    }
    else if (LockSettings.isLockEnabled(this))
    {
      // On a null intent, this restores the new-mode notification and, as in the recheck case,
      // shows the lock only when no call is active and the screen is off.
      if (this.newNotify) {
        try
        {
          startForegroundSafe();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if ((this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && (!this.powerManager.isScreenOn())) {
        showLock(this);
      }
    }
    // The system recreates the service and redelivers a null intent.
    return START_STICKY;
  }
  
  public void onCreate()
  {
    super.onCreate();
    // Up to 10 streams; ids 1 and 2 map to the two loaded raw sounds.
    this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    this.soundIds = new HashMap<>();
    this.soundIds.put(1, this.soundPool.load(this, R.raw.drop, 1));
    this.soundIds.put(2, this.soundPool.load(this, R.raw.water, 1));
    // Published here so that getInstance returns this service from now on.
    instance = this;
    this.telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
    this.activityManager = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
    this.lockWindow = new LockCallback(this);
    this.powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
    running = true;
    this.useLegacyReceiver = LockSettings.isLegacyReceiver();
    // Overlay windows need a runtime grant from API 23 on, so only then does showLock guard
    // against SecurityException.
    this.needsOverlayPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    this.newNotify = LockSettings.getBoolean(this, "kek_new_notify", false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Used on USER_PRESENT to disable the system keyguard; onDestroy re-enables it.
      this.keyguardLock = keyguardManager.newKeyguardLock("keygurad_lock");
    }
    registerScreenReceiver();
    // A value of 0 means no widget is set; createWidgetView returns null for 0.
    this.widgetId = LockSettings.getInt(this, "key_widget_id", 0);
    // The check alarm broadcasts this intent to BootCmdReceiver, which starts the service with the
    // recheck extra if it has stopped.
    Intent checkIntent = new Intent(getApplicationContext(), BootCmdReceiver.class);
    checkIntent.setAction("com.app.free.studio.lockscreen.lock");
    // The alarm repeats every 60 s when the notification is enabled and every 5 s otherwise.
    if (LockSettings.isNotificationEnabled(this)) {
      this.checkInterval = 60000;
    } else {
      this.checkInterval = 5000;
    }
    // alarmManager is obtained only when the saved value starts with Native.getRealTime() and
    // newNotify is off; otherwise it stays null and every alarm call is skipped.
    if ((LockSettings.getSavedRealTime(this).startsWith(Native.getRealTime())) && (!this.newNotify)) {
      this.alarmManager = ((AlarmManager)getSystemService("alarm"));
    }
    // An existing matching broadcast intent is replaced.
    this.alarmIntent = PendingIntent.getBroadcast(this, 0, checkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    this.legacyDevice = LockSettings.isLegacyDevice(this);
    this.notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
    try
    {
      // getMethod finds public methods, including inherited ones, so these resolve to
      // Service.startForeground(int, Notification) and stopForeground(boolean) where they exist.
      this.startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_TYPES);
      this.stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_TYPES);
      if (this.newNotify) {
        startForegroundSafe();
      }
    }
    catch (NoSuchMethodException e)
    {
      // With both handles null, the compat methods fall back to setForeground and the
      // NotificationManager.
      this.stopForegroundMethod = (this.startForegroundMethod = null);
      try
      {
        this.setForegroundMethod = getClass().getMethod("setForeground", BOOL_PARAM_TYPES);
        if (this.newNotify)
        {
          startForegroundSafe();
          return;
        }
      }
      catch (NoSuchMethodException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // One try block covers every step, so an exception in an early step skips the releases,
    // keyguard re-enable and restart that follow it.
    try
    {
      running = false;
      this.foregroundNotified = false;
      // Leaves the foreground state and removes the notification before the receiver and sound
      // resources are released.
      stopForegroundCompat(R.string.app_name);
      unregisterReceiver(this.screenReceiver);
      this.soundPool.release();
      if (this.mediaPlayer != null)
      {
        this.mediaPlayer.release();
        this.mediaPlayer = null;
      }
      if (this.widgetHost != null) {
        this.widgetHost.stopListening();
      }
      if (this.keyguardLock != null) {
        this.keyguardLock.reenableKeyguard();
      }
      // While locking is enabled the service restarts itself at once; otherwise the repeating
      // check alarm is canceled, if it was set up.
      if (LockSettings.isLockEnabled(this))
      {
        Intent restartIntent = new Intent();
        restartIntent.setClass(this, KeyguardService.class);
        startService(restartIntent);
      }
      else if (this.alarmManager != null)
      {
        this.alarmManager.cancel(this.alarmIntent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Invokes the method on this service and logs invocation or access errors instead of throwing
   * them.
   */
  private void invokeMethod(Method method, Object[] args)
  {
    try
    {
      method.invoke(this, args);
    }
    catch (InvocationTargetException e)
    {
      Log.w("ApiDemos", "Unable to invoke method", e);
    }
    catch (IllegalAccessException e)
    {
      Log.w("ApiDemos", "Unable to invoke method", e);
    }
  }
  
  private void showForegroundNotification()
  {
    // Rebuilds and posts the notification on every call, with no once-only guard, unlike
    // startForegroundSafe.
    startForegroundCompat(R.string.app_name, LockSettings.buildNotification(this));
  }
  
  private void startForegroundSafe()
  {
    // Does nothing while locking is disabled, leaving the flag false so a later call can still
    // post the notification.
    if ((!this.foregroundNotified) && (LockSettings.isLockEnabled(this)))
    {
      this.foregroundNotified = true;
      startForegroundCompat(R.string.app_name, LockSettings.buildNewNotification(this));
    }
  }
  
  // Uses startForeground when available, otherwise falls back to setForeground plus a plain notification.
  private void startForegroundCompat(int id, Notification notification)
  {
    if (this.startForegroundMethod != null)
    {
      // The notification id is always the app_name resource, whatever is passed as id, so
      // start and stop address the same notification.
      this.startForegroundArgs[0] = Integer.valueOf(R.string.app_name);
      this.startForegroundArgs[1] = notification;
      invokeMethod(this.startForegroundMethod, this.startForegroundArgs);
    }
    else
    {
      // setForeground(true) followed by notify under the app_name id, which stopForegroundCompat
      // cancels under the same id.
      this.setForegroundArgs[0] = Boolean.TRUE;
      invokeMethod(this.setForegroundMethod, this.setForegroundArgs);
      this.notificationManager.notify(R.string.app_name, notification);
    }
  }
  
  private void stopForegroundCompat(int id)
  {
    if (this.stopForegroundMethod != null)
    {
      // Passing true makes stopForeground remove the notification as well.
      this.stopForegroundArgs[0] = Boolean.TRUE;
      invokeMethod(this.stopForegroundMethod, this.stopForegroundArgs);
    }
    else
    {
      // Cancels the notification first, then clears the foreground state with
      // setForeground(false).
      this.notificationManager.cancel(R.string.app_name);
      this.setForegroundArgs[0] = Boolean.FALSE;
      invokeMethod(this.setForegroundMethod, this.setForegroundArgs);
    }
  }
  
  public static boolean isRunning()
  {
    return running;
  }
  
  public final void playRingtone(int sound)
  {
    // The previous player is released before it is replaced, so only one MediaPlayer is held;
    // playback begins separately through startPlayback. Callers pass 1 or more.
    if (this.mediaPlayer != null) {
      this.mediaPlayer.release();
    }
    // Values above 10 select the user-chosen ringtone URI, defaulting to the notification sound;
    // 1 to 10 index the bundled array, so 3 gives ringtoneResIds[2].
    if (sound > 10) {
      // MediaPlayer.create returns null when it cannot prepare the source; startPlayback then
      // throws, and its catch logs the error.
      this.mediaPlayer = MediaPlayer.create(this, Uri.parse(LockSettings.getString(this, "key_ring_uri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())));
    } else {
      this.mediaPlayer = MediaPlayer.create(this, LockScreenSettings.ringtoneResIds[(sound - 1)]);
    }
  }
  
  public final void startPlayback()
  {
    try
    {
      // Must follow playRingtone; a null player throws here, and the exception is caught and
      // logged.
      this.mediaPlayer.start();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void playSoundEffect(int effect)
  {
    try
    {
      // The effect is a key, 1 or 2, into soundIds; an unknown key unboxes null, and the resulting
      // exception is caught here. The sound plays at full volume, with no loop and at normal rate.
      this.soundPool.play(this.soundIds.get(effect), 1.0F, 1.0F, 0, 0, 1.0F);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void setWakeRequested(boolean requested)
  {
    this.wakeRequested = requested;
  }
  
  public final void lockScreen()
  {
    showLock(this);
  }
  
  public final void showLock(Context context)
  {
    // From API 23 on, show may throw when the overlay grant is missing; the system
    // overlay-permission screen for this package then opens in a new task instead.
    if (this.needsOverlayPermission) {
      try
      {
        this.lockWindow.show(context);
        return;
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
        return;
      }
    }
    this.lockWindow.show(context);
  }
  
  public final AppWidgetHost getWidgetHost()
  {
    if (this.widgetHost == null)
    {
      // Uses the same host id as createWidgetView; the host starts listening on first use and
      // stops in onDestroy.
      this.widgetHost = new AppWidgetHost(getApplicationContext(), 2048);
      this.widgetHost.startListening();
    }
    return this.widgetHost;
  }
  
  public final LockCallback getLockWindow()
  {
    return this.lockWindow;
  }
  
  public final AppWidgetHostView createWidgetView(int appWidgetId)
  {
    AppWidgetHostView hostView = null;
    // An id of 0 means no widget, and the method returns null.
    if (appWidgetId != 0) {
      try
      {
        if (this.widgetHost == null)
        {
          this.widgetHost = new AppWidgetHost(getApplicationContext(), 2048);
          this.widgetHost.startListening();
        }
        // The cached view is reused when the id matches; otherwise a new view is built from the
        // provider info. Missing info returns null and keeps the old cache.
        if ((this.widgetView != null) && (this.widgetId == appWidgetId))
        {
          hostView = this.widgetView;
        }
        else
        {
          AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
          if (providerInfo != null)
          {
            this.widgetView = this.widgetHost.createView(this, appWidgetId, providerInfo);
            this.widgetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.widgetId = appWidgetId;
            hostView = this.widgetView;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return hostView;
  }
  
  public final void clearWidget()
  {
    // Clearing the cache makes the next createWidgetView build a fresh view.
    this.widgetView = null;
    this.widgetId = 0;
  }
  
  private void registerScreenReceiver()
  {
    this.screenReceiver = new ScreenReceiver();
    IntentFilter filter = new IntentFilter();
    // Priority 1000 ranks this receiver high for ordered broadcasts.
    filter.setPriority(1000);
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    if (!this.useLegacyReceiver) {
      try
      {
        // hideActions is a comma-separated list of extra actions; the receiver later hides the
        // lock for any of them. They are registered only when the legacy receiver is off.
        for (String action : LockSettings.hideActions.split(",")) {
          filter.addAction(action);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    registerReceiver(this.screenReceiver, filter);
  }
  
  private void tryLock(boolean preview)
  {
    // Locking requires an idle call state and either locking enabled or a preview.
    if ((this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && ((LockSettings.isLockEnabled(this)) || (preview))) {
      showLock(this);
    }
  }
  
  private void showOrHideLock(boolean show)
  {
    if (this.legacyDevice) {
      // Legacy devices only toggle visibility instead of adding or removing the view.
      setLockVisibility(show ? View.VISIBLE : View.GONE);
    } else if (this.lockWindow != null) {
      if (show) {
        showLock(this);
      } else {
        this.lockWindow.hide();
      }
    }
  }
  
  public final void setLockVisibility(int visibility)
  {
    if (this.lockWindow != null) {
      this.lockWindow.setVisibility(visibility);
    }
  }
  
  public final void addAllowedApp(String packageName)
  {
    this.allowedApps.add(packageName);
  }
  
  public final void clearAllowedApps()
  {
    this.allowedApps.clear();
  }
  
  // Polls the foreground app until one outside the allowed list comes to the front.
  public final void startUnlockWatcher()
  {
    // Cleared before the thread starts so that the loop runs; anything that sets it true,
    // lockRunnable included, stops the loop.
    this.inBackground = false;
    new Thread()
    {
      public final void run()
      {
        try
        {
          // Waits one second before the first poll, then polls every 200 ms.
          sleep(1000L);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        while (!KeyguardService.this.inBackground)
        {
          try
          {
            sleep(200L);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          if (KeyguardService.this.allowedApps != null)
          {
            String foregroundPackage = getForegroundPackage();
            boolean notAllowed = true;
            // The scan stops at the first allowed package that matches the foreground one; with no
            // match, inBackground becomes true. Example: with allowedApps ["a.b"] and "c.d" in
            // front, nothing matches, so the lock is posted and the loop ends.
            Iterator<String> apps = KeyguardService.this.allowedApps.iterator();
            while (true)
            {
              if (apps.hasNext())
              {
                if (!apps.next().equals(foregroundPackage)) {
                  continue;
                }
                notAllowed = false;
              }
              if (!notAllowed) {
                break;
              }
              KeyguardService.this.inBackground = true;
              break;
            }
          }
          else
          {
            KeyguardService.this.inBackground = true;
          }
          if (KeyguardService.this.inBackground) {
            // View work is posted to the main handler, because this code runs on the watcher
            // thread.
            KeyguardService.this.handler.post(new Runnable()
            {
              public final void run()
              {
                showOrHideLock(true);
              }
            });
          }
        }
      }
    }.start();
  }
  
  /**
   * Returned from onBind so that locally bound clients can reach this service directly.
   */
  public final class LocalBinder
    extends Binder
  {
    public LocalBinder()
    {
      super();
    }
    
    private KeyguardService service = KeyguardService.this;
    
    public final KeyguardService getService()
    {
      return this.service;
    }
  }
  
  /**
   * Registered in onCreate and unregistered in onDestroy; every branch runs on the main thread and
   * shares handler and wake lock state with lockRunnable.
   */
  final class ScreenReceiver
    extends BroadcastReceiver
  {
    ScreenReceiver() {}
    
    private KeyguardService service = KeyguardService.this;
    
    public final void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (Intent.ACTION_SCREEN_ON.equals(action))
      {
        // A pending lock from a recent screen-off is canceled when the screen comes back on before
        // the delay ends.
        this.service.handler.removeCallbacks(KeyguardService.this.lockRunnable);
        try
        {
          if (!LockSettings.isLegacyDevice(service)) {
            if (this.service.wakeLock == null) {
              // It is released again in lockRunnable, or at SCREEN_OFF when no lock is posted.
              this.service.wakeLock = ((PowerManager)this.service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KEYGUARD_WAKE_LOCK_SNOW");
            }
            // The wake lock is acquired only when it is not already held, so a repeated SCREEN_ON
            // does not stack acquisitions.
            if ((this.service.wakeLock != null) && (!this.service.wakeLock.isHeld())) {
              this.service.wakeLock.acquire();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // The repeating check alarm is set only when locking is enabled and alarmManager was
        // obtained in onCreate.
        if ((LockSettings.isLockEnabled(context)) && (this.service.alarmManager != null)) {
          // The repeating check broadcast fires every checkInterval ms of wall clock time.
          this.service.alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), KeyguardService.this.checkInterval, this.service.alarmIntent);
        }
      }
      else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
      {
        // When a call ends after a wake request, the lock is shown once and the request is
        // cleared.
        if ((this.service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && (KeyguardService.this.wakeRequested))
        {
          KeyguardService.this.wakeRequested = false;
          this.service.showLock(this.service);
        }
      }
      else if (Intent.ACTION_SCREEN_OFF.equals(action))
      {
        // Example: a delay of 0 runs lockRunnable at once; a delay of 5000 with no call and
        // locking enabled runs it 5 s later unless SCREEN_ON cancels it; otherwise only the wake
        // lock is released.
        this.service.screenOffDelay = LockSettings.getLockDelay(context);
        if (this.service.screenOffDelay <= 0) {
          KeyguardService.this.lockRunnable.run();
        } else if ((this.service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && (LockSettings.isLockEnabled(context))) {
          this.service.handler.removeCallbacks(KeyguardService.this.lockRunnable);
          this.service.handler.postDelayed(KeyguardService.this.lockRunnable, this.service.screenOffDelay);
        } else if ((this.service.wakeLock != null) && (this.service.wakeLock.isHeld())) {
          this.service.wakeLock.release();
        }
      }
      else if (Intent.ACTION_USER_PRESENT.equals(action))
      {
        if (this.service.keyguardLock != null)
        {
          // On each USER_PRESENT the system keyguard is re-enabled and then disabled again, so the
          // pair always starts from the enabled state.
          this.service.keyguardLock.reenableKeyguard();
          this.service.keyguardLock.disableKeyguard();
        }
      }
      else if (LockSettings.hideActions.contains(action))
      {
        // contains is a substring test on the comma list. The branch acts only while the lock is
        // showing: it hides the lock, then after 500 ms starts the watcher on the main thread, so
        // switching to an app that is not allowed brings the lock back.
        if ((this.service.lockWindow == null) || (!this.service.lockWindow.isShowing())) {
          return;
        }
        this.service.showOrHideLock(false);
        KeyguardService.this.inBackground = false;
        new Thread()
        {
          public final void run()
          {
            try
            {
              sleep(500L);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            KeyguardService.this.handler.post(new Runnable()
            {
              public final void run()
              {
                startUnlockWatcher();
              }
            });
          }
        }.start();
      }
      else if (!this.service.inBackground)
      {
        // Any other registered action marks the service as in the background and starts the
        // watcher, which clears the flag again, so repeats are ignored until then.
        this.service.inBackground = true;
        this.service.handler.post(new Runnable()
        {
          public final void run()
          {
            startUnlockWatcher();
          }
        });
      }
    }
  }
  
  /**
   * Run directly on SCREEN_OFF when there is no delay, or posted with postDelayed; it always runs
   * on the main thread.
   */
  private Runnable lockRunnable = new Runnable()
  {
    public final void run()
    {
      // Setting this ends any running watcher loop.
      KeyguardService.this.inBackground = true;
      // Locks only when the screen is still off, or when no PowerManager is available, and stops
      // the check alarm because the lock is now up.
      if ((KeyguardService.this.powerManager == null) || ((KeyguardService.this.powerManager != null) && (!KeyguardService.this.powerManager.isScreenOn())))
      {
        tryLock(false);
        if (KeyguardService.this.alarmManager != null) {
          KeyguardService.this.alarmManager.cancel(KeyguardService.this.alarmIntent);
        }
      }
      try
      {
        // Releases the wake lock taken on SCREEN_ON whether or not the lock was shown.
        if ((KeyguardService.this.wakeLock != null) && (KeyguardService.this.wakeLock.isHeld())) {
          KeyguardService.this.wakeLock.release();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  };
}
