/*
 * Mutable holder of the device number and channel number sent with a Cps-sdk login; both start
 * null and are stored unchecked.
 */
package com.talsaro.sdkpubliclib.cps;

/**
 * Cps-sdk 登录信息
 */
public class LoginParameter {
    //设备号
    private String imei;
    //渠道号
    private String jh_channel;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getJh_channel() {
        return jh_channel;
    }

    public void setJh_channel(String jh_channel) {
        this.jh_channel = jh_channel;
    }
}
