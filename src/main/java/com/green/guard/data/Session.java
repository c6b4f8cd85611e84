package com.green.guard.data;

/**
 * Time spent in one app on one day.
 */
public class Session {
    public String ymd;
    public String packageName;
    public int duration;
}
