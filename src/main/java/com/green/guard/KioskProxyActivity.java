/*
 * Launches the app named by the "pkg" intent extra and, when this app is device or profile owner,
 * starts it in lock task mode. It first widens the lock task allowlist to this app, the target and
 * one fixed package. It then checks that the target is installed, fetches its launcher intent and
 * starts it in a new task. If there is no launcher intent or any step throws, the allowlist
 * shrinks back to this app alone. The activity finishes in every path.
 */
package com.green.guard;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import events.DebugSwitches;

public class KioskProxyActivity extends Activity {

    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pkgString = getIntent().getStringExtra("pkg");
        System.out.println("KioskProxyActivity onCreate pkgString=" + pkgString);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin component passed to every setLockTaskPackages call below.
        adminComponent = new ComponentName(this, DeviceMangerBroadCast.class);
        if(devicePolicyManager.isDeviceOwnerApp(getPackageName()) || devicePolicyManager.isProfileOwnerApp(getPackageName())) {
            devicePolicyManager.setLockTaskPackages(adminComponent, new String[]{getPackageName(), pkgString, "com.miui.securitycenter"});
        }

        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLockTaskEnabled(true);

            PackageManager manager = getPackageManager();
            // A missing package makes this throw NameNotFoundException, which lands in the catch
            // block; the returned info itself is not used.
            manager.getPackageInfo(pkgString, PackageManager.GET_ACTIVITIES);

            Intent launchIntent = manager.getLaunchIntentForPackage(pkgString);
            if(launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Lock task options are passed only when this app is owner; otherwise the target
                // starts as an ordinary task.
                if(devicePolicyManager.isDeviceOwnerApp(getPackageName()) || devicePolicyManager.isProfileOwnerApp(getPackageName())) {
                    startActivity(launchIntent, options.toBundle());
                } else {
                    startActivity(launchIntent);
                }
                finish();
            } else {
                if(devicePolicyManager.isDeviceOwnerApp(getPackageName()) || devicePolicyManager.isProfileOwnerApp(getPackageName())) {
                    devicePolicyManager.setLockTaskPackages(adminComponent, new String[]{getPackageName()});
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(devicePolicyManager.isDeviceOwnerApp(getPackageName()) || devicePolicyManager.isProfileOwnerApp(getPackageName())) {
                devicePolicyManager.setLockTaskPackages(adminComponent, new String[]{getPackageName()});
            }
            finish();
            // A failure is reported as event 96 with the package name, only when the debug switch
            // is on and the service has a listener.
            if(DebugSwitches.eventsEnabled.get()) {
                if (ListeningService.eventListener != null) {
                    ListeningService.eventListener.sendEvent(96, pkgString);
                }
            }
        }
    }
}
