/*
 * Launches the app named by the "pkg" intent extra in a new task, then finishes in every path.
 * When the device policy service reports that package as permitted for lock task, the launch
 * carries lock task options; otherwise it starts normally. A missing package makes getPackageInfo
 * throw, and the exception is only printed. The lock task allowlist is never changed here.
 */
package com.green.guard;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class OpenProxyActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pkgString = getIntent().getStringExtra("pkg");
        System.out.println("OpenProxyActivity onCreate pkgString=" + pkgString);

        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLockTaskEnabled(true);

            PackageManager manager = getPackageManager();
            manager.getPackageInfo(pkgString, PackageManager.GET_ACTIVITIES);

            Intent launchIntent = manager.getLaunchIntentForPackage(pkgString);

            // Without a launcher intent nothing is started.
            if(launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).isLockTaskPermitted(pkgString)) {
                    startActivity(launchIntent, options.toBundle());
                } else {
                    startActivity(launchIntent);
                }
            }
            finish();
        } catch (Exception e) {

            e.printStackTrace();

            finish();
        }
    }
}
