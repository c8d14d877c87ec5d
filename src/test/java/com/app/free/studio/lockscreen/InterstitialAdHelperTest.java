/*
 * Checks InterstitialAdHelper's rules for loading, showing and reloading against the
 * InterstitialAd class, whose static hooks close the shown ad or make upcoming loads fail.
 * Outcomes are counted from the callback names the helper logs under the "ad" tag.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final InterstitialAdHelper helper = new InterstitialAdHelper();
    private int closed;

    private long logged(String msg) {
        // Logged messages carry a leading space before the callback name, so a space is prepended
        // before matching; the count is how often that callback fired.
        return ShadowLog.getLogsForTag("ad").stream().filter(item -> item.msg.equals(" " + msg)).count();
    }

    @Test
    public void loadsOnceWhilePending() {
        helper.loadAd(ctx, "unit");
        helper.loadAd(ctx, "unit");
        // The second loadAd makes no new request while one is already pending or loaded, so
        // onAdLoaded appears once.
        assertEquals(1, logged("onAdLoaded"));
        assertTrue(helper.isAdLoaded());
    }

    @Test
    public void showsLoadedAdOnceAndCloseListenerFiresOnce() {
        helper.setCloseListener(() -> closed++);
        helper.loadAd(ctx, "unit");
        helper.showAd();
        helper.showAd();
        assertEquals(1, logged("onAdOpened"));
        InterstitialAd.closeShownAd();
        helper.loadAd(ctx, "unit");
        helper.showAd();
        InterstitialAd.closeShownAd();
        // Two ads were closed, as the two onAdClosed entries show, but the close listener counted
        // only one close.
        assertEquals(1, closed);
        assertEquals(2, logged("onAdClosed"));
    }

    @Test
    public void loadsAgainOnlyAfterFailedLoad() {
        // The next load fails, so showAd opens nothing.
        InterstitialAd.failNextLoad(3);
        helper.loadAd(ctx, "unit");
        helper.showAd();
        assertEquals(0, logged("onAdOpened"));
        helper.reloadAdIfFailed(ctx, "unit");
        assertTrue(helper.isAdLoaded());
        helper.showAd();
        // After a successful load, reloadAdIfFailed requests nothing, so onAdLoaded and
        // onAdFailedToLoad each stay at one.
        helper.reloadAdIfFailed(ctx, "unit");
        assertEquals(1, logged("onAdLoaded"));
        assertEquals(1, logged("onAdFailedToLoad"));
    }
}
