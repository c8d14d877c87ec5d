/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (not served
 * here). No ad service is here: loadAd answers at once through the AdListener, loaded unless
 * failNextLoad asked for a failure; show() opens the loaded ad, and closeShownAd() is the user
 * closing the ad on screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** Error code for the next load to fail with, or -1 when it loads. */
    private static int nextLoadError = -1;
    /** The ad on screen, until it is closed. */
    private static InterstitialAd shownAd;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Makes the next loadAd fail with the given error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** Closes the ad on screen, if any, and tells its listener. */
    public static void closeShownAd() {
        InterstitialAd ad = shownAd;
        if (ad != null) {
            shownAd = null;
            ad.adListener.onAdClosed();
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** As in the SDK, the ad unit id must be set first. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
        // With no listener set, this throws NullPointerException; the SDK itself loads an ad
        // without any listener.
        if (nextLoadError >= 0) {
            int errorCode = nextLoadError;
            nextLoadError = -1;
            adListener.onAdFailedToLoad(errorCode);
        } else {
            loaded = true;
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens the loaded ad; an ad is shown only once. */
    public void show() {
        loaded = false;
        shownAd = this;
        adListener.onAdOpened();
    }
}
