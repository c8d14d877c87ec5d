/*
 * Unit-checks static helpers in LockSettings: digit shuffling, picking a bitmap sample size, a box
 * blur, sizing widgets in cells, and settings that share one preference key. Each test calls a
 * helper directly with built inputs and compares the exact result.
 */
package com.app.free.studio.lockscreen;

import static com.app.free.studio.LockFixture.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void generateDigitsShufflesAllTenDigits() {
        String[] ordered = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        boolean moved = false;
        // Every round must sort back to 0 through 9, proving a permutation of all ten digits, and
        // at least one of the five rounds must be out of order.
        for (int i = 0; i < 5; i++) {
            String[] digits = LockSettings.generateDigits(10);
            moved |= !Arrays.equals(ordered, digits);
            Arrays.sort(digits);
            assertArrayEquals(ordered, digits);
        }
        assertTrue(moved);
    }

    @Test
    public void inSampleSizeKeepsBothSidesAtLeastRequested() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000x3000: a sample size of 4 gives 1000x750, both at least 1000x700; with a height
        // of 751 that 750 falls short, so the result is 2; with a width of 4000 it is 1.
        assertEquals(4, LockSettings.calculateInSampleSize(options, 1000, 700));
        assertEquals(2, LockSettings.calculateInSampleSize(options, 1000, 751));
        assertEquals(1, LockSettings.calculateInSampleSize(options, 4000, 100));
    }

    @Test
    public void blurAveragesEightPixelsEachWayAlongBothAxes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        int[] white = new int[400];
        Arrays.fill(white, Color.WHITE);
        // Fills the top-left 20x20 quadrant with white and leaves the rest black.
        bitmap.setPixels(white, 0, 20, 0, 0, 20, 20);
        Bitmap blurred = LockSettings.blurBitmap(bitmap, app);
        assertEquals(Color.WHITE, blurred.getPixel(5, 5));
        assertEquals(Color.BLACK, blurred.getPixel(30, 30));
        // At x 19 the horizontal window spans x 11 to 27, 17 pixels of which 9 are white, so 255 *
        // 9 / 17 = 135; every pixel in that column above row 20 holds the same value, so the
        // vertical pass keeps 135.
        assertEquals(Color.rgb(135, 135, 135), blurred.getPixel(19, 5));
        assertEquals(Color.rgb(135, 135, 135), blurred.getPixel(5, 19));
        assertEquals(40, blurred.getHeight());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void widgetCellsComeFromMinimumSizeInDp() {
        // xhdpi gives a density of 2, so the minimum sizes are stored in px and the helper has to
        // turn them back into dp.
        float density = app.getResources().getDisplayMetrics().density;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.minWidth = (int) (260 * density);
        info.minHeight = (int) (50 * density);
        // 260 by 50 dp comes to 4 by 1 cells, and 190 by 120 dp to 3 by 2.
        assertArrayEquals(new int[] {4, 1}, LockSettings.getWidgetCells(app, info));
        info.minWidth = (int) (190 * density);
        info.minHeight = (int) (120 * density);
        assertArrayEquals(new int[] {3, 2}, LockSettings.getWidgetCells(app, info));
    }

    @Test
    public void pairedSettingsReadOneKey() {
        // key_password_type feeds both getPasswordType and getLockType, and key_vibrate feeds both
        // vibration getters.
        prefs().edit().putInt("key_password_type", 2).putBoolean("key_vibrate", true).commit();
        assertEquals(2, LockSettings.getPasswordType(app));
        assertEquals(2, LockSettings.getLockType(app));
        assertTrue(LockSettings.isVibrationEnabled(app) && LockSettings.isVibrateEnabled(app));
    }
}
