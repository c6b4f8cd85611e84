/*
 * Handles ReleaseSuperControlActivity's clicks by the index fixed at construction: index 0 checks
 * the typed code and hands it with the stored user id to verifyUnlockCode, and any other index
 * watches for a double tap.
 */
package com.green.guard;

import android.view.View;
import android.widget.Toast;

/**
 * Clicks of ReleaseSuperControlActivity: 0 the unlock button, 1 the double-tap area that shows the
 * device info.
 */
public class ControlClickListener implements View.OnClickListener {
    private final ReleaseSuperControlActivity activity;
    private final int index;

    public ControlClickListener(ReleaseSuperControlActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            String code = activity.codeEdit.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(activity, "请输入解锁码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The user id falls back to an empty string when the preferences hold none.
            activity.verifyUnlockCode(activity.prefs.getString("USER_ID", ""), code);
        } else {
            activity.previousClickTime = activity.lastClickTime;
            activity.lastClickTime = System.currentTimeMillis();
            // Two clicks less than 500 ms apart count as a double tap: clicks at 1000 and 1300 ms
            // differ by 300, so the info shows, while 1000 and 1600 differ by 600 and do not.
            if (activity.lastClickTime - activity.previousClickTime < 500) {
                activity.deviceInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
