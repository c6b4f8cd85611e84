package com.green.guard.data;

/**
 * One app usage record. start and end are kept in msgBody as JSON.
 */
public class Log {
    public String msgId;
    public int seq;
    public String ymd;
    public String msgBody;
    public int duration;
    public String appName;
    public String packageName;
    public long start;
    public long end;
}
