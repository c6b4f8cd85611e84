package com.green.guard;

import android.app.Activity;
import android.net.Uri;

/**
 * A tap on a guide screen's video replays it and hides the play button.
 */
public class VideoReplayClickListener extends VideoPlayClickListener {

    public VideoReplayClickListener(Activity activity, Uri videoUri) {
        super(activity.findViewById(R.id.videoView), activity.findViewById(R.id.playButton), videoUri);
    }
}
