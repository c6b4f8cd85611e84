/*
 * Full-screen word study screen: it loads a word list from the database helper, sorts it and shows
 * one word at a time with its meaning, phonetic text and a row of tappable phoneme tiles. Back and
 * Home key-downs and touches no view handles are consumed, and an EventBus MessageEvent with
 * command 11111 ends the screen. Each word shown is logged through updateLearnTimes, and playing
 * its recording raises the score kept in ReciteWordsActivity.reciteScore. Forty-eight phoneme
 * samples are preloaded into a SoundPool and played through playSound. ListeningService.isLearning
 * is set in onCreate and cleared by that closing event.
 */
package com.green.guard;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.green.guard.data.MessageEvent;
import com.green.guard.data.Util;
import com.green.guard.data.Word;

import phonetics.PhoneticParser;
import phonetics.SyllableSplitter;
import textutil.StringSlicer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LearnWordsActivity extends AppCompatActivity {
    public TextView scoreText;
    public TextView tipText;
    public TextView titleTip;
    public TextToSpeech tts;
    public TextView wordEnText;
    public TextView ybText;
    /**
     * Words in display order; currentIndex indexes into it, so it must be non-empty before
     * showCurrentWord or playVoiceAndScore run.
     */
    public final ArrayList wordQueue = new ArrayList();
    /**
     * List as returned by the database; its size is the total shown in the progress label.
     */
    public ArrayList fetchedWords = new ArrayList();
    public Button nextButton;
    public Button previousButton;
    public int currentIndex = 0;
    public Button closeButton;
    public Button readButton;
    public DevicePolicyManager devicePolicyManager;
    public MediaPlayer mediaPlayer;
    /**
     * English spellings shown so far; being a set, showing a word again adds nothing.
     */
    public final HashSet learnedWords = new HashSet();
    /**
     * SoundPool sample IDs for raw resources yb_0 to yb_47, filled by loadSounds; each field's
     * number matches its resource's number.
     */
    public int soundYb0;
    public int soundYb1;
    public int soundYb10;
    public int soundYb11;
    public int soundYb12;
    public int soundYb13;
    public int soundYb14;
    public int soundYb15;
    public int soundYb16;
    public int soundYb17;
    public int soundYb18;
    public int soundYb19;
    public int soundYb2;
    public int soundYb20;
    public int soundYb21;
    public int soundYb22;
    public int soundYb23;
    public int soundYb24;
    public int soundYb25;
    public int soundYb26;
    public int soundYb27;
    public int soundYb28;
    public int soundYb29;
    public int soundYb3;
    public int soundYb30;
    public int soundYb31;
    public int soundYb32;
    public int soundYb33;
    public int soundYb34;
    public int soundYb35;
    public int soundYb36;
    public int soundYb37;
    public int soundYb38;
    public int soundYb39;
    public int soundYb4;
    public int soundYb40;
    public int soundYb41;
    public int soundYb42;
    public int soundYb43;
    public int soundYb44;
    public int soundYb45;
    public int soundYb46;
    public int soundYb47;
    public int soundYb5;
    public int soundYb6;
    public int soundYb7;
    public int soundYb8;
    public int soundYb9;
    public SoundPool soundPool;
    /**
     * Set by loadSounds once every load has been queued; playSound checks it.
     */
    public boolean soundLoaded = false;
    /**
     * Wall-clock time of the latest onResume, static so it can be read without an instance.
     */
    public static final AtomicLong lastResumeMillis = new AtomicLong(0);
    /**
     * Set true at the end of onCreate, after every view is bound and its listener attached.
     */
    public static final AtomicBoolean isActivityReady = new AtomicBoolean(false);
    public final String[] phonemeSymbols = PhoneticParser.SYMBOLS;

    /**
     * Plays the sample at full volume on both channels, priority 0, no loop, normal rate. If
     * samples were never loaded it loads them instead and returns, so that request makes no sound.
     */
    public static void playSound(LearnWordsActivity activity, int soundId) {
        if (activity.soundLoaded) {
            activity.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        } else {
            activity.loadSounds();
        }
    }

    // Splits a word into syllables and joins them with "+"
    public static String splitSyllables(String word) {
        ArrayList syllablesList = new ArrayList();

        // Ending in $, the pattern makes find return the leftmost match that reaches the end of
        // the word, i.e. its last syllable: an optional onset (leading y, y before a vowel, a
        // listed digraph, final ng or one consonant), vowels with an optional y, then trailing
        // consonants.
        final String userPattern = "(^y|y(?=[aeiou])|bh|ch|gh|sc|wr|ng$|[^aeiouy])?([aeiou]*y?)?([^aeiouy]*)?$";

        Pattern syllablePattern = Pattern.compile(userPattern, Pattern.CASE_INSENSITIVE);

        // Parse word and add syllables to the list
        while (word.length() > 0) {
            Matcher syllableMatch = syllablePattern.matcher(word);
            boolean matchFound = syllableMatch.find();

            if (matchFound) {
                String syllable = syllableMatch.group(0);
                syllablesList.add(syllable);
                word = StringSlicer.cutEnd(word, syllable.length(), 0);
            }
        }

        if (!syllablesList.isEmpty()) {
            StringBuilder result = new StringBuilder();
            // Syllables were collected last to first, so they are joined in reverse, e.g.
            // "bas+ket"; with none, the result is the empty string.
            for (int i = syllablesList.size() - 1; i >= 0; i--) {
                result.append(syllablesList.get(i));
                if (i != 0) {
                    result.append("+");
                }
            }
            return result.toString();
        }
        return "";
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Home and Back are swallowed here as well as in dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Only key-down events are dropped; key-ups still reach the default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Builds a pool allowing 5 simultaneous streams on the music stream and queues all 48 samples
     * at priority 1. SoundPool loads asynchronously, so soundLoaded means the loads were
     * requested, not that each sample is ready.
     */
    public final void loadSounds() {
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        this.soundYb0 = this.soundPool.load(this, R.raw.yb_0, 1);
        this.soundYb1 = this.soundPool.load(this, R.raw.yb_1, 1);
        this.soundYb2 = this.soundPool.load(this, R.raw.yb_2, 1);
        this.soundYb3 = this.soundPool.load(this, R.raw.yb_3, 1);
        this.soundYb4 = this.soundPool.load(this, R.raw.yb_4, 1);
        this.soundYb5 = this.soundPool.load(this, R.raw.yb_5, 1);
        this.soundYb6 = this.soundPool.load(this, R.raw.yb_6, 1);
        this.soundYb7 = this.soundPool.load(this, R.raw.yb_7, 1);
        this.soundYb8 = this.soundPool.load(this, R.raw.yb_8, 1);
        this.soundYb9 = this.soundPool.load(this, R.raw.yb_9, 1);
        this.soundYb10 = this.soundPool.load(this, R.raw.yb_10, 1);
        this.soundYb11 = this.soundPool.load(this, R.raw.yb_11, 1);
        this.soundYb12 = this.soundPool.load(this, R.raw.yb_12, 1);
        this.soundYb13 = this.soundPool.load(this, R.raw.yb_13, 1);
        this.soundYb14 = this.soundPool.load(this, R.raw.yb_14, 1);
        this.soundYb15 = this.soundPool.load(this, R.raw.yb_15, 1);
        this.soundYb16 = this.soundPool.load(this, R.raw.yb_16, 1);
        this.soundYb17 = this.soundPool.load(this, R.raw.yb_17, 1);
        this.soundYb18 = this.soundPool.load(this, R.raw.yb_18, 1);
        this.soundYb19 = this.soundPool.load(this, R.raw.yb_19, 1);
        this.soundYb20 = this.soundPool.load(this, R.raw.yb_20, 1);
        this.soundYb21 = this.soundPool.load(this, R.raw.yb_21, 1);
        this.soundYb22 = this.soundPool.load(this, R.raw.yb_22, 1);
        this.soundYb23 = this.soundPool.load(this, R.raw.yb_23, 1);
        this.soundYb24 = this.soundPool.load(this, R.raw.yb_24, 1);
        this.soundYb25 = this.soundPool.load(this, R.raw.yb_25, 1);
        this.soundYb26 = this.soundPool.load(this, R.raw.yb_26, 1);
        this.soundYb27 = this.soundPool.load(this, R.raw.yb_27, 1);
        this.soundYb28 = this.soundPool.load(this, R.raw.yb_28, 1);
        this.soundYb29 = this.soundPool.load(this, R.raw.yb_29, 1);
        this.soundYb30 = this.soundPool.load(this, R.raw.yb_30, 1);
        this.soundYb31 = this.soundPool.load(this, R.raw.yb_31, 1);
        this.soundYb32 = this.soundPool.load(this, R.raw.yb_32, 1);
        this.soundYb33 = this.soundPool.load(this, R.raw.yb_33, 1);
        this.soundYb34 = this.soundPool.load(this, R.raw.yb_34, 1);
        this.soundYb35 = this.soundPool.load(this, R.raw.yb_35, 1);
        this.soundYb36 = this.soundPool.load(this, R.raw.yb_36, 1);
        this.soundYb37 = this.soundPool.load(this, R.raw.yb_37, 1);
        this.soundYb38 = this.soundPool.load(this, R.raw.yb_38, 1);
        this.soundYb39 = this.soundPool.load(this, R.raw.yb_39, 1);
        this.soundYb40 = this.soundPool.load(this, R.raw.yb_40, 1);
        this.soundYb41 = this.soundPool.load(this, R.raw.yb_41, 1);
        this.soundYb42 = this.soundPool.load(this, R.raw.yb_42, 1);
        this.soundYb43 = this.soundPool.load(this, R.raw.yb_43, 1);
        this.soundYb44 = this.soundPool.load(this, R.raw.yb_44, 1);
        this.soundYb45 = this.soundPool.load(this, R.raw.yb_45, 1);
        this.soundYb46 = this.soundPool.load(this, R.raw.yb_46, 1);
        this.soundYb47 = this.soundPool.load(this, R.raw.yb_47, 1);
        this.soundLoaded = true;
    }

    public final void showPhonics(Word word) {
        String str;

        // The syllable splits here and on the next lines are only printed; the tiles come from the
        // phonetic text.
        str = splitSyllables(word.yw);

        System.out.println("音节拆分结果: " + str);

        System.out.println("音节拆分结果2: "+String.join("-", SyllableSplitter.split(word.yw)));

        // Stress marks, the ʳ mark and "(r)" are removed before parsing.
        str = word.yb.replace("'", "").replace("ˌ", "").replace("ʳ", "").replace("(r)", "").replace("ˈ", "");
        ArrayList phonemes = PhoneticParser.parse(str);
        System.out.println("yb="+phonemes);
        if (!phonemes.isEmpty()) {
            LinearLayout linearLayout = findViewById(R.id.linearLayout_phonics);
            if (linearLayout != null) {
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                // The row is sized at 120 per phoneme, matching each frame's minimum width; 3
                // phonemes give 360.
                layoutParams.width = phonemes.size() * 120;
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.removeAllViews();
                // Walking from the last phoneme and inserting each frame at index 0 leaves the row
                // in phoneme order: with 3 phonemes, 2 is added, then 1 before it, then 0 before
                // that.
                for (int i = phonemes.size() - 1; i >= 0; i--) {
                    TextView textView = new TextView(this);
                    textView.setText("[" + phonemes.get(i) + "]");
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextSize(13.0f);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setTextColor(Color.BLACK);
                    textView.setPadding(0, 15, 0, 10);
                    textView.setBackgroundColor(Color.argb(255, 71, 197, 147));
                    textView.setLayoutParams(new ViewGroup.LayoutParams(100, 80));
                    textView.setBackgroundResource(R.drawable.btn_border);
                    // The tile and its frame both get a listener built with the full list and this
                    // index, so a tap on the frame's padding is handled too.
                    textView.setOnClickListener(new PhonemeClickListener(this, phonemes, i));
                    TextView spacer = new TextView(this);
                    spacer.setText("");
                    spacer.setWidth(25);
                    spacer.setHeight(60);
                    spacer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    LinearLayout frame = new LinearLayout(getApplicationContext());
                    frame.setMinimumHeight(90);
                    frame.setMinimumWidth(120);
                    frame.setLeft(0);
                    frame.setGravity(Gravity.CENTER);
                    frame.setPadding(10, 0, 10, 0);
                    frame.setOrientation(LinearLayout.HORIZONTAL);
                    frame.setOnClickListener(new PhonemeClickListener(this, phonemes, i));
                    frame.addView(textView);
                    linearLayout.addView(frame, 0);
                }
            }
        }
    }

    /**
     * Plays voice/<English word>.mp3 from the assets and adds one to the score shared with
     * ReciteWordsActivity, so every call adds one, even for the same word.
     */
    public final void playVoiceAndScore() {
        Word word = (Word) this.wordQueue.get(this.currentIndex);
        playAsset(getApplicationContext(), "voice/" + word.yw + ".mp3");
        ReciteWordsActivity.reciteScore++;
        this.scoreText.setText("(成长值:" + ReciteWordsActivity.reciteScore + ")");
    }

    /**
     * Only one MediaPlayer is kept: the previous one is released before a new one is built. Offset
     * and length are passed because an asset descriptor can point into a larger file. prepare()
     * blocks until ready; an IOException, such as for a missing asset, is printed and nothing
     * plays.
     */
    public final void playAsset(Context context, String path) {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            AssetFileDescriptor openFd = context.getAssets().openFd(path);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
            openFd.close();
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Set before anything else so ListeningService sees learning in progress while the screen
        // is still being built.
        ListeningService.isLearning.set(true);
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.learn_words_layout);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new SystemBarsInsetsListener());
        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them only
        // for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // On Android 11 and later the insets controller also hides the status bars and system
        // gestures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            insetsController.hide(WindowInsets.Type.statusBars());
            insetsController.hide(WindowInsets.Type.systemGestures());
        }
        this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (this.devicePolicyManager.isDeviceOwnerApp(getPackageName()) || this.devicePolicyManager.isProfileOwnerApp(getPackageName())) {
        }
        loadSounds();
        this.currentIndex = 0;
        this.tts = new TextToSpeech(this, new TtsInitListener(this));
        getIntent().getStringExtra("msg");
        this.scoreText = findViewById(R.id.txt_score);
        this.tipText = findViewById(R.id.txt_tip);
        this.ybText = findViewById(R.id.txt_yb);
        // A key without "-" selects a temporary task's words by that key; otherwise the book, unit
        // and count of Util.ReciteTask pick them. The same test picks comparator mode 0 or 1
        // below.
        if (!Util.NeedReciteKey.contains("-")) {
            this.fetchedWords = ListeningService.dbHelper.getTempTaskWords(Util.NeedReciteKey);
        } else {
            this.fetchedWords = ListeningService.dbHelper.getWords(Util.ReciteTask.book, Util.ReciteTask.unit, Util.ReciteTask.count);
        }
        System.out.println("words lenght=" + this.fetchedWords.size());
        // wordQueue is final, so it is filled by appending and then sorted in place.
        Iterator it = this.fetchedWords.iterator();
        while (it.hasNext()) {
            Word word = (Word) it.next();
            this.wordQueue.add(word);
            System.out.println(word.yw);
        }
        if (!Util.NeedReciteKey.contains("-")) {
            Collections.sort(this.wordQueue, new WordComparator(0));
        } else {
            Collections.sort(this.wordQueue, new WordComparator(1));
        }
        // Progress starts at 1 of the fetched count; an empty list reads "1/0".
        this.tipText.setText("1/" + this.fetchedWords.size());
        this.titleTip = findViewById(R.id.title_tip);
        this.wordEnText = findViewById(R.id.word_en);
        this.nextButton = findViewById(R.id.btn_next);
        this.nextButton.setBackgroundColor(Color.argb(255, 71, 197, 147));
        this.nextButton.setTextColor(Color.WHITE);
        // Every control gets the same listener class with its own code: 0 next, 1 previous, 2
        // close, 3 read, 4 phonetic text, 5 voice view.
        this.nextButton.setOnClickListener(new LearnWordsClickListener(this, 0));
        this.previousButton = findViewById(R.id.btn_previous);
        this.previousButton.setBackgroundColor(Color.argb(255, 71, 197, 147));
        this.previousButton.setTextColor(Color.WHITE);
        this.previousButton.setOnClickListener(new LearnWordsClickListener(this, 1));
        this.closeButton = findViewById(R.id.btn_close);
        this.closeButton.setBackgroundColor(Color.argb(255, 71, 197, 147));
        this.closeButton.setTextColor(Color.WHITE);
        this.closeButton.setOnClickListener(new LearnWordsClickListener(this, 2));
        this.readButton = findViewById(R.id.btn_read);
        this.readButton.setBackgroundColor(Color.argb(255, 71, 197, 147));
        this.readButton.setTextColor(Color.WHITE);
        this.readButton.setOnClickListener(new LearnWordsClickListener(this, 3));
        this.ybText.setOnClickListener(new LearnWordsClickListener(this,
                4));
        findViewById(R.id.voice).setOnClickListener(new LearnWordsClickListener(this, 5));
        isActivityReady.set(true);
    }

    @Override
    public final void onDestroy() {
        // Releases the TTS engine, sound pool and any media player; soundPool was created by
        // loadSounds in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.tts != null) {
            this.tts.shutdown();
        }
        this.soundPool.release();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    /**
     * Delivered on the main thread while registered, between onStart and onStop. Command 11111
     * resets the index, clears isLearning, leaves lock task when this app is device or profile
     * owner, and finishes; other commands are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getCmd() == 11111) {
            System.out.println("LearnWordsActivity onEvent");
            this.currentIndex = 0;
            ListeningService.isLearning.set(false);
            if (this.devicePolicyManager.isDeviceOwnerApp(getPackageName()) || this.devicePolicyManager.isProfileOwnerApp(getPackageName())) {
                stopLockTask();
            }
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        System.out.println("onResume");
        lastResumeMillis.set(System.currentTimeMillis());
        // Showing the word here means every return to the screen shows and logs the current word
        // again; the size check keeps get(currentIndex) from throwing on an empty queue.
        if (this.wordQueue.size() > 0) {
            showCurrentWord();
        }
    }

    // Shows the word at currentIndex and counts it as learnt once more
    public final void showCurrentWord() {
        Word word = (Word) this.wordQueue.get(this.currentIndex);
        String str = splitSyllables(word.yw);

        System.out.println("音节拆分结果: " + str);
        showPhonics(word);
        this.learnedWords.add(word.yw);
        this.titleTip.setText(word.zw);
        this.wordEnText.setText(word.yw);
        this.ybText.setText("/" + word.yb + "/");
        // Position is shown 1-based against the fetched count.
        this.tipText.setText((this.currentIndex + 1) + "/" + this.fetchedWords.size());
        this.scoreText.setText("(成长值:" + ReciteWordsActivity.reciteScore + ")");
        // Each call stores the current time as a learn time for this word, so resumes count too.
        ListeningService.dbHelper.updateLearnTimes(word.id, word.yw, System.currentTimeMillis());
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration follows visibility, so MessageEvents reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every touch that no view handled.
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        System.out.println("onWindowFocusChanged hasFocus=" + hasFocus);
    }
}
