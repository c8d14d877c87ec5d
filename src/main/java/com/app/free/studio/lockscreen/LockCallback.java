package com.app.free.studio.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.view.LockManagerView;

/**
 * The lock window: a full-screen overlay above the keyguard holding the LockManagerView. Show adds
 * it (or makes it visible again), hide and dismiss remove it.
 */
public class LockCallback
{
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private LockManagerView lockView;
  
  public LockCallback(KeyguardService service)
  {
    this.windowManager = ((WindowManager)service.getSystemService(Context.WINDOW_SERVICE));
  }
  
  /**
   * On API 23 and up without the overlay permission this throws the SecurityException that
   * KeyguardService.showLock turns into the permission screen.
   */
  public void show(Context context)
  {
    // A second show only makes the window visible again; the window and its params are kept.
    if (this.lockView != null)
    {
      this.lockView.setVisibility(View.VISIBLE);
      return;
    }
    // Throws before anything is inflated or added.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(context))) {
      throw new SecurityException("No permission to draw over other apps");
    }
    this.lockView = ((LockManagerView)LayoutInflater.from(context).inflate(R.layout.lock_manager, null));
    this.lockView.setLockCallback(this);
    // From API 26 apps can only add overlays of TYPE_APPLICATION_OVERLAY; older releases take the
    // system error type.
    int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    // Full screen over the keyguard, laid out over the whole screen, translucent so the wallpaper
    // shows.
    this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
    // LockSettings.setupLiveWallpaper leaves window flags of its own on the inflated view.
    if ((this.lockView.getLayoutParams() instanceof WindowManager.LayoutParams)) {
      // OR keeps both sets of flags.
      this.layoutParams.flags |= ((WindowManager.LayoutParams)this.lockView.getLayoutParams()).flags;
    }
    this.windowManager.addView(this.lockView, this.layoutParams);
  }
  
  public void hide()
  {
    if (this.lockView != null)
    {
      // Cleared so the next show inflates and adds a new window.
      this.windowManager.removeView(this.lockView);
      this.lockView = null;
    }
  }
  
  /**
   * The unlock: the window goes until the next lock.
   */
  public void dismiss()
  {
    hide();
  }
  
  public boolean isShowing()
  {
    // A window that is there but hidden counts as not showing.
    return (this.lockView != null) && (this.lockView.getVisibility() == View.VISIBLE);
  }
  
  public void setVisibility(int visibility)
  {
    if (this.lockView != null) {
      this.lockView.setVisibility(visibility);
    }
  }
  
  /**
   * Hides the lock while the camera is in front; the service's watcher shows it again.
   */
  public void setLockVisibility(int visibility)
  {
    setVisibility(visibility);
  }
  
  /**
   * Lets touches through to what is behind while the unlock animation moves the lock away.
   */
  public void prepareUnlock()
  {
    if (this.lockView != null)
    {
      // The flag stays on these params until the view is removed; the next show makes new params.
      this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
      this.windowManager.updateViewLayout(this.lockView, this.layoutParams);
    }
  }
  
  public View getLockView()
  {
    return this.lockView;
  }
}
