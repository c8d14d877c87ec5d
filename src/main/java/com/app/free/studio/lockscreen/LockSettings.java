package com.app.free.studio.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.view.LockManagerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Static settings over the app's default SharedPreferences, captured once by init, and the small
 * helpers that the lock screen shares.
 */
public class LockSettings
{
  /**
   * Alarm-clock alert broadcasts; while one runs the lock is hidden so the alarm can be answered.
   */
  public static final String hideActions = "com.android.deskclock.ALARM_ALERT,com.android.alarmclock.ALARM_ALERT,com.google.android.deskclock.ALARM_ALERT,com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT,com.htc.android.worldclock.ALARM_ALERT,com.sonyericsson.alarm.ALARM_ALERT,com.lge.clock.alarmclock.ALARM_ALERT,com.motorola.blur.alarmclock.ALARM_ALERT";
  /**
   * Text sizes in sp, picked by the index that a text-size key holds.
   */
  private static final int[] TEXT_SIZES = { 14, 16, 18, 20, 24, 28 };
  private static final String CHANNEL_ID = "lock_service";
  private static SharedPreferences preferences;
  private static Context appContext;
  
  public static void init(Context paramContext)
  {
    appContext = paramContext;
    preferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
  }
  
  public static SharedPreferences getPreferences(Context paramContext)
  {
    return preferences;
  }
  
  public static boolean getBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    return preferences.getBoolean(paramString, paramBoolean);
  }
  
  public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    preferences.edit().putBoolean(paramString, paramBoolean).commit();
  }
  
  public static int getInt(Context paramContext, String paramString, int paramInt)
  {
    return preferences.getInt(paramString, paramInt);
  }
  
  public static float getFloat(Context paramContext, String paramString, float paramFloat)
  {
    return preferences.getFloat(paramString, paramFloat);
  }
  
  public static String getString(Context paramContext, String paramString1, String paramString2)
  {
    return preferences.getString(paramString1, paramString2);
  }
  
  public static boolean isLockEnabled(Context paramContext)
  {
    return getBoolean(paramContext, "key_lock_enabled", true);
  }
  
  public static boolean isNotificationEnabled(Context paramContext)
  {
    return getBoolean(paramContext, "key_notification", true);
  }
  
  /**
   * Milliseconds between the screen going off (or the last touch) and the lock.
   */
  public static int getLockDelay(Context paramContext)
  {
    return getInt(paramContext, "key_lock_delay", 0);
  }
  
  /**
   * 0 none, 1 to 10 a bundled sound, above 10 the ringtone at key_ring_uri.
   */
  public static int getUnlockSound(Context paramContext)
  {
    return getInt(paramContext, "key_unlock_sound", 0);
  }
  
  /**
   * 0 none, 1 to 10 as in LockManagerView.playUnlockAnimation.
   */
  public static int getUnlockAnimation(Context paramContext)
  {
    return getInt(paramContext, "key_unlock_animation", 0);
  }
  
  /**
   * 0 and 2 put the password page after the lock page, 1 and 3 before it; 0 and 1 page
   * horizontally, 2 and 3 vertically.
   */
  public static int getPagerLayout(Context paramContext)
  {
    return getInt(paramContext, "key_pager_layout", 0);
  }
  
  /**
   * 0 none, 1 PIN, 2 pattern.
   */
  public static int getPasswordType(Context paramContext)
  {
    return getInt(paramContext, "key_password_type", 0);
  }
  
  public static int getLockType(Context paramContext)
  {
    return getPasswordType(paramContext);
  }
  
  public static boolean isVibrationEnabled(Context paramContext)
  {
    return getBoolean(paramContext, "key_vibrate", false);
  }
  
  public static boolean isVibrateEnabled(Context paramContext)
  {
    return isVibrationEnabled(paramContext);
  }
  
  public static boolean isLiveWallpaperMode(Context paramContext)
  {
    return getBoolean(paramContext, "key_live_wallpaper", false);
  }
  
  public static boolean isPhotoMode(Context paramContext)
  {
    return getBoolean(paramContext, "key_photo_mode", false);
  }
  
  public static String getWidgetProvider(Context paramContext)
  {
    return getString(paramContext, "key_widget_provider", "");
  }
  
  public static int getWidgetId(Context paramContext)
  {
    return getInt(paramContext, "key_widget_id", 0);
  }
  
  public static String getActivationCode(Context paramContext)
  {
    return getString(paramContext, "key_activation_code", "");
  }
  
  public static String getSavedRealTime(Context paramContext)
  {
    return getString(paramContext, "key_real_time", "");
  }
  
  /**
   * Whether the camera button asks for the password first.
   */
  public static boolean isSecureMode()
  {
    return preferences.getBoolean("key_cam_security", true);
  }
  
  /**
   * On API 18 and up the notification listener is used once the user has enabled it; otherwise
   * the accessibility NotificationService.
   */
  public static boolean useNotificationListener()
  {
    if (Build.VERSION.SDK_INT < 18) {
      return false;
    }
    String str = Settings.Secure.getString(appContext.getContentResolver(), "enabled_notification_listeners");
    return (str != null) && (str.contains(appContext.getPackageName()));
  }
  
  /**
   * Below Android 3.0 the screen receiver takes the screen and phone actions only.
   */
  public static boolean isLegacyReceiver()
  {
    return Build.VERSION.SDK_INT < 11;
  }
  
  /**
   * Below Android 4.0 the lock window is kept and only shown or hidden.
   */
  public static boolean isLegacyDevice(Context paramContext)
  {
    return Build.VERSION.SDK_INT < 14;
  }
  
  public static boolean isBlurSupported()
  {
    return Build.VERSION.SDK_INT >= 17;
  }
  
  /**
   * Keypad letters are the English phone letters.
   */
  public static boolean isLetterSupported(Context paramContext)
  {
    return "en".equals(paramContext.getResources().getConfiguration().locale.getLanguage());
  }
  
  /**
   * The lock window is added with these flags: the system wallpaper shows behind it.
   */
  public static void setupLiveWallpaper(LockManagerView paramLockManagerView)
  {
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    localLayoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
    paramLockManagerView.setLayoutParams(localLayoutParams);
  }
  
  public static int getLockTextRes(Context paramContext)
  {
    return R.string.slide_to_unlock;
  }
  
  public static void applyTextSize(Context paramContext, TextView paramTextView, String paramString, int paramInt)
  {
    paramTextView.setTextSize(2, TEXT_SIZES[getInt(paramContext, paramString, paramInt)]);
  }
  
  public static boolean isWifiConnected(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getNetworkInfo(1);
    return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
  }
  
  public static int getScreenWidth(Context paramContext)
  {
    return getDisplayMetrics(paramContext).widthPixels;
  }
  
  public static int getScreenHeight(Context paramContext)
  {
    return getDisplayMetrics(paramContext).heightPixels;
  }
  
  private static DisplayMetrics getDisplayMetrics(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
    return localDisplayMetrics;
  }
  
  /**
   * The largest power of two that keeps both sides of the decoded image at least the requested
   * size.
   */
  public static int calculateInSampleSize(BitmapFactory.Options paramOptions, int paramInt1, int paramInt2)
  {
    int i = 1;
    while ((paramOptions.outWidth / (i * 2) >= paramInt1) && (paramOptions.outHeight / (i * 2) >= paramInt2)) {
      i *= 2;
    }
    return i;
  }
  
  public static Bitmap scaleBitmap(Bitmap paramBitmap, int paramInt1, int paramInt2)
  {
    return Bitmap.createScaledBitmap(paramBitmap, paramInt1, paramInt2, true);
  }
  
  /**
   * Scales to the given width, keeping the aspect ratio.
   */
  public static Bitmap resizeBitmap(Bitmap paramBitmap, int paramInt)
  {
    return Bitmap.createScaledBitmap(paramBitmap, paramInt, paramInt * paramBitmap.getHeight() / paramBitmap.getWidth(), true);
  }
  
  /**
   * A box blur, run horizontally and then vertically, over a copy of the bitmap.
   */
  public static Bitmap blurBitmap(Bitmap paramBitmap, Context paramContext)
  {
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    int[] arrayOfInt = new int[i * j];
    paramBitmap.getPixels(arrayOfInt, 0, i, 0, 0, i, j);
    arrayOfInt = boxBlur(boxBlur(arrayOfInt, j, i, 1, i), i, j, i, 1);
    return Bitmap.createBitmap(arrayOfInt, i, j, Bitmap.Config.ARGB_8888);
  }
  
  // Averages each pixel with its neighbours up to 8 steps away along its line: lines of length
  // pixels, step apart, whose starts are stride apart.
  private static int[] boxBlur(int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int[] arrayOfInt = new int[paramArrayOfInt.length];
    for (int i = 0; i < paramInt1; i++) {
      for (int j = 0; j < paramInt2; j++)
      {
        int[] arrayOfSum = new int[4];
        int k = 0;
        for (int m = Math.max(0, j - 8); m <= Math.min(paramInt2 - 1, j + 8); m++)
        {
          int n = paramArrayOfInt[(i * paramInt4 + m * paramInt3)];
          for (int i1 = 0; i1 < 4; i1++) {
            arrayOfSum[i1] += (n >>> i1 * 8 & 0xFF);
          }
          k++;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < 4; i3++) {
          i2 |= arrayOfSum[i3] / k << i3 * 8;
        }
        arrayOfInt[(i * paramInt4 + j * paramInt3)] = i2;
      }
    }
    return arrayOfInt;
  }
  
  /**
   * Decodes an image from the app's assets.
   */
  public static Bitmap loadBitmap(Context paramContext, String paramString)
    throws IOException
  {
    InputStream localInputStream = paramContext.getAssets().open(paramString);
    Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
    localInputStream.close();
    return localBitmap;
  }
  
  /**
   * The digits 0 to count-1 as strings, shuffled.
   */
  public static String[] generateDigits(int paramInt)
  {
    ArrayList<String> localArrayList = new ArrayList();
    for (int i = 0; i < paramInt; i++) {
      localArrayList.add(String.valueOf(i));
    }
    Collections.shuffle(localArrayList);
    return (String[])localArrayList.toArray(new String[paramInt]);
  }
  
  /**
   * Home-screen cells {columns, rows} that the widget's minimum size takes: (dp + 30) / 70.
   */
  public static int[] getWidgetCells(Context paramContext, AppWidgetProviderInfo paramAppWidgetProviderInfo)
  {
    float f = paramContext.getResources().getDisplayMetrics().density;
    return new int[] { (int)((paramAppWidgetProviderInfo.minWidth / f + 30.0F) / 70.0F), (int)((paramAppWidgetProviderInfo.minHeight / f + 30.0F) / 70.0F) };
  }
  
  /**
   * The foreground notification; tapping it previews the lock.
   */
  public static Notification buildNotification(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, KeyguardService.class);
    localIntent.putExtra("extra_preview", true);
    PendingIntent localPendingIntent = PendingIntent.getService(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification.Builder localBuilder;
    if (Build.VERSION.SDK_INT >= 26)
    {
      NotificationChannel localNotificationChannel = new NotificationChannel(CHANNEL_ID, paramContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
      ((NotificationManager)paramContext.getSystemService("notification")).createNotificationChannel(localNotificationChannel);
      localBuilder = new Notification.Builder(paramContext, CHANNEL_ID);
    }
    else
    {
      localBuilder = new Notification.Builder(paramContext);
    }
    return localBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(paramContext.getString(R.string.app_name)).setContentIntent(localPendingIntent).setOngoing(true).build();
  }
  
  /**
   * The same notification, for the new-style path that posts it once per service life.
   */
  public static Notification buildNewNotification(Context paramContext)
  {
    return buildNotification(paramContext);
  }
}
