/*
 * Job callback that starts ListeningService as a foreground service unless the running-service
 * list already shows it, logging any start failure. All work happens inside onStartJob, and the
 * job is reported finished on return.
 */
package com.green.guard;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

public class RestartServiceJobService extends JobService {
    @Override
    public final boolean onStartJob(JobParameters params) {
        System.out.println("JobService 触发，重启 ListeningService...");

        // 检查服务是否已在运行
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 getRunningServices returns only the caller's own services, which is enough
        // here because the match is on this app's ListeningService class name.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (ListeningService.class.getName().equals(service.service.getClassName())) {
                return false; // 服务已运行，退出
            }
        }

        // 重启服务
        try {
            Intent intent = new Intent(this, ListeningService.class);
            startForegroundService(intent);
            System.out.println("ListeningService 已通过 JobService 重启");
        } catch (Exception e) {
            System.out.println("JobService 重启失败: " + e.getMessage());
        }
        // false tells the scheduler no work continues after return, so jobFinished is never needed
        // and onStopJob is not expected to be called.
        return false; // 不需要异步处理
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
