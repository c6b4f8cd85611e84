package com.green.guard;

import android.app.Activity;
import android.view.View;

/**
 * The exit or back control of a screen: finishes it.
 */
public class ExitClickListener implements View.OnClickListener {
    private final Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
