/*
 * Does the same check-then-start as the job service: it scans running services for
 * ListeningService and only when it is absent starts it in the foreground, logging rather than
 * rethrowing any exception.
 */
package com.green.guard;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartServiceReceiver extends BroadcastReceiver {


    @Override
    public final void onReceive(Context context, Intent intent) {

        // 检查服务是否已在运行
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (ListeningService.class.getName().equals(service.service.getClassName())) {
                return; // 服务已运行，退出
            }
        }

        try {
            System.out.println("AlarmManager触发，重启ListeningService...");
            Intent serviceIntent = new Intent(context, ListeningService.class);
            // startForegroundService obliges the started service to call startForeground within a
            // few seconds; the catch also covers the platform refusing a start made from the
            // background.
            context.startForegroundService(serviceIntent);
            System.out.println("ListeningService 已重启");
        } catch (Exception e) {
            System.out.println("重启服务失败: " + e.getMessage());
        }
    }

}
