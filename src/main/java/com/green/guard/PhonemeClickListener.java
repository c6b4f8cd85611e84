package com.green.guard;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A click on a phonics chip or its frame plays that phoneme's sound: the sound
 * soundYbN of the activity, where N is the phoneme's index in phonemeSymbols.
 */
public class PhonemeClickListener implements View.OnClickListener {
    private final LearnWordsActivity activity;
    private final ArrayList phonemes;
    private final int position;

    public PhonemeClickListener(LearnWordsActivity activity, ArrayList phonemes, int position) {
        this.activity = activity;
        this.phonemes = phonemes;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int n = Arrays.asList(activity.phonemeSymbols).indexOf(phonemes.get(position));
        try {
            LearnWordsActivity.playSound(activity, LearnWordsActivity.class.getField("soundYb" + n).getInt(activity));
        } catch (ReflectiveOperationException e) {
            System.out.println("no sound for " + phonemes.get(position));
        }
    }
}
