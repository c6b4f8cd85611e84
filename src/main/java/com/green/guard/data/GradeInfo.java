package com.green.guard.data;

/**
 * Practice progress over the questions of one grade, subject and book.
 */
public class GradeInfo {
    public int total;
    public int practiceCount;
    public int errorCount;
    public int minTimes;
}
