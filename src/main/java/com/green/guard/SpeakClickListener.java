/*
 * Reads the typed word, shows its letters joined by hyphens and queues two utterances on
 * ttsHelper.
 */
package com.green.guard;

import android.view.View;

/**
 * The speak button of TeachOneselfActivity: spells the word letter by letter, then says it.
 */
public class SpeakClickListener implements View.OnClickListener {
    private final TeachOneselfActivity activity;

    public SpeakClickListener(TeachOneselfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String word = activity.wordInput.getText().toString().trim();
        if (word.isEmpty()) {
            activity.resultText.setText("请输入一个单词");
            return;
        }
        // split("") yields one string per character: "cat" shows c-a-t, then speaks "c a t" and
        // then "cat".
        String[] letters = word.split("");
        activity.resultText.setText(String.join("-", letters));
        activity.ttsHelper.speak(String.join(" ", letters));
        activity.ttsHelper.speak(word);
    }
}
