/*
 * Answers whether this app is device owner or an active device admin, through the
 * DevicePolicyManager that policyManager fetches, and posts a release notice to the server.
 * notifyControlReleased builds a JSON body holding the user id, posts it to serverUrl plus the
 * endpoint path and returns at once, while OkHttp runs the call on its own thread and the callback
 * only prints the outcome.
 */
package admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.JsonObject;
import com.green.guard.DeviceMangerBroadCast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What this app may do on the device, and the server's device endpoints.
 */
public class DeviceAdminChecker {

    /** Base URL of the server's HTTP endpoints. */
    public static String serverUrl = "http://127.0.0.1:9801";

    public static boolean isDeviceOwner(Context context) {
        return policyManager(context).isDeviceOwnerApp(context.getPackageName());
    }

    public static boolean isDeviceAdmin(Context context) {
        // False unless the DeviceMangerBroadCast component is an active admin, which is the same
        // component the policy calls in PolicyHelper name.
        return policyManager(context).isAdminActive(new ComponentName(context, DeviceMangerBroadCast.class));
    }

    /** Tells the server, without waiting, that this device's control has been released. */
    public static void notifyControlReleased(Context context, String userId) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        Request request = new Request.Builder()
                .post(RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")))
                .url(serverUrl + "/user/device/notifyControlReleased")
                .build();
        // enqueue returns immediately; onFailure and onResponse run later on an OkHttp worker
        // thread, not the caller's.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("notifyControlReleased failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                System.out.println("notifyControlReleased: " + response.code());
                // Closing releases the connection even though the body is never read.
                response.close();
            }
        });
    }

    static DevicePolicyManager policyManager(Context context) {
        // Fetched again on every call rather than cached.
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
