package com.green.guard;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the growth score that the study screens show and raise.
 */
public class ReciteWordsActivity extends AppCompatActivity {
    public static int reciteScore;
}
