/*
 * Called by the TextToSpeech engine when its setup finishes; on success it sets US English on the
 * activity's tts, and otherwise it prints the status code.
 */
package com.green.guard;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Sets US English on LearnWordsActivity's speech engine once it is ready.
 */
public class TtsInitListener implements TextToSpeech.OnInitListener {
    private final LearnWordsActivity activity;

    public TtsInitListener(LearnWordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            activity.tts.setLanguage(Locale.US);
        } else {
            System.out.println("TextToSpeech init failed: " + status);
        }
    }
}
