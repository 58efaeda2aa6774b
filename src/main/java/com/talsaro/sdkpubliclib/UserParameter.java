/*
 * Plain mutable holder for the Cps-sdk of a registered user's id, name, channel number and device
 * number. Every field starts null, and each getter returns exactly what its setter last stored,
 * with no checks.
 */
package com.talsaro.sdkpubliclib;

/**
 * Cps-sdk 注册用户信息
 */
public class UserParameter {
    //用户id
    private String userId;
    //用户名
    private String userName;
    //渠道号
    private String jh_channel;
    //设备号
    private String imei;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJh_channel() {
        return jh_channel;
    }

    public void setJh_channel(String jh_channel) {
        this.jh_channel = jh_channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
