/*
 * Forwards the "message" string extra of each broadcast onto the default EventBus as a
 * MessageEvent with code 18888 for whichever subscriber handles that code; a missing extra is
 * posted as null.
 */
package com.green.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.green.guard.data.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class StudyReportReceiver extends BroadcastReceiver {


    @Override
    public final void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("message");
        System.out.println("收到来自学霸单词本的消息：" + data);
        EventBus.getDefault().post(new MessageEvent(18888, data));
    }

}
