package com.green.guard.data;

/**
 * Study progress of one book (grade) of words.
 */
public class Book {
    public String bookName;
    public int count;
    public int reciteCount;
    public int graspCount;
    public int unGraspCount;
    public int times;
    public float rate;
}
