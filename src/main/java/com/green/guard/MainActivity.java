package com.green.guard;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: starts the guard service in the foreground and opens the app's screens.
 */
public class MainActivity extends AppCompatActivity {

    /** The buttons, in the order of MainClickListener.SCREENS. */
    public static final int[] BUTTONS = {R.id.btn_release_control, R.id.btn_show_log,
            R.id.btn_teach_oneself, R.id.btn_tip_auto_start, R.id.btn_tip_auto_start_huawei,
            R.id.btn_tip_auxiliary_start, R.id.btn_tip};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startForegroundService(new Intent(this, ListeningService.class));
        setContentView(R.layout.activity_main);
        for (int i = 0; i < BUTTONS.length; i++) {
            findViewById(BUTTONS[i]).setOnClickListener(new MainClickListener(this, i));
        }
    }
}
