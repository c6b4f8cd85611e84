package com.green.guard;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Hides the cover over a guide video once the video is ready to show.
 */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final View cover;

    public VideoPreparedListener(View cover) {
        this.cover = cover;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        cover.setVisibility(View.GONE);
    }
}
