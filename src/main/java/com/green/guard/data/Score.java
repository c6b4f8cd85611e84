/*
 * Counters of recite, error and learn times kept together.
 */
package com.green.guard.data;

public class Score {
    public int reciteTimes;
    public int errorTimes;
    public int learnTimes;
}
