package com.green.guard;

import android.content.Intent;
import android.view.View;

/**
 * Clicks of MainActivity's buttons: each index opens its screen of SCREENS.
 */
public class MainClickListener implements View.OnClickListener {
    /** The screens of the main screen's buttons, in their order. */
    public static final Class<?>[] SCREENS = {ReleaseSuperControlActivity.class, ShowLogActivity.class,
            TeachOneselfActivity.class, TipAutoStartActivity.class, TipAutoStartHuaweiActivity.class,
            TipAuxiliaryStartActivity.class, TipActivity.class};

    private final MainActivity activity;
    private final int index;

    public MainClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SCREENS[index]));
    }
}
