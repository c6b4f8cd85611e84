package com.green.guard.data;

/**
 * Body of the unlock code check sent to the server.
 */
public class DeviceDto {
    public String userId;
    public String controlPwd;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setControlPwd(String controlPwd) {
        this.controlPwd = controlPwd;
    }
}
