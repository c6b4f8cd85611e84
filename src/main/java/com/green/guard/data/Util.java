package com.green.guard.data;

import android.content.Context;

import com.google.gson.Gson;

/**
 * State shared across the app: the device's lock state, the unlock tries left and the current
 * recite task.
 */
public class Util {

    public static final DeviceInfo deviceInfo = new DeviceInfo();
    public static final ConfigBean configBean = new ConfigBean();
    /** Key of the current task: a temp-task id, or a book task when it holds '-'. */
    public static String NeedReciteKey = "";
    public static ReciteTask ReciteTask = new ReciteTask();

    public static class DeviceInfo {
        public String userId;
        public boolean isLocked;
    }

    public static class ConfigBean {
        public int tryCount = 5;
    }

    public static String getDeviceInfo(Context context, String userId, boolean locked) {
        deviceInfo.userId = userId;
        deviceInfo.isLocked = locked;
        return new Gson().toJson(deviceInfo);
    }
}
