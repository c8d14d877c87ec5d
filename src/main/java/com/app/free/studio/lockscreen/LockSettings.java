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
import android.util.TypedValue;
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
  
  /**
   * Must run before any other call here. The preference getters read the preferences captured
   * here, not their own Context argument, and useNotificationListener reads appContext.
   */
  public static void init(Context context)
  {
    appContext = context;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  public static SharedPreferences getPreferences(Context context)
  {
    return preferences;
  }
  
  public static boolean getBoolean(Context context, String key, boolean defValue)
  {
    return preferences.getBoolean(key, defValue);
  }
  
  public static void putBoolean(Context context, String key, boolean value)
  {
    // commit blocks until the value is written to storage, and only then returns.
    preferences.edit().putBoolean(key, value).commit();
  }
  
  public static int getInt(Context context, String key, int defValue)
  {
    return preferences.getInt(key, defValue);
  }
  
  public static float getFloat(Context context, String key, float defValue)
  {
    return preferences.getFloat(key, defValue);
  }
  
  public static String getString(Context context, String key, String defValue)
  {
    return preferences.getString(key, defValue);
  }
  
  public static boolean isLockEnabled(Context context)
  {
    return getBoolean(context, "key_lock_enabled", true);
  }
  
  public static boolean isNotificationEnabled(Context context)
  {
    return getBoolean(context, "key_notification", true);
  }
  
  /**
   * Milliseconds between the screen going off (or the last touch) and the lock.
   */
  public static int getLockDelay(Context context)
  {
    return getInt(context, "key_lock_delay", 0);
  }
  
  /**
   * 0 none, 1 to 10 a bundled sound, above 10 the ringtone at key_ring_uri.
   */
  public static int getUnlockSound(Context context)
  {
    return getInt(context, "key_unlock_sound", 0);
  }
  
  /**
   * 0 none, 1 to 10 as in LockManagerView.playUnlockAnimation.
   */
  public static int getUnlockAnimation(Context context)
  {
    return getInt(context, "key_unlock_animation", 0);
  }
  
  /**
   * 0 and 2 put the password page after the lock page, 1 and 3 before it; 0 and 1 page
   * horizontally, 2 and 3 vertically.
   */
  public static int getPagerLayout(Context context)
  {
    return getInt(context, "key_pager_layout", 0);
  }
  
  /**
   * 0 none, 1 PIN, 2 pattern.
   */
  public static int getPasswordType(Context context)
  {
    return getInt(context, "key_password_type", 0);
  }
  
  public static int getLockType(Context context)
  {
    return getPasswordType(context);
  }
  
  public static boolean isVibrationEnabled(Context context)
  {
    return getBoolean(context, "key_vibrate", false);
  }
  
  public static boolean isVibrateEnabled(Context context)
  {
    return isVibrationEnabled(context);
  }
  
  public static boolean isLiveWallpaperMode(Context context)
  {
    return getBoolean(context, "key_live_wallpaper", false);
  }
  
  public static boolean isPhotoMode(Context context)
  {
    return getBoolean(context, "key_photo_mode", false);
  }
  
  public static String getWidgetProvider(Context context)
  {
    return getString(context, "key_widget_provider", "");
  }
  
  public static int getWidgetId(Context context)
  {
    return getInt(context, "key_widget_id", 0);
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
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return false;
    }
    // The setting lists the enabled listener components. contains matches this package's name
    // anywhere in that list.
    String listeners = Settings.Secure.getString(appContext.getContentResolver(), "enabled_notification_listeners");
    // The setting is null until any listener has been enabled.
    return (listeners != null) && (listeners.contains(appContext.getPackageName()));
  }
  
  /**
   * Below Android 3.0 the screen receiver takes the screen and phone actions only.
   */
  public static boolean isLegacyReceiver()
  {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
  }
  
  /**
   * Below Android 4.0 the lock window is kept and only shown or hidden.
   */
  public static boolean isLegacyDevice(Context context)
  {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }
  
  public static boolean isBlurSupported()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }
  
  /**
   * Keypad letters are the English phone letters.
   */
  public static boolean isLetterSupported(Context context)
  {
    // getLanguage gives the bare lowercase code, so every English region matches, such as en_US
    // and en_GB.
    return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
  }
  
  /**
   * The lock window is added with these flags: the system wallpaper shows behind it.
   */
  public static void setupLiveWallpaper(LockManagerView view)
  {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // This replaces every other flag of the fresh params rather than adding to them.
    params.flags = WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
    view.setLayoutParams(params);
  }
  
  public static int getLockTextRes(Context context)
  {
    return R.string.slide_to_unlock;
  }
  
  public static void applyTextSize(Context context, TextView textView, String key, int defIndex)
  {
    // The key holds an index into TEXT_SIZES, not a size. For example, index 2 gives 18sp.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[getInt(context, key, defIndex)]);
  }
  
  public static boolean isWifiConnected(Context context)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return (networkInfo != null) && (networkInfo.isConnected());
  }
  
  public static int getScreenWidth(Context context)
  {
    return getDisplayMetrics(context).widthPixels;
  }
  
  public static int getScreenHeight(Context context)
  {
    return getDisplayMetrics(context).heightPixels;
  }
  
  private static DisplayMetrics getDisplayMetrics(Context context)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }
  
  /**
   * The largest power of two that keeps both sides of the decoded image at least the requested
   * size.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    // Example: a 4000x3000 image asked for 1000x700 goes 1, 2, 4 and stops before 8 (500 < 1000),
    // so it decodes at 1000x750.
    int inSampleSize = 1;
    while ((options.outWidth / (inSampleSize * 2) >= reqWidth) && (options.outHeight / (inSampleSize * 2) >= reqHeight)) {
      inSampleSize *= 2;
    }
    return inSampleSize;
  }
  
  public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
  {
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }
  
  /**
   * Scales to the given width, keeping the aspect ratio.
   */
  public static Bitmap resizeBitmap(Bitmap bitmap, int width)
  {
    // The height is multiplied before it is divided so the integer result keeps precision. For
    // example, width 720 from 1080x1920 gives 720 * 1920 / 1080 = 1280.
    return Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), true);
  }
  
  /**
   * A box blur, run horizontally and then vertically, over a copy of the bitmap.
   */
  public static Bitmap blurBitmap(Bitmap bitmap, Context context)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    // Stride width packs rows end to end, so pixel (x, y) sits at y * width + x.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    // The inner pass runs along rows: height lines of width pixels, step 1, stride width. The
    // outer pass runs down columns: width lines of height pixels, step width, stride 1.
    pixels = boxBlur(boxBlur(pixels, height, width, 1, width), width, height, width, 1);
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
  
  // Averages each pixel with its neighbours up to 8 steps away along its line: lines of length
  // pixels, step apart, whose starts are stride apart.
  private static int[] boxBlur(int[] pixels, int lines, int length, int step, int stride)
  {
    // Results go to a new array, so every average reads only the input of this pass.
    int[] blurred = new int[pixels.length];
    for (int line = 0; line < lines; line++) {
      for (int pos = 0; pos < length; pos++)
      {
        int[] sums = new int[4];
        int count = 0;
        // The window is up to 17 pixels and is clipped at the ends. A pixel at either end averages
        // 9 pixels. count is at least 1 because pos itself is always included.
        for (int near = Math.max(0, pos - 8); near <= Math.min(length - 1, pos + 8); near++)
        {
          int pixel = pixels[(line * stride + near * step)];
          for (int channel = 0; channel < 4; channel++) {
            // Each byte of the ARGB int is summed apart: blue, green, red, then alpha. 17 * 255
            // fits easily in an int.
            sums[channel] += (pixel >>> channel * 8 & 0xFF);
          }
          count++;
        }
        int average = 0;
        for (int channel = 0; channel < 4; channel++) {
          // Each average is at most 255, so shifting it back never spills into the next byte.
          average |= sums[channel] / count << channel * 8;
        }
        blurred[(line * stride + pos * step)] = average;
      }
    }
    return blurred;
  }
  
  /**
   * Decodes an image from the app's assets.
   */
  public static Bitmap loadBitmap(Context context, String fileName)
    throws IOException
  {
    // decodeStream returns null for data it cannot decode.
    InputStream input = context.getAssets().open(fileName);
    Bitmap bitmap = BitmapFactory.decodeStream(input);
    input.close();
    return bitmap;
  }
  
  /**
   * The digits 0 to count-1 as strings, shuffled.
   */
  public static String[] generateDigits(int count)
  {
    ArrayList<String> digits = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      digits.add(String.valueOf(i));
    }
    // Each call gives a new order. A count of 0 gives an empty array.
    Collections.shuffle(digits);
    return digits.toArray(new String[count]);
  }
  
  /**
   * Home-screen cells {columns, rows} that the widget's minimum size takes: (dp + 30) / 70.
   */
  public static int[] getWidgetCells(Context context, AppWidgetProviderInfo info)
  {
    float density = context.getResources().getDisplayMetrics().density;
    // minWidth and minHeight are in pixels, so they are turned into dp first. For example, 500px
    // at density 2 is 250dp, and (250 + 30) / 70 truncates to 4 cells.
    return new int[] { (int)((info.minWidth / density + 30.0F) / 70.0F), (int)((info.minHeight / density + 30.0F) / 70.0F) };
  }
  
  /**
   * The foreground notification; tapping it previews the lock.
   */
  public static Notification buildNotification(Context context)
  {
    Intent intent = new Intent(context, KeyguardService.class);
    intent.putExtra("extra_preview", true);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every build and
    // refreshes its extras.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // Creating a channel that already exists changes only its name and description, so this can
      // run on every build.
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
      ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
      builder = new Notification.Builder(context, CHANNEL_ID);
    }
    else
    {
      builder = new Notification.Builder(context);
    }
    // Ongoing, so the user cannot swipe it away.
    return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name)).setContentIntent(pendingIntent).setOngoing(true).build();
  }
  
  /**
   * The same notification, for the new-style path that posts it once per service life.
   */
  public static Notification buildNewNotification(Context context)
  {
    return buildNotification(context);
  }
}
