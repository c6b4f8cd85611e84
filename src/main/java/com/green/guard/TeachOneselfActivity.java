/*
 * Screen with a word field, a result text and a speak button. onCreate builds a TtsHelper for this
 * activity, hands the button to SpeakClickListener, then splits a fixed phonetic string with
 * PhoneticUtil and prints the result. onDestroy stops and shuts down the helper's TextToSpeech
 * before the activity goes.
 */
package com.green.guard;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import speech.PhoneticUtil;
import speech.TtsHelper;

public class TeachOneselfActivity extends AppCompatActivity {
    public EditText wordInput;
    public TextView resultText;
    public TtsHelper ttsHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_oneself);
        wordInput = findViewById(R.id.wordInput);
        resultText = findViewById(R.id.resultText);
        Button speakButton = findViewById(R.id.speakButton);

        ttsHelper = new TtsHelper(this);
        // --- 为全拼语音按钮添加点击事件 ---
        speakButton.setOnClickListener(new SpeakClickListener(this));

        String yb="ɪk'saɪtɪŋ";
        // Stress marks are removed first, so splitPhonemes sees only phoneme characters.
        String ybTemp=yb.replace("'", "");
        ArrayList yb2=PhoneticUtil.splitPhonemes(ybTemp);

        System.out.println("yb="+yb2);
    }

    @Override
    public final void onDestroy() {
        // The engine may be null if TtsHelper never created it; shutdown releases the speech
        // engine binding, which would otherwise outlive the activity.
        if (ttsHelper.textToSpeech != null) {
            ttsHelper.textToSpeech.stop();
            ttsHelper.textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
