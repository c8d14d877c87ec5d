/*
 * Holds at most one interstitial ad object at a time. loadAd creates and requests an ad only when
 * none is held, the listener clears it on failure or close, and showAd drops it once shown. A
 * failed load sets a flag that lets reloadAdIfFailed start a fresh load. A one-shot close listener
 * runs and is cleared when a shown ad closes. The anonymous listener and the helper methods share
 * the same instance fields.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper
{
  protected InterstitialAd interstitialAd;
  private boolean loadFailed = false;
  private boolean logEnabled = true;
  private AdClosedListener closeListener;
  
  public final void setCloseListener(AdClosedListener listener)
  {
    closeListener = listener;
  }
  
  public final void loadAd(Context context, String adUnitId)
  {
    // A call made while an ad is loading or loaded does nothing, so repeated calls never stack
    // requests.
    if (interstitialAd == null)
    {
      loadFailed = false;
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(adUnitId);
      AdRequest adRequest = new AdRequest.Builder().addTestDevice("97144C79A3033550AD2B84304CFA8400").addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
      interstitialAd.setAdListener(new AdListener()
      {
        public final void onAdLoaded()
        {
          if (logEnabled) {
            Log.i("ad", " onAdLoaded");
          }
        }
        
        public final void onAdFailedToLoad(int errorCode)
        {
          super.onAdFailedToLoad(errorCode);
          if (logEnabled) {
            Log.i("ad", " onAdFailedToLoad");
          }
          // Dropping the reference lets the next loadAd build a new ad object instead of being
          // skipped by the null check.
          interstitialAd = null;
          // loadFailed is set to true here, on failure only, so reloadAdIfFailed retries only after a
          // failed load.
          loadFailed = true;
        }
        
        public final void onAdClosed()
        {
          if (closeListener != null)
          {
            closeListener.onClosed();
            // The listener fires once; a later ad needs setCloseListener again before it closes.
            closeListener = null;
          }
          if (logEnabled) {
            Log.i("ad", " onAdClosed");
          }
          super.onAdClosed();
          interstitialAd = null;
        }
        
        public final void onAdOpened()
        {
          if (logEnabled) {
            Log.i("ad", " onAdOpened");
          }
          super.onAdOpened();
        }
        
        public final void onAdLeftApplication()
        {
          super.onAdLeftApplication();
        }
      });
      interstitialAd.loadAd(adRequest);
    }
  }
  
  public final void reloadAdIfFailed(Context context, String adUnitId)
  {
    if (loadFailed) {
      loadAd(context, adUnitId);
    }
  }
  
  public final void showAd()
  {
    try
    {
      if ((interstitialAd != null) && (interstitialAd.isLoaded()))
      {
        interstitialAd.show();
        // The reference is dropped right after show, so isAdLoaded reports false and the next
        // loadAd builds a new object; the close callback still arrives through the listener set
        // earlier.
        interstitialAd = null;
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      interstitialAd = null;
    }
  }
  
  public final boolean isAdLoaded()
  {
    // True only when an ad object is held and has finished loading; a failed or shown ad gives
    // false.
    return (interstitialAd != null) && (interstitialAd.isLoaded());
  }
  
  public static abstract interface AdClosedListener
  {
    public abstract void onClosed();
  }
}
