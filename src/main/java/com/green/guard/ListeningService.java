/*
 * Runs as a foreground service that fills the app's shared static fields for other classes to
 * read: the application context, the logged-in user id, the word database and the message client.
 * onCreate tees printed output into a log file, loads the bundled words on first run, posts an
 * ongoing notification, listens for screen events, and schedules a periodic job and a repeating
 * alarm aimed at restart components. It then connects the message client and subscribes to
 * EventBus. onMessageEvent relays study reports to the server and starts LearnWordsActivity for a
 * learn task, and onDestroy undoes the registrations.
 */
package com.green.guard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.green.guard.data.DatabaseHelper;
import com.green.guard.data.MessageEvent;
import com.green.guard.data.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import events.EventListener;
import socket.MessageClient;

/**
 * The guard service: keeps the link to the parent's server and the app's shared state.
 */
public class ListeningService extends Service {

    /**
     * These statics are set in onCreate, so until the service has started they hold their initial
     * values.
     */
    public static Context appContext;
    public static String userId = "";
    public static DatabaseHelper dbHelper;
    /**
     * Atomic because it is read and written from more than one class; LearnWordsClickListener sets
     * it false when a session closes.
     */
    public static final AtomicBoolean isLearning = new AtomicBoolean(false);
    public static MessageClient messageClient;
    /**
     * Refers to the same object as messageClient, so event reports go over that link.
     */
    public static EventListener eventListener;

    private static final String CHANNEL_ID = "guard";
    /**
     * Scheduling again with the same job id replaces the earlier job instead of adding one.
     */
    private static final int JOB_ID = 1;
    /** How often the job and the alarm check that the service still runs. */
    private static final long RESTART_INTERVAL = 15 * 60 * 1000L;

    /** Set once what the app prints also goes to app_log.txt, which ShowLogActivity shows. */
    static boolean logging;

    private ScreenBroadcastReceiver screenReceiver;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Without this guard a second onCreate in the same process would wrap the tee again, and
        // every printed line would reach the file twice.
        if (!logging) {
            logging = true;
            logToFile(new File(getFilesDir(), "app_log.txt"));
        }
        appContext = getApplicationContext();
        // Read once here, so a login made later is not seen until the service is created again.
        userId = getSharedPreferences("login", MODE_PRIVATE).getString("USER_ID", "");
        dbHelper = new DatabaseHelper(this);
        // The bundled word list is loaded once, when the database does not exist yet.
        if (!getDatabasePath(dbHelper.getDatabaseName()).exists()) {
            dbHelper.initData(this);
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        // A service started with startForegroundService must call startForeground soon, or the
        // system stops it; the notification uses id 1.
        startForeground(1, notification);

        // Screen broadcasts reach only receivers registered at run time.
        screenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

        // The platform's shortest period for a periodic job is 15 minutes, which RESTART_INTERVAL
        // matches.
        getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(this, RestartServiceJobService.class))
                .setPeriodic(RESTART_INTERVAL)
                .build());
        // The same request code and intent yield the same PendingIntent, so setRepeating replaces
        // the earlier alarm rather than stacking another.
        PendingIntent restart = PendingIntent.getBroadcast(this, 0,
                new Intent(this, RestartServiceReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device; the first alarm fires one interval from now.
        getSystemService(AlarmManager.class).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + RESTART_INTERVAL, RESTART_INTERVAL, restart);

        messageClient = new MessageClient();
        eventListener = messageClient;
        messageClient.connect();
        // Registered only after messageClient exists, since onMessageEvent sends through it.
        EventBus.getDefault().register(this);
    }

    /**
     * Relays StudyReportReceiver's study report to the server, and starts the server's learn task
     * (11110): its data is a temp-task id, or book-unit-count for a book task.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Command 18888 carries a study report on to the server unchanged.
        if (event.getCmd() == 18888) {
            messageClient.send(18888, event.data);
        } else if (event.getCmd() == 11110) {
            // NeedReciteKey is set for both kinds of task, but ReciteTask changes only for a book
            // task, so a temp task leaves the previous book values in place.
            Util.NeedReciteKey = event.data;
            if (event.data.contains("-")) {
                // For data X-2-20 the book is X, the unit 2 and the count 20.
                String[] parts = event.data.split("-");
                Util.ReciteTask.book = parts[0];
                Util.ReciteTask.unit = Integer.parseInt(parts[1]);
                Util.ReciteTask.count = Integer.parseInt(parts[2]);
            }
            // NEW_TASK is required to start an activity from a service context; the raw data goes
            // along as the extra msg.
            startActivity(new Intent(this, LearnWordsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("msg", event.data));
        }
    }

    /** Everything printed still goes where it went, and is appended to file too. */
    private static void logToFile(File file) {
        // The original stream is kept so that printed output still reaches the console.
        PrintStream console = System.out;
        try {
            // Opened in append mode, so the log grows across runs.
            OutputStream log = new FileOutputStream(file, true);
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    console.write(b);
                    log.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    console.write(b, off, len);
                    log.write(b, off, len);
                }

                @Override
                public void flush() {
                    console.flush();
                }
            }, true, "UTF-8"));
        } catch (IOException e) {
            // If the file cannot be opened, System.out stays as it was and logging stays true, so
            // nothing retries.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Unregistered first so that no event can arrive after the client is closed.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(screenReceiver);
        messageClient.close();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
