/*
 * Drives ReleaseSuperControlActivity under Robolectric, with a local MockWebServer answering the
 * activity's HTTP calls. setUp points the static DeviceAdminChecker.serverUrl at that server and
 * stores a user id in the "login" preferences. Each test then grants an admin role through the
 * shadow device policy manager, opens the activity, types a code into the edit field and clicks
 * unlock. The release helper checks the verify request and then the notify request, along with the
 * device policy state the activity leaves behind. tearDown restores the static URL and try count
 * that the tests change, and the nested Dpm shadow supplies device policy behaviour the release
 * path needs.
 */
package com.green.guard;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.green.guard.data.Util;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import admin.DeviceAdminChecker;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReleaseSuperControlTest.Dpm.class)
public class ReleaseSuperControlTest {
    /**
     * JUnit 4 creates a new test instance per test method, so every test gets its own server and
     * its own empty response queue.
     */
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, DeviceMangerBroadCast.class);
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ShadowDevicePolicyManager sdpm = shadowOf(dpm);
    /**
     * Holds the static serverUrl found before setUp replaces it, so tearDown can put it back and
     * other test classes are not sent to a server that has shut down.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = DeviceAdminChecker.serverUrl;
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        DeviceAdminChecker.serverUrl = "http://127.0.0.1:" + server.getPort();
        // release() expects the id u7 in both request bodies. commit writes synchronously, so the
        // value is stored before any activity is built.
        app.getSharedPreferences("login", 0).edit().putString("USER_ID", "u7").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // tryCount is static and outlives a test. wrongCodesCostTriesUntilTheButtonIsOff drives it
        // down to 0, and serverErrorOrNoNetworkKeepsTheTries asserts 5, so it must be reset here.
        Util.configBean.tryCount = 5;
        DeviceAdminChecker.serverUrl = url;
    }

    @Test
    public void rightCodeReleasesTheDeviceOwner() throws Exception {
        sdpm.setDeviceOwner(admin);
        ReleaseSuperControlActivity a = open();
        assertEquals("当前设备获得了王者级权限", title(a));
        GuideScreensTest.assertBelowActionBar(a, R.id.title_device_auth);
        // The device info panel starts hidden, and only the double tap tested below reveals it.
        assertEquals(View.GONE, a.findViewById(R.id.linearLayout_device_info).getVisibility());
        release(a);
    }

    @Test
    public void rightCodeReleasesTheAdminAndProfileOwner() throws Exception {
        sdpm.setProfileOwner(admin);
        release(open());
        // Clearing a profile owner goes through Dpm.clearProfileOwner, which throws unless the
        // admin really is the profile owner.
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(dpm.isProfileOwnerApp(app.getPackageName()));
    }

    @Test
    public void rightCodeReleasesAnAdminThatIsNoProfileOwner() throws Exception {
        sdpm.setActiveAdmin(admin);
        ReleaseSuperControlActivity a = open();
        // Together with the answer enqueued by unlock, this gives two identical success replies,
        // one for verify and one for notify, so their order in the queue does not matter.
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        unlock(a, "1234", "{\"success\":true}");
        // The reply is handled off the main thread, so the test polls until the activity finishes
        // instead of asserting at once.
        await(a::isFinishing);
        assertFalse(dpm.isAdminActive(admin));
        // The first recorded request is the verify call and is discarded, so the next one taken
        // must be the notify call.
        server.takeRequest(5, SECONDS);
        assertEquals("/user/device/notifyControlReleased", server.takeRequest(5, SECONDS).getPath());
    }

    @Test
    public void wrongCodesCostTriesUntilTheButtonIsOff() throws Exception {
        sdpm.setActiveAdmin(admin);
        // With 2 tries the loop runs for left = 1 and then left = 0, and each wrong code lowers
        // the count by one.
        Util.configBean.tryCount = 2;
        ReleaseSuperControlActivity a = open();
        assertEquals("当前设备获得了黄金级权限", title(a));
        unlock(a, " ", null);
        assertEquals("请输入解锁码", ShadowToast.getTextOfLatestToast());
        for (int left = 1; left >= 0; left--) {
            int n = left;
            unlock(a, "0000", "{\"success\":false}");
            // The try count drops only when the asynchronous reply arrives, so the test waits for
            // it before reading the toast.
            await(() -> Util.configBean.tryCount == n);
            assertEquals("解锁码错误，还可尝试" + n + "次", ShadowToast.getTextOfLatestToast());
            // The button stays enabled while tries remain and is disabled once the count reaches
            // 0.
            assertEquals(n > 0, a.findViewById(R.id.btn_unlock).isEnabled());
        }
        assertEquals(2, server.getRequestCount());
        assertTrue(dpm.isAdminActive(admin));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A new activity reads the static count, which is still 0, so it opens with the button
        // already disabled.
        assertFalse(open().findViewById(R.id.btn_unlock).isEnabled());
    }

    @Test
    public void serverErrorOrNoNetworkKeepsTheTries() throws Exception {
        ReleaseSuperControlActivity a = open();
        // Only the first pass has a queued 500 reply. shutdown at the end of that pass leaves the
        // second pass with no server, so the two passes cover an error status and a failed
        // connection.
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int n = 1; n <= 2; n++) {
            unlock(a, "1234", null);
            int shown = n;
            // Each attempt adds exactly one toast, so the count for pass n is n.
            await(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertEquals(5, Util.configBean.tryCount);
            server.shutdown();
        }
        assertTrue(a.findViewById(R.id.btn_unlock).isEnabled());
    }

    @Test
    public void doubleTapShowsTheDeviceInfoUntilResumed() throws Exception {
        ActivityController<ReleaseSuperControlActivity> c = Robolectric.buildActivity(ReleaseSuperControlActivity.class).setup();
        View tap = c.get().findViewById(R.id.layout_double_click);
        View info = c.get().findViewById(R.id.linearLayout_device_info);
        tap.performClick();
        Thread.sleep(510);
        tap.performClick();
        assertEquals(View.GONE, info.getVisibility());
        tap.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        // Pausing and resuming hides the panel again.
        c.pause().resume();
        assertEquals(View.GONE, info.getVisibility());
    }

    /**
     * Adds a lock-task package and an SMS restriction before unlocking, so the checks afterwards
     * prove that releasing clears both. It also queues success replies for the verify call and the
     * notify call.
     */
    private void release(ReleaseSuperControlActivity a) throws Exception {
        String pkg = app.getPackageName();
        dpm.setLockTaskPackages(admin, new String[]{pkg});
        dpm.addUserRestriction(admin, UserManager.DISALLOW_SMS);
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        // The spaces around the code are trimmed, because the recorded body carries "1234".
        unlock(a, " 1234 ", null);
        RecordedRequest verify = server.takeRequest(5, SECONDS);
        assertEquals("/user/device/verifyUnlockCode", verify.getPath());
        assertEquals("{\"userId\":\"u7\",\"controlPwd\":\"1234\"}", verify.getBody().readUtf8());
        // MainActivity is started only after the asynchronous verify reply, so the test polls with
        // peek, which does not consume the intent, before reading it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(dpm.isLockTaskPermitted(pkg));
        assertFalse(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_SMS));
        assertFalse(dpm.isDeviceOwnerApp(pkg));
        RecordedRequest notify = server.takeRequest(5, SECONDS);
        assertEquals("/user/device/notifyControlReleased", notify.getPath());
        assertEquals("{\"userId\":\"u7\"}", notify.getBody().readUtf8());
    }

    private ReleaseSuperControlActivity open() {
        return Robolectric.buildActivity(ReleaseSuperControlActivity.class).setup().get();
    }

    private static String title(ReleaseSuperControlActivity a) {
        return ((TextView) a.findViewById(R.id.title_device_auth)).getText().toString();
    }

    /**
     * Passing null enqueues nothing. Callers use this when no request should be made, or when the
     * reply is already queued.
     */
    private void unlock(ReleaseSuperControlActivity a, String code, String answer) {
        if (answer != null) {
            server.enqueue(new MockResponse().setBody(answer));
        }
        ((EditText) a.findViewById(R.id.code_edit1)).setText(code);
        a.findViewById(R.id.btn_unlock).performClick();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. On each pass it idles the
     * main looper so posted callbacks run, and the final assert fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Robolectric's device policy lacks the admin's own restrictions, dropping the owner and
     * refusing to clear a profile owner that the caller is not.
     */
    @Implements(DevicePolicyManager.class)
    public static class Dpm extends ShadowDevicePolicyManager {
        /**
         * Returns the user's restrictions whatever admin is passed, so a restriction added through
         * addUserRestriction is visible to code that reads it back per admin.
         */
        @Implementation
        protected Bundle getUserRestrictions(ComponentName admin) {
            return RuntimeEnvironment.getApplication().getSystemService(UserManager.class).getUserRestrictions();
        }

        @Implementation
        protected void clearDeviceOwnerApp(String pkg) {
            // Nulls the deviceOwner static field of ShadowDevicePolicyManager by reflection. This
            // ties the shadow to that private field name, and pkg is ignored.
            ReflectionHelpers.setStaticField(ShadowDevicePolicyManager.class, "deviceOwner", null);
        }

        @Implementation
        protected void clearProfileOwner(ComponentName admin) {
            // The SecurityException is thrown before the superclass clears anything, so an admin
            // that is not the profile owner leaves the state unchanged.
            if (!admin.equals(getProfileOwner())) {
                throw new SecurityException("not the profile owner");
            }
            super.clearProfileOwner(admin);
        }
    }
}
