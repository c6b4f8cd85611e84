package com.green.guard;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the play button once a guide video has played.
 */
public class ShowPlayButtonListener implements MediaPlayer.OnCompletionListener {
    private final ImageView playButton;

    public ShowPlayButtonListener(ImageView playButton) {
        this.playButton = playButton;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
    }
}
