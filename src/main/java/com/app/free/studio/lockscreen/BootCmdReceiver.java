/*
 * Starts KeyguardService from broadcasts. After boot it starts the service with the lock extra,
 * but only when locking is enabled. For any other action it delivers, it starts the service with
 * the recheck extra whenever the service is not already running.
 */
package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCmdReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
    {
      if (LockSettings.isLockEnabled(context)) {
        startLockService(context, "extra_lock");
      }
      return;
    }
    // Other actions arrive here, such as the repeating check broadcast that KeyguardService aims
    // at this receiver; a running service is left alone.
    if (!KeyguardService.isRunning()) {
      startLockService(context, "extra_rechek_lock");
    }
  }
  
  private static void startLockService(Context context, String extra)
  {
    Intent intent = new Intent(context, KeyguardService.class);
    intent.putExtra(extra, true);
    // Set because the start comes from a receiver context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startService(intent);
  }
}
