package com.green.guard;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin, whose component the device policy calls name.
 */
public class DeviceMangerBroadCast extends DeviceAdminReceiver {
}
