/*
 * Tests the guide screens under Robolectric, with Build's manufacturer and brand set through
 * ShadowBuild before each screen is built and reset after each test. The video screens are checked
 * for which raw video URI they load for each maker. A shared helper walks play, completion, replay
 * and exit on those screens. The tip window is checked for its size, flags, colour and progress
 * logging, and the log screen for how it shows the lines the app printed.
 */
package com.green.guard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVideoView;

import socket.MessageClient;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    @After
    public void tearDown() {
        ShadowBuild.reset();
    }

    /**
     * Maker and brand are set before setup because the screens read Build while they are being
     * created.
     */
    private static <T extends Activity> T open(Class<T> type, String maker, String brand) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(brand);
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String title(Activity a) {
        // The title is taken as the first child of the exit button's parent, so this depends on
        // that layout order.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.btn_exit).getParent();
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    private static String uri(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString();
    }

    /**
     * The cover stays visible until onPrepared, which hides both the cover and the play button.
     * onCompletion shows the play button again. The URI is then cleared, so the replay tap must
     * set the same URI again, not just resume, and then start playback with the play button
     * hidden. Exit finishes the screen.
     */
    private static void playReplayExit(Activity a, int id) {
        String uri = "android.resource://com.green.guard/" + id;
        assertEquals(uri, uri(a));
        VideoView vv = a.findViewById(R.id.videoView);
        ShadowVideoView sv = shadowOf(vv);
        View cover = a.findViewById(R.id.top_video_view);
        View play = a.findViewById(R.id.playButton);
        MediaPlayer mp = new MediaPlayer();
        assertEquals(View.VISIBLE, cover.getVisibility());
        sv.getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        sv.getOnCompletionListener().onCompletion(mp);
        assertEquals(View.VISIBLE, play.getVisibility());
        vv.stopPlayback();
        vv.setVideoURI(Uri.EMPTY);
        a.findViewById(R.id.linearLayout_viewVideo).performClick();
        assertEquals(uri, uri(a));
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());
        a.findViewById(R.id.btn_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoStartGuideShowsHuaweiOrDefaultVideoAndReplays() {
        // The brand is HUAWEI but the maker is unknown, so the brand alone must pick the Huawei
        // title and video.
        Activity a = open(TipAutoStartActivity.class, "unknown", "HUAWEI");
        assertEquals(a.getString(R.string.tip_auto_start_huawei), title(a));
        playReplayExit(a, 0x7f0f0005);
        // Any other maker gets the default title and the other video.
        a = open(TipAutoStartActivity.class, "samsung", "samsung");
        assertEquals(a.getString(R.string.tip_auto_start), title(a));
        assertEquals("android.resource://com.green.guard/" + 0x7f0f0004, uri(a));
    }

    @Test
    public void huaweiAutoStartGuidePlaysAppAutoStartAndReplays() {
        // Build is set to unknown here, so this screen plays the same video whatever the device.
        Activity a = open(TipAutoStartHuaweiActivity.class, "unknown", "unknown");
        assertEquals(a.getString(R.string.tip_auto_start_huawei), title(a));
        playReplayExit(a, 0x7f0f0005);
    }

    @Test
    public void auxiliaryGuidePicksEachMakersVideoAndReplays() {
        // Each pair is a maker and a brand, matched to an offset in ids. OPPO is matched through
        // the maker, vivo through the brand, and Xiaomi with Redmi through both. HUAWEI is matched
        // through the brand, and samsung expects the same video as vivo.
        String[][] makers = {{"OPPO", "x"}, {"x", "vivo"}, {"Xiaomi", "Redmi"}, {"x", "HUAWEI"},
            {"samsung", "samsung"}};
        int[] ids = {1, 2, 3, 0, 2};
        for (int i = 0; i < ids.length; i++) {
            Activity a = open(TipAuxiliaryStartActivity.class, makers[i][0], makers[i][1]);
            // The maker is passed as the failure message, so a mismatch names the device that
            // failed.
            assertEquals(makers[i][0], "android.resource://com.green.guard/" + (0x7f0f0000 + ids[i]), uri(a));
        }
        playReplayExit(open(TipAuxiliaryStartActivity.class, "OPPO", "OPPO"), 0x7f0f0001);
    }

    /**
     * The finally block restores stdout even if the broadcast throws. Idling the main looper lets
     * the receiver print before the output is captured.
     */
    private static String progressOutput() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            Intent progress = new Intent(TipActivity.ACTION_PROGRESS).putExtra("progress", 42);
            RuntimeEnvironment.getApplication().sendBroadcast(progress);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(old);
        }
        return out.toString(UTF_8);
    }

    @Test
    public void tipWindowIsSmallAndDarkAndLogsProgressWhileItLives() {
        ActivityController<TipActivity> c = Robolectric.buildActivity(TipActivity.class).setup();
        Window w = c.get().getWindow();
        // The window must be 700 by 150, ignore touches and have a dark gray background.
        assertEquals(700, w.getAttributes().width);
        assertEquals(150, w.getAttributes().height);
        assertTrue(shadowOf(w).getFlag(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        assertEquals(Color.DKGRAY, ((ColorDrawable) shadowOf(w).getBackgroundDrawable()).getColor());
        assertTrue(progressOutput().contains("PixelActivity 收到service传递的数据，progress=42"));
        c.destroy();
        // Once the activity is destroyed, the same broadcast prints no progress line, which shows
        // its receiver is gone.
        assertFalse(progressOutput().contains("progress="));
    }

    /** The view lies below the action bar, on screen. */
    static void assertBelowActionBar(Activity a, int id) {
        // Compares screen y positions: the view's top must not be above the bar's bottom. The
        // failure message shows both values.
        View bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        int[] barAt = new int[2];
        int[] viewAt = new int[2];
        bar.getLocationOnScreen(barAt);
        a.findViewById(id).getLocationOnScreen(viewAt);
        assertTrue(viewAt[1] + " < " + (barAt[1] + bar.getHeight()), viewAt[1] >= barAt[1] + bar.getHeight());
    }

    private static String log(Activity a) {
        return ((TextView) a.findViewById(R.id.log_content)).getText().toString();
    }

    @Test
    public void logScreenShowsTheAppsPrintedLinesNewest300FirstAndBackAndHomeFinishIt() throws Exception {
        ShowLogActivity a = Robolectric.buildActivity(ShowLogActivity.class).setup().get();
        // Nothing has been printed through the service yet, so the log starts empty.
        assertEquals("", log(a));
        a.findViewById(R.id.txt_back).performClick();
        assertTrue(a.isFinishing());
        PrintStream out = System.out;
        ServiceController<ListeningService> service = null;
        // A server that never answers: the link prints nothing until the service is destroyed.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MessageClient.server = "127.0.0.1:" + server.getLocalPort();
            ListeningService.logging = false;
            // The service is created before the printing, and the test expects the log screen to
            // show those printed lines.
            service = Robolectric.buildService(ListeningService.class).create();
            // 305 lines are printed. With a cap of 300 shown newest first, index 0 is line305,
            // index 299 is line6, and line1 to line5 are dropped.
            for (int i = 1; i <= 305; i++) {
                System.out.println("line" + i);
            }
            a = Robolectric.buildActivity(ShowLogActivity.class).setup().get();
            String[] shown = log(a).split("\n");
            assertEquals(300, shown.length);
            assertEquals("line305", shown[0]);
            assertEquals("line6", shown[299]);
            assertBelowActionBar(a, R.id.txt_back);
            assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(a.isFinishing());
        } finally {
            // Destroying the service ends its link. System.out is restored in case it was
            // replaced, and the server address is reset for other tests.
            service.destroy();
            System.setOut(out);
            MessageClient.server = "127.0.0.1:9800";
        }
    }
}
