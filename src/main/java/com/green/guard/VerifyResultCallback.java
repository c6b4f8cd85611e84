/*
 * Handles OkHttp's reply to an unlock code check off the UI thread and moves every UI change onto
 * it with runOnUiThread. A non-2xx reply is treated like a network failure; otherwise the success
 * flag either releases control or takes one try from the shared count.
 */
package com.green.guard;

import android.widget.Toast;

import com.google.gson.JsonParser;
import com.green.guard.data.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The server's answer to an unlock code: {"success": true} releases control, false costs a try.
 */
public class VerifyResultCallback implements Callback {
    private final ReleaseSuperControlActivity activity;

    public VerifyResultCallback(ReleaseSuperControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> Toast.makeText(activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            // The response is closed first because onFailure never reads the body.
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        boolean right = JsonParser.parseString(response.body().string()).getAsJsonObject().get("success").getAsBoolean();
        activity.runOnUiThread(() -> {
            if (right) {
                activity.releaseControl();
                return;
            }
            // From the initial 5, the fifth wrong code leaves 0 tries, and the check below
            // disables the unlock button.
            Util.configBean.tryCount--;
            Toast.makeText(activity, "解锁码错误，还可尝试" + Util.configBean.tryCount + "次", Toast.LENGTH_SHORT).show();
            if (Util.configBean.tryCount <= 0) {
                activity.unlockButton.setEnabled(false);
            }
        });
    }
}
