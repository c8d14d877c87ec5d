/*
 * Contract for a lock interaction component: it is attached to a LockManagerView, fed touch
 * events, switched active, restyled, reset and released.
 */
package com.app.free.studio.lockscreen;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

public abstract interface LockEventListener
{
  public abstract void setActive(boolean active);
  
  public abstract void reset();
  
  public abstract void setStyle(int style);
  
  public abstract void attachView(LockManagerView view);
  
  public abstract void handleTouch(MotionEvent event);
  
  public abstract void release();
}
