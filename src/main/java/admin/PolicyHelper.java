package admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.green.guard.DeviceMangerBroadCast;

/**
 * Undoes what this app has set as device or profile owner.
 */
public class PolicyHelper {

    /** Clears every user restriction that this admin has set. */
    public static void clearRestrictions(Context context) {
        DevicePolicyManager dpm = DeviceAdminChecker.policyManager(context);
        if (isOwner(dpm, context)) {
            ComponentName admin = new ComponentName(context, DeviceMangerBroadCast.class);
            Bundle restrictions = dpm.getUserRestrictions(admin);
            for (String key : restrictions.keySet()) {
                dpm.clearUserRestriction(admin, key);
            }
        }
    }

    /** Clears the lock-task packages, the policy that KioskProxyActivity sets. */
    public static void clearPolicies(Context context) {
        DevicePolicyManager dpm = DeviceAdminChecker.policyManager(context);
        if (isOwner(dpm, context)) {
            dpm.setLockTaskPackages(new ComponentName(context, DeviceMangerBroadCast.class), new String[0]);
        }
    }

    private static boolean isOwner(DevicePolicyManager dpm, Context context) {
        return dpm.isDeviceOwnerApp(context.getPackageName()) || dpm.isProfileOwnerApp(context.getPackageName());
    }
}
