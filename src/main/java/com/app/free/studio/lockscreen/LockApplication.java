/*
 * Initializes LockSettings at process start, then loads the AsyncTask class, ignoring any error.
 */
package com.app.free.studio.lockscreen;

import android.app.Application;

public class LockApplication extends Application
{
  public void onCreate()
  {
    super.onCreate();
    LockSettings.init(this);
    try
    {
      Class.forName("android.os.AsyncTask");
      return;
    }
    catch (Throwable ignored) {}
  }
}
