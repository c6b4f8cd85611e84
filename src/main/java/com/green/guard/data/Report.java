package com.green.guard.data;

/**
 * Totals over all finished recite tasks.
 */
public class Report {
    public int reciteTimes;
    public int reciteCount;
    public int errorCount;
    public int useTime;
    public float accuracy;
}
