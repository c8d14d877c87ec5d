package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCmdReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Boot only starts the service when the lock is enabled; every other broadcast restarts it if
    // it is not running.
    if ("android.intent.action.BOOT_COMPLETED".equals(paramIntent.getAction()))
    {
      if (LockSettings.isLockEnabled(paramContext)) {
        startLockService(paramContext, "extra_lock");
      }
      return;
    }
    if (!KeyguardService.isRunning()) {
      startLockService(paramContext, "extra_rechek_lock");
    }
  }
  
  /**
   * The extra's value is ignored; KeyguardService only checks whether the key is present.
   */
  private static void startLockService(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(paramContext, KeyguardService.class);
    localIntent.putExtra(paramString, true);
    // 268435456 is FLAG_ACTIVITY_NEW_TASK, set because the start comes from a receiver context.
    localIntent.setFlags(268435456);
    paramContext.startService(localIntent);
  }
}
