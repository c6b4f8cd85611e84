/*
 * Small dark-grey window that lets touches pass through. onCreate sizes and places it at 700 by
 * 150 pixels with offsets 100 and 20, and registers MsgReceiver for ACTION_PROGRESS broadcasts,
 * which only logs the progress extra. onDestroy unregisters the receiver.
 */
package com.green.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class TipActivity extends AppCompatActivity {

    /** Action of the progress broadcasts that MsgReceiver logs. */
    public static final String ACTION_PROGRESS = "com.green.guard.TIP_PROGRESS";

    /**
     * Registered in onCreate and unregistered in onDestroy; that pair must stay matched, since
     * unregistering a receiver that was never registered throws.
     */
    public MsgReceiver msgReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel);//加载布局
        // 窗口不接收触摸事件
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        //窗口全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //设置窗口位置
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.x = 100;
        wlp.y = 20;
        //设置窗口大小
        wlp.width = 700;
        wlp.height = 150;
        // Changes to the attributes object only take effect once it is set back on the window
        // here.
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));//设置窗口背景颜色

        System.out.println("99 TipActivity onCreate");

        msgReceiver = new MsgReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, msgReceiver, new IntentFilter(ACTION_PROGRESS), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }

    /**
     * A non-static inner class, so it keeps a reference to the activity until unregistered.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A broadcast without the extra logs progress 0.
            int progress = intent.getIntExtra("progress", 0);//接收Service中传递的数据
            System.out.println("PixelActivity 收到service传递的数据，progress=" + progress);
        }

    }
}
