// Stands in for com.talsaro.kuaishousdk.KuaiShouSDKImpl, the KuaiShou ad module that
// KuaiShouSDKPlugin loads by reflection: it only takes the calls, records the last one and logs it.
package com.talsaro.kuaishousdk;

import android.content.Context;

import com.solbedor.sdk.union.common.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class KuaiShouSDKImpl {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("KuaiShouSDKImpl", method + Arrays.toString(args));
    }

    public void init(Context context, String channelId) {
        record("init", context, channelId);
    }

    public void onCreate() {
        record("onCreate");
    }

    public void register(JSONObject registerInfo) {
        record("register", registerInfo);
    }

    public void onEvent(String eventName, JSONObject data) {
        record("onEvent", eventName, data);
    }

    public void onEvent(String eventName) {
        record("onEvent", eventName);
    }

    public void onPay(double amount, JSONObject payInfo) {
        record("onPay", amount, payInfo);
    }

    public void submitOrder(double price) {
        record("submitOrder", price);
    }

    public void paySuccess(double price) {
        record("paySuccess", price);
    }
}
