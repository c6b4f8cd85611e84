package com.green.guard;

import com.green.guard.data.Word;

import java.util.Comparator;

/**
 * Order of a task's words by seq: 0 temp-task words, whose seq is the error count, highest first;
 * 1 book words, whose seq is the book's sort, lowest first.
 */
public class WordComparator implements Comparator<Word> {
    private final int index;

    public WordComparator(int index) {
        this.index = index;
    }

    @Override
    public int compare(Word a, Word b) {
        return index == 0 ? Integer.compare(b.seq, a.seq) : Integer.compare(a.seq, b.seq);
    }
}
