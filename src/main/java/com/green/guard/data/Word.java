package com.green.guard.data;

/**
 * A word as the study screens show it: yw the English word, zw its meaning, yb its phonetic.
 * id holds the grade (book) the word belongs to.
 */
public class Word {
    public String id;
    public String yw;
    public String zw;
    public String yb;
    public int seq;
    public int errorTimes;
}
