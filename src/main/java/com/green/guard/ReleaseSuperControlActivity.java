/*
 * Lets the user lift the app's device management. onCreate binds the code field, the unlock button
 * and a tappable layout to ControlClickListener instances, one built with 0 and one with 1.
 * onResume disables the button once Util.configBean.tryCount is used up, raises the keyboard and
 * labels which admin level the device holds. verifyUnlockCode posts the user id and entered
 * password as JSON and hands the reply to VerifyResultCallback. releaseControl clears restrictions
 * and policies, drops the owner or admin role, reports the release with the saved user id and
 * returns to MainActivity.
 */
package com.green.guard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import admin.DeviceAdminChecker;
import admin.PolicyHelper;

import com.google.gson.Gson;
import com.green.guard.data.DeviceDto;
import com.green.guard.data.Util;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 解除超级管控
 */
public class ReleaseSuperControlActivity extends AppCompatActivity {

    /**
     * Private "login" preferences; releaseControl reads USER_ID from it and falls back to an empty
     * string when the key is absent.
     */
    public SharedPreferences prefs;//登录信息
    public EditText codeEdit;
    public Button unlockButton;

    public TextView authTitle;//权限级别标题
    public TextView deviceInfoTitle;//设备信息标题
    public LinearLayout doubleClickLayout;
    public LinearLayout deviceInfoLayout;

    /**
     * Both click timestamps start at zero and are public; nothing in this class reads or writes
     * them afterwards.
     */
    public long lastClickTime = 0;
    public long previousClickTime = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        System.out.println("ReleaseControlActivity onCreate");
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this); // 启用边缘到边缘显示
        setContentView(R.layout.activity_release_super_control);


        prefs = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE);
        codeEdit = findViewById(R.id.code_edit1);
        unlockButton = findViewById(R.id.btn_unlock);
        unlockButton.setBackgroundColor(Color.argb(255, 71, 197, 147));
        // The same listener class serves both views and is told them apart by the second argument:
        // 0 here for the unlock button, 1 below for doubleClickLayout.
        unlockButton.setOnClickListener(new ControlClickListener(this, 0));

        authTitle = findViewById(R.id.title_device_auth);
        deviceInfoTitle = findViewById(R.id.title_device_info);
        doubleClickLayout = findViewById(R.id.layout_double_click);
        deviceInfoLayout = findViewById(R.id.linearLayout_device_info);

        doubleClickLayout.setOnClickListener(new ControlClickListener(this, 1));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onResume() {
        super.onResume();

        // A count at or below zero only disables the button; nothing in this class enables it
        // again, so it stays off for the rest of this activity's life.
        if (Util.configBean.tryCount <= 0) {
            unlockButton.setEnabled(false);
        }

        System.out.println("ReleaseControlActivity onResume");

        //获取焦点
        codeEdit.requestFocus();
        //弹出输入法
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(codeEdit, InputMethodManager.SHOW_IMPLICIT);
            inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
        }

        // The device info block is hidden again on every resume, whatever state it was left in.
        deviceInfoLayout.setVisibility(View.GONE);

        //当前设备获得了什么权限
        if( DeviceAdminChecker.isDeviceOwner(this)) {//当前设备是否获得了设备所有者权限
            authTitle.setText("当前设备获得了王者级权限");
        }else if( DeviceAdminChecker.isDeviceAdmin(this)) {//当前设备是否通过了设备管理员权限
            authTitle.setText("当前设备获得了黄金级权限");
        }
    }

    /**
     * Returns as soon as the call is queued; the outcome reaches VerifyResultCallback, which holds
     * this activity, on an OkHttp worker thread, so any UI change made there must be posted to the
     * main thread.
     */
    public final void verifyUnlockCode(String userId, String controlPwd) {
        DeviceDto deviceDto = new DeviceDto();
        deviceDto.setUserId(userId);
        deviceDto.setControlPwd(controlPwd);

        Gson gson = new Gson();
        // Gson turns the DTO, carrying the user id and password just set, into the JSON body.
        String json = gson.toJson(deviceDto);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(json, mediaType);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(DeviceAdminChecker.serverUrl + "/user/device/verifyUnlockCode")
                .build();
        client.newCall(request).enqueue(new VerifyResultCallback(this));
    }

    /**
     * Only the branch for the highest role held runs; with no role both are skipped, so no toast
     * or server notice goes out, yet MainActivity is still opened and this activity finished.
     */
    public final void  releaseControl(){
        String userId = prefs.getString("USER_ID", "");
        ComponentName devAdminReceiver = new ComponentName(this, DeviceMangerBroadCast.class);

        if( DeviceAdminChecker.isDeviceOwner(getApplicationContext())) { //设备所有者权限

            // Restrictions and policies are cleared while the owner role is still held, since
            // DevicePolicyManager calls need that role and it is given up two lines later.
            PolicyHelper.clearRestrictions(this);
            PolicyHelper.clearPolicies(this);

            DevicePolicyManager dm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // clearDeviceOwnerApp takes a package name, so the receiver component only supplies
            // this app's package here.
            dm.clearDeviceOwnerApp(devAdminReceiver.getPackageName());//移除设备所有者
            Toast.makeText(getApplicationContext(), "绿提守护超级管控权限已解除，现在您可以手动卸载绿提守护孩子端了...", Toast.LENGTH_SHORT).show();
            DeviceAdminChecker.notifyControlReleased(getApplicationContext(), userId);

        }else if( DeviceAdminChecker.isDeviceAdmin(getApplicationContext())){//设备管理员权限

            PolicyHelper.clearRestrictions(this);
            PolicyHelper.clearPolicies(getApplicationContext());

            DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // removeActiveAdmin takes the component itself; the profile-owner check then clears
            // that role as well when this package also holds it.
            manager.removeActiveAdmin(devAdminReceiver);
            if (manager.isProfileOwnerApp(devAdminReceiver.getPackageName())) {
                manager.clearProfileOwner(devAdminReceiver);
            }
            Toast.makeText(getApplicationContext(), "绿提守护超级管控权限已解除，现在您可以手动卸载绿提守护孩子端了...", Toast.LENGTH_SHORT).show();
            DeviceAdminChecker.notifyControlReleased(getApplicationContext(), userId);

        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item finishes the activity, but true is returned for every item,
        // so no other handler sees any selection.
        if ((item.getItemId() == android.R.id.home)){
            finish();
        }
        return true;
    }

}
