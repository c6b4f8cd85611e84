/*
 * Releases the finished player and clears LearnWordsActivity.mediaPlayer only when it still refers
 * to that player, so a newer player started meanwhile is left alone.
 */
package com.green.guard;

import android.media.MediaPlayer;

/**
 * Releases LearnWordsActivity's player once a word's sound has played.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LearnWordsActivity activity;

    public PlaybackCompletionListener(LearnWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        if (activity.mediaPlayer == mp) {
            activity.mediaPlayer = null;
        }
    }
}
