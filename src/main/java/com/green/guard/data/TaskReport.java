/*
 * Plain fields only: callers fill and read them directly, and nothing is computed here.
 */
package com.green.guard.data;

/**
 * Result of one recite task.
 */
public class TaskReport {
    public int reciteCount;
    public int errorCount;
    public int reciteTime;
    public int reviewCount;
    public int reviewTime;
    public long lastTime;
    public float accuracy;
}
