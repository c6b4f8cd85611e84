package com.green.guard;

import android.app.Activity;

/**
 * Shows a guide screen's play button once its video has played.
 */
public class VideoCompletionListener extends ShowPlayButtonListener {

    public VideoCompletionListener(Activity activity) {
        super(activity.findViewById(R.id.playButton));
    }
}
