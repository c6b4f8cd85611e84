/*
 * On a tap, restarts a guide video from its URI and hides the play button until
 * ShowPlayButtonListener shows it again on completion.
 */
package com.green.guard;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * A tap on a guide video replays it and hides the play button.
 */
public class VideoPlayClickListener implements View.OnClickListener {
    private final VideoView videoView;
    private final ImageView playButton;
    private final Uri videoUri;

    public VideoPlayClickListener(VideoView videoView, ImageView playButton, Uri videoUri) {
        this.videoView = videoView;
        this.playButton = playButton;
        this.videoUri = videoUri;
    }

    @Override
    public void onClick(View v) {
        // Setting the URI again makes the view reload, so playback starts from the beginning.
        videoView.setVideoURI(videoUri);
        videoView.start();
        playButton.setVisibility(View.GONE);
    }
}
