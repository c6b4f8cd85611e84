package com.green.guard.data;

/**
 * A book recite task: count words of unit (0 for the whole book) of book.
 */
public class ReciteTask {
    public String book;
    public int unit;
    public int count;
}
