package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (force-lock) that lets the lock view turn the screen off with lockNow.
 */
public class DevicePolicy
  extends DeviceAdminReceiver
{}
