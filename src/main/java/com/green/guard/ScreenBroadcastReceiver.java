/*
 * Handles screen, unlock, package and boot broadcasts. Screen-off and unlock set
 * Util.deviceInfo.isLocked and, while LinkState reports a connection and
 * ListeningService.messageClient exists, send message 41 built by Util.getDeviceInfo with the lock
 * flag; unlock also stamps the static screenOffTime. Package events are only logged with the
 * package name, and boot completion launches this app's launcher activity.
 */
package com.green.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.green.guard.data.Util;

import socket.LinkState;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    public String action = null;
    /**
     * Holds the time of the last unlock despite its name; being static it is shared by every
     * receiver instance in the process, and 0 means no unlock has been seen yet.
     */
    public static long screenOffTime = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {

        // 距上次解锁经过的毫秒数
        long duration = screenOffTime > 0 ? (System.currentTimeMillis() - screenOffTime) : 0;

        action = intent.getAction();

        if (Intent.ACTION_SCREEN_ON.equals(action)) {

            System.out.println("-------开屏");

        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

            System.out.println("-------锁屏,使用了  " + (duration / 1000) + "秒");

            //锁屏上传
            Util.deviceInfo.isLocked=true;
            // Both checks guard the send: without a connection or a client the new lock state is
            // only kept in Util.deviceInfo.
            if (LinkState.connected.get()) {
                if (ListeningService.messageClient != null) {
                    ListeningService.messageClient.send(41, Util.getDeviceInfo(ListeningService.appContext, ListeningService.userId, true));
                }
            }

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {// 解锁

            System.out.println("-------解锁");
            // 记录开屏时间
            screenOffTime = System.currentTimeMillis();

            //解锁上传
            Util.deviceInfo.isLocked=false;
            if (LinkState.connected.get()) {
                if (ListeningService.messageClient != null) {
                    ListeningService.messageClient.send(41, Util.getDeviceInfo(ListeningService.appContext, ListeningService.userId, false));
                }
            }
        }

        // A separate if chain, so it is tested after the screen chain for every action; for
        // package actions getData is a package: URI whose scheme-specific part is the package
        // name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();
            System.out.println("安装成功" + packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();
            System.out.println("替换成功" + packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();
            System.out.println("卸载成功" + packageName);
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)){
            System.out.println("执行自启动操作");
            // The intent from getLaunchIntentForPackage carries FLAG_ACTIVITY_NEW_TASK, which
            // starting an activity from a receiver context needs; it is null when the app has no
            // launcher activity.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(i);
        }
    }
}
