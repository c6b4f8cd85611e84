/*
 * Dispatches LearnWordsActivity's clicks by the index fixed at construction: it moves currentIndex
 * through wordQueue and redraws with showCurrentWord, closes the screen only when every queued
 * word is in learnedWords, or starts speech or scoring for the current word.
 */
package com.green.guard;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.green.guard.data.Word;

/**
 * Clicks of LearnWordsActivity: 0 next, 1 previous, 2 close, 3 read, 4 the phonetic and 5 the
 * voice icon, which speak the word.
 */
public class LearnWordsClickListener implements View.OnClickListener {
    private final LearnWordsActivity activity;
    private final int index;

    public LearnWordsClickListener(LearnWordsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                // Next stops at the last word: with 10 words, index 9 stays 9.
                if (activity.currentIndex < activity.wordQueue.size() - 1) {
                    activity.currentIndex++;
                    activity.showCurrentWord();
                }
                break;
            case 1:
                // Previous stops at the first word, so the index never goes below 0.
                if (activity.currentIndex > 0) {
                    activity.currentIndex--;
                    activity.showCurrentWord();
                }
                break;
            case 2:
                // Close is refused while any queued word's yw is missing from learnedWords; an
                // empty queue passes straight through.
                for (Object word : activity.wordQueue) {
                    if (!activity.learnedWords.contains(((Word) word).yw)) {
                        Toast.makeText(activity, "还有单词没有学完", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Clears the shared learning flag in ListeningService before the screen finishes.
                ListeningService.isLearning.set(false);
                // Lock task is left only when the app is device or profile owner, the same check
                // PolicyHelper uses.
                if (activity.devicePolicyManager.isDeviceOwnerApp(activity.getPackageName())
                        || activity.devicePolicyManager.isProfileOwnerApp(activity.getPackageName())) {
                    activity.stopLockTask();
                }
                activity.finish();
                break;
            case 3:
                activity.playVoiceAndScore();
                break;
            default:
                String word = ((Word) activity.wordQueue.get(activity.currentIndex)).yw;
                // QUEUE_FLUSH drops any speech still queued, and the word doubles as the utterance
                // id.
                activity.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
        }
    }
}
