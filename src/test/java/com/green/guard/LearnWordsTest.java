/*
 * Tests the word-learning screens against a real DatabaseHelper that is also set as
 * ListeningService.dbHelper, with the static task fields in Util set in setUp and reset in
 * tearDown. open seeds the data, picks a task key and builds LearnWordsActivity. Tests read
 * learnTimes from the words table to see which words were counted as shown. Also covers the
 * phonics chips' sounds, opening and closing a task from server commands through ListeningService,
 * and TeachOneselfActivity's spelling and speech.
 */
package com.green.guard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.guard.data.DatabaseHelper;
import com.green.guard.data.MessageEvent;
import com.green.guard.data.ReciteTask;
import com.green.guard.data.Util;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import socket.MessageClient;

@RunWith(RobolectricTestRunner.class)
public class LearnWordsTest {
    private static final String BOOK = "三年级上册";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;
    private ActivityController<?> ctl;

    @Before
    public void setUp() {
        db = ListeningService.dbHelper = new DatabaseHelper(app);
        Util.ReciteTask.book = BOOK;
        Util.ReciteTask.unit = 1;
        Util.ReciteTask.count = 9;
    }

    @After
    public void tearDown() {
        // ctl must be set by every test, because the last activity built is destroyed here before
        // the database closes.
        ctl.destroy();
        db.close();
        ListeningService.dbHelper = null;
        ListeningService.isLearning.set(false);
        // Statics shared with the app are reset, so a task key, task or score cannot leak into the
        // next test.
        Util.NeedReciteKey = "";
        Util.ReciteTask = new ReciteTask();
        ReciteWordsActivity.reciteScore = 0;
    }

    private LearnWordsActivity open(String key) {
        // The data is seeded before the key is set and the activity is built, so the task finds
        // its words.
        db.initData(app);
        Util.NeedReciteKey = key;
        ctl = Robolectric.buildActivity(LearnWordsActivity.class).setup();
        return (LearnWordsActivity) ctl.get();
    }

    private static String text(LearnWordsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int learnTimes(String word) {
        // Returns the learnTimes column of the first row matching the word. try-with-resources
        // closes the cursor.
        try (Cursor c = db.getReadableDatabase().rawQuery("select learnTimes from words where word=?", new String[] {word})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * chips is the number of views in the phonics row shown for the current word.
     */
    private static void assertShown(LearnWordsActivity a, String zw, String yw, String yb, String tip, int chips) {
        assertEquals(zw, text(a, R.id.title_tip));
        assertEquals(yw, text(a, R.id.word_en));
        assertEquals(yb, text(a, R.id.txt_yb));
        assertEquals(tip, text(a, R.id.txt_tip));
        assertEquals(chips, ((ViewGroup) a.findViewById(R.id.linearLayout_phonics)).getChildCount());
    }

    @Test
    public void opensOnABookTaskAndOnATempTask() {
        ReciteWordsActivity.reciteScore = 5;
        LearnWordsActivity a = open(BOOK + "-1");
        // Opening a task shows its first word as 1 of 2, with the phonetic text wrapped in
        // slashes, and counts it once.
        assertShown(a, "n. 苹果", "apple", "/ˈæpl/", "1/2", 3);
        assertEquals("(成长值:5)", text(a, R.id.txt_score));
        assertTrue(ListeningService.isLearning.get());
        assertEquals(1, learnTimes("apple"));
        ctl.destroy();
        // After destroy, the sound pool's shadow mState field is expected to read 0.
        assertEquals(0, (int) ReflectionHelpers.getField(a.soundPool, "mState"));
        db.saveTempTaskReciteWords("t1", BOOK, "cat", "n. 猫", "kæt", 1);
        db.saveTempTaskReciteWords("t1", BOOK, "dog", "n. 狗", "dɒg", 3);
        // The temp task t1 opens on dog, and only dog's learnTimes is incremented; cat stays at 0
        // until it is shown.
        assertShown(open("t1"), "n. 狗", "dog", "/dɒg/", "1/2", 3);
        assertEquals(1, learnTimes("dog"));
        assertEquals(0, learnTimes("cat"));
    }

    @Test
    public void buttonsStepReadSpeakAndCloseOnlyOnceAllWordsWereShown() {
        // Every media file reports a duration of 100 ms, so playback finishes within the
        // one-second idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LearnWordsActivity a = open(BOOK + "-1");
        ShadowTextToSpeech tts = shadowOf(a.tts);
        tts.getOnInitListener().onInit(0);
        assertEquals(Locale.US, tts.getCurrentLanguage());
        a.findViewById(R.id.btn_previous).performClick();
        // Closing before every word has been shown is refused with a toast and leaves the screen
        // open.
        a.findViewById(R.id.btn_close).performClick();
        assertEquals("还有单词没有学完", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_next).performClick();
        a.findViewById(R.id.btn_next).performClick();
        // After two taps on next the screen is on cat as 2 of 2, and cat's learnTimes is 1, so the
        // extra tap on the last word does not count it again.
        assertShown(a, "n. 猫", "cat", "/kæt/", "2/2", 3);
        assertEquals(1, learnTimes("cat"));
        a.findViewById(R.id.voice).performClick();
        assertEquals("cat", tts.getLastSpokenText());
        a.findViewById(R.id.btn_previous).performClick();
        assertEquals("apple", text(a, R.id.word_en));
        // Going back shows apple again and counts it a second time: once on open, once now.
        assertEquals(2, learnTimes("apple"));
        a.findViewById(R.id.txt_yb).performClick();
        assertEquals("apple", tts.getLastSpokenText());
        a.findViewById(R.id.btn_read).performClick();
        // reciteScore starts at 0 from tearDown. Read raises it to 1, updates the label and starts
        // the media player.
        assertEquals(1, ReciteWordsActivity.reciteScore);
        assertEquals("(成长值:1)", text(a, R.id.txt_score));
        assertTrue(a.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After playback completes, the activity clears its mediaPlayer reference.
        assertNull(a.mediaPlayer);
        a.findViewById(R.id.btn_close).performClick();
        // Both words have now been shown, so close finishes the screen and clears isLearning.
        assertTrue(a.isFinishing());
        assertFalse(ListeningService.isLearning.get());
    }

    @Test
    public void aPhonicsChipPlaysItsPhonemeSound() throws Exception {
        LearnWordsActivity a = open(BOOK + "-1");
        ShadowSoundPool pool = shadowOf(a.soundPool);
        ViewGroup chips = a.findViewById(R.id.linearLayout_phonics);
        ((ViewGroup) chips.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.yb_21));
        chips.getChildAt(2).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.yb_45));
        // For n from 0 to 47, a listener holding only SYMBOLS[n] at index 0 must play raw resource
        // yb_n. That resource is looked up by reflection on R.raw. The pool's record is cleared on
        // each pass, so only this play counts.
        for (int n = 0; n < 48; n++) {
            pool.clearPlayed();
            List<String> phoneme = List.of(phonetics.PhoneticParser.SYMBOLS[n]);
            new PhonemeClickListener(a, new ArrayList<>(phoneme), 0).onClick(null);
            assertTrue(phoneme.toString(), pool.wasResourcePlayed(R.raw.class.getField("yb_" + n).getInt(null)));
        }
    }

    @Test
    public void serverLearnCommandOpensTheTaskEndCommandClosesItAndBackAndHomeAreSwallowed() throws Exception {
        // The task is reset, so the only source of the words is the server command.
        Util.ReciteTask = new ReciteTask();
        ServiceController<ListeningService> service = null;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MessageClient.server = "127.0.0.1:" + server.getLocalPort();
            service = Robolectric.buildService(ListeningService.class).create();
            OutputStream peer = server.accept().getOutputStream();
            // The server sends cmd 11110 with the book-unit-count key. The service must start an
            // activity carrying that key as its "msg" extra.
            peer.write(("{\"cmd\":11110,\"data\":\"" + BOOK + "-1-2\"}\n").getBytes(UTF_8));
            // The launch comes from the client's reader thread, so this polls until the started
            // activity appears.
            ReleaseSuperControlTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(BOOK + "-1-2", started.getStringExtra("msg"));
            ctl = Robolectric.buildActivity(LearnWordsActivity.class, started).setup();
            LearnWordsActivity a = (LearnWordsActivity) ctl.get();
            assertShown(a, "n. 苹果", "apple", "/ˈæpl/", "1/2", 3);
            // While learning, back and home are consumed: dispatchKeyEvent returns true and the
            // screen stays open.
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
            // An unrelated event posted on EventBus leaves the task open.
            EventBus.getDefault().post(new MessageEvent(1, null));
            assertFalse(a.isFinishing());
            assertTrue(ListeningService.isLearning.get());
            // The cmd 11111 line from the server finishes the screen and clears isLearning.
            peer.write("{\"cmd\":11111}\n".getBytes(UTF_8));
            ReleaseSuperControlTest.await(a::isFinishing);
            assertFalse(ListeningService.isLearning.get());
            service.destroy();
            service = Robolectric.buildService(ListeningService.class).create();
            // A second create of the service leaves apple's count at 1.
            assertEquals(1, learnTimes("apple"));
        } finally {
            service.destroy();
            MessageClient.server = "127.0.0.1:9800";
        }
    }

    @Test
    public void teachOneselfSpellsAndSpeaksAWordAndAsksForOneWhenBlank() {
        ctl = Robolectric.buildActivity(TeachOneselfActivity.class).setup();
        TeachOneselfActivity t = (TeachOneselfActivity) ctl.get();
        ShadowTextToSpeech tts = shadowOf(t.ttsHelper.textToSpeech);
        tts.getOnInitListener().onInit(0);
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // Input of only spaces counts as blank: a prompt is shown and nothing is spoken.
        t.wordInput.setText("  ");
        t.findViewById(R.id.speakButton).performClick();
        assertEquals("请输入一个单词", t.resultText.getText().toString());
        assertTrue(tts.getSpokenTextList().isEmpty());
        t.wordInput.setText(" apple");
        t.findViewById(R.id.speakButton).performClick();
        // The leading space is trimmed. The letters are shown joined by hyphens, then spoken
        // space-separated, and then the whole word is spoken, in that order.
        assertEquals("a-p-p-l-e", t.resultText.getText().toString());
        assertEquals(List.of("a p p l e", "apple"), tts.getSpokenTextList());
    }
}
