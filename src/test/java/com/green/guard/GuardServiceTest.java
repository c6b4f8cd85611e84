/*
 * Tests the guard app under Robolectric, using a loopback ServerSocket on a free port as the
 * server. MessageClient.server is pointed at that port before anything connects. Most tests start
 * ListeningService, accept its connection, and then either read the JSON lines the app writes or
 * write lines for the app to read. setUp gives a fake game package a launcher activity so the
 * proxy screens have something to launch. tearDown shuts the service and both sockets, then waits
 * for LinkState to drop and resets the static hooks, so each test starts with the link down.
 */
package com.green.guard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.green.guard.data.MessageEvent;
import com.green.guard.data.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import socket.LinkState;
import socket.MessageClient;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

    /**
     * The only package given a launcher activity in setUp, so launches of it resolve. Names like
     * "no.such" have no activity and launch nothing.
     */
    private static final String GAME = "com.kid.game";
    /**
     * The exact line the app must write when the screen is unlocked: cmd 41 with a JSON string as
     * its data. The screen-off line is derived from it by replacing false with true.
     */
    private static final String UNLOCKED = "{\"cmd\":41,\"data\":\"{\\\"userId\\\":\\\"\\\",\\\"isLocked\\\":false}\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because EventBus delivers on the posting thread, which is the MessageClient reader
     * thread, while the test thread polls this field in await.
     */
    private volatile MessageEvent received;
    private ServerSocket server;
    private Socket peer;
    private ServiceController<ListeningService> service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the server is bound to loopback only. The
        // 5-second accept timeout makes startService fail instead of hanging if the service never
        // connects.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        // MessageClient splits this static when its reader thread starts, so it must be set before
        // any service is created.
        MessageClient.server = "127.0.0.1:" + server.getLocalPort();
        // Resets static flags that tests change, such as the events switch that
        // kioskProxyWithoutOwnerReportsOnlyIfEnabled turns off.
        Util.deviceInfo.isLocked = false;
        events.DebugSwitches.eventsEnabled.set(true);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Null in tests that never start the service, and in destroyUnregistersAndClosesLink,
        // which destroys it itself and clears the field.
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        if (peer != null) {
            peer.close();
        }
        // Closing peer and server ends the reader's readLine, and its finally block clears
        // LinkState.connected. Waiting for that flag stops a reader that is still alive from
        // flipping the flag during the next test.
        server.close();
        await(() -> !LinkState.connected.get());
        // These statics outlive the test instance, so they are cleared to keep one test's client
        // and listener out of the next.
        ListeningService.messageClient = null;
        ListeningService.eventListener = null;
        MessageClient.server = "127.0.0.1:9800";
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        received = event;
    }

    /**
     * Checks every 10 ms and fails after 500 tries, about five seconds.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
    }

    /**
     * The service connects from a background thread, so accept blocks until it does, and the wait
     * for LinkState covers the gap until the reader sets the flag. The returned reader gives the
     * lines the app sends, each read waiting up to 5 seconds.
     */
    private BufferedReader startService() throws Exception {
        service = Robolectric.buildService(ListeningService.class).create();
        peer = server.accept();
        peer.setSoTimeout(5000);
        await(LinkState.connected::get);
        return new BufferedReader(new InputStreamReader(peer.getInputStream(), UTF_8));
    }

    /**
     * sendBroadcast only queues the intent. Idling the main looper runs the registered receivers
     * before this method returns.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs only create with a "pkg" extra, so the result shows whether the activity called finish
     * inside onCreate.
     */
    private boolean finishes(Class<? extends Activity> type, String pkg) {
        return Robolectric.buildActivity(type, new Intent().putExtra("pkg", pkg)).create().get().isFinishing();
    }

    private String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next launch in
     * order.
     */
    private String launched() {
        return started(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Exercises both keep-alive paths in turn: the job's onStartJob with null parameters, then the
     * alarm's receiver.
     */
    private void restart(RestartServiceJobService job) {
        job.onStartJob(null);
        broadcast(new Intent(app, RestartServiceReceiver.class));
    }

    @Test
    public void launchStartsTheGuardServiceInTheForegroundAndEachButtonItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ListeningService.class.getName(), started.getComponent().getClassName());
        // buttons and screens are parallel arrays. Clicking the i-th button must launch the i-th
        // class.
        int[] buttons = {R.id.btn_release_control, R.id.btn_show_log, R.id.btn_teach_oneself,
            R.id.btn_tip_auto_start, R.id.btn_tip_auto_start_huawei, R.id.btn_tip_auxiliary_start, R.id.btn_tip};
        Class<?>[] screens = {ReleaseSuperControlActivity.class, ShowLogActivity.class, TeachOneselfActivity.class,
            TipAutoStartActivity.class, TipAutoStartHuaweiActivity.class, TipAuxiliaryStartActivity.class,
            TipActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), launched());
        }
    }

    @Test
    public void serviceGoesForegroundSchedulesAndConnects() throws Exception {
        // commit writes synchronously, so USER_ID is already stored when the service reads it
        // during create.
        app.getSharedPreferences("login", 0).edit().putString("USER_ID", "kid").commit();
        startService();
        assertEquals("kid", ListeningService.userId);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        ComponentName job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService();
        assertEquals(RestartServiceJobService.class.getName(), job.getClassName());
        // The alarm's PendingIntent holds the intent it will fire, and that intent must target
        // RestartServiceReceiver.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(RestartServiceReceiver.class.getName(), started(shadowOf(alarm).getSavedIntent()));
    }

    @Test
    public void serverLineArrivesAsEventAndLinkFollows() throws Exception {
        startService();
        EventBus.getDefault().register(this);
        // The line ends in a newline because the client reads with readLine. Nothing is posted
        // until the newline arrives.
        peer.getOutputStream().write("{\"cmd\":11111,\"data\":\"x\"}\n".getBytes(UTF_8));
        await(() -> received != null);
        assertEquals(11111, received.cmd);
        assertEquals("x", received.data);
        // Closing the far end makes readLine return null, and the reader's finally block clears
        // the link flag.
        peer.close();
        await(() -> !LinkState.connected.get());
    }

    @Test
    public void keepAliveStartsServiceOnlyWhenNotRunning() {
        RestartServiceJobService job = Robolectric.buildService(RestartServiceJobService.class).create().get();
        restart(job);
        // Nothing is reported as running, so both restart paths start the service: two start
        // intents, in order.
        for (int i = 0; i < 2; i++) {
            assertEquals(ListeningService.class.getName(), started(shadowOf(app).getNextStartedService()));
        }
        RunningServiceInfo running = new RunningServiceInfo();
        running.service = new ComponentName(app, ListeningService.class);
        // Once ActivityManager lists ListeningService as running, neither path starts it again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        restart(job);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenReceiverReportsLogsAndOpensAppOnBoot() throws Exception {
        BufferedReader in = startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off must be reported as locked and user present as unlocked, in that order, each
        // as one line.
        assertEquals(UNLOCKED.replace("false", "true"), in.readLine());
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(UNLOCKED, in.readLine());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stdout so the receiver's printed lines for the three package actions can be
        // compared. The package name a.b comes from the package: URI.
        System.setOut(new PrintStream(log, true, UTF_8));
        for (String a : new String[] {"ADDED", "REPLACED", "REMOVED"}) {
            new ScreenBroadcastReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_" + a, Uri.parse("package:a.b")));
        }
        System.setOut(out);
        assertEquals("安装成功a.b\n替换成功a.b\n卸载成功a.b\n", log.toString(UTF_8));
        // Boot completed must open the main screen.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainActivity.class.getName(), launched());
    }

    @Test
    public void onlyStudyReportIsRelayedToServer() throws Exception {
        BufferedReader in = startService();
        broadcast(new Intent("com.green.guard.STUDY_REPORT").putExtra("message", "学霸"));
        assertEquals("{\"cmd\":18888,\"data\":\"学霸\"}", in.readLine());
        // The server sends two lines. The first, cmd 11111 with no data, produces no output, so
        // the first line read back is the one relayed from the second, cmd 18888 line.
        peer.getOutputStream().write("{\"cmd\":11111}\n{\"cmd\":18888,\"data\":\"a\"}\n".getBytes(UTF_8));
        assertEquals("{\"cmd\":18888,\"data\":\"a\"}", in.readLine());
    }

    @Test
    public void openProxyLaunchesPackageAndFinishes() {
        assertTrue(finishes(OpenProxyActivity.class, GAME));
        assertEquals(GAME + ".Main", launched());
        assertTrue(finishes(OpenProxyActivity.class, "no.such"));
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName admin = new ComponentName(app, DeviceMangerBroadCast.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // With the app as device owner and GAME allowed for lock task, the launch is expected to
        // go through startActivityForResult with options that turn lock task mode on.
        shadowOf(dpm).setDeviceOwner(admin);
        dpm.setLockTaskPackages(admin, new String[] {GAME});
        assertTrue(finishes(OpenProxyActivity.class, GAME));
        assertTrue(ActivityOptions.fromBundle(shadowOf(app).getNextStartedActivityForResult().options).getLockTaskMode());
    }

    @Test
    public void kioskProxyAsOwnerLaunchesOrReportsUnknown() throws Exception {
        ComponentName admin = new ComponentName(app, DeviceMangerBroadCast.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setDeviceOwner(admin);
        BufferedReader in = startService();
        assertTrue(finishes(KioskProxyActivity.class, GAME));
        // Before launching a known package as owner, the lock task list becomes this app, GAME and
        // one more fixed package.
        assertArrayEquals(new String[] {"com.green.guard", GAME, "com.miui.securitycenter"},
                dpm.getLockTaskPackages(admin));
        assertEquals(GAME + ".Main", launched());
        assertTrue(finishes(KioskProxyActivity.class, "no.such"));
        // An unknown package shrinks the list back to this app alone and is reported as cmd 96
        // with the package name.
        assertArrayEquals(new String[] {"com.green.guard"}, dpm.getLockTaskPackages(admin));
        assertEquals("{\"cmd\":96,\"data\":\"no.such\"}", in.readLine());
    }

    @Test
    public void kioskProxyWithoutOwnerReportsOnlyIfEnabled() throws Exception {
        BufferedReader in = startService();
        assertTrue(finishes(KioskProxyActivity.class, GAME));
        events.DebugSwitches.eventsEnabled.set(false);
        // With events switched off, the report for "no.one" is not written. The first line the
        // server reads is therefore the report for "no.two".
        assertTrue(finishes(KioskProxyActivity.class, "no.one"));
        events.DebugSwitches.eventsEnabled.set(true);
        finishes(KioskProxyActivity.class, "no.two");
        assertEquals("{\"cmd\":96,\"data\":\"no.two\"}", in.readLine());
    }

    @Test
    public void screenChangesSentOnlyWhileConnected() throws Exception {
        BufferedReader in = startService();
        // With the flag forced false, screen off still updates isLocked but writes nothing. So the
        // first line read after the flag is restored is the unlock line.
        LinkState.connected.set(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Util.deviceInfo.isLocked);
        LinkState.connected.set(true);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(UNLOCKED, in.readLine());
    }

    @Test
    public void refusedConnectionLeavesLinkDown() throws Exception {
        server.close();
        // The flag is set true first, so the wait shows the failed connect clearing it in the
        // reader's finally block.
        LinkState.connected.set(true);
        service = Robolectric.buildService(ListeningService.class).create();
        await(() -> !LinkState.connected.get());
    }

    @Test
    public void destroyUnregistersAndClosesLink() throws Exception {
        startService();
        ListeningService s = service.get();
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        await(() -> !LinkState.connected.get());
        assertFalse(EventBus.getDefault().isRegistered(s));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The kiosk proxy must still finish for an unknown package after the service is gone.
        assertTrue(finishes(KioskProxyActivity.class, "no.such"));
    }
}
