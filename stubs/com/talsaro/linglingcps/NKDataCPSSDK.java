// Stands in for com.talsaro.linglingcps.NKDataCPSSDK, the LingLing CPS module that
// LingLingCpsPlugin loads by reflection: it only takes the calls, records the last one and logs it.
package com.talsaro.linglingcps;

import android.content.Context;

import com.solbedor.sdk.union.common.Log;

import java.util.Arrays;

public class NKDataCPSSDK {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static final NKDataCPSSDK INSTANCE = new NKDataCPSSDK();

    public static NKDataCPSSDK getInstance() {
        return INSTANCE;
    }

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("NKDataCPSSDK", method + Arrays.toString(args));
    }

    public void init(Context context) {
        record("init", context);
    }

    public void onDestroy() {
        record("onDestroy");
    }

    /**
     * Takes the JSON payload the plugin builds (gameId, channelId, type, deviceId, uuid, time and
     * the role fields).
     */
    public void uploadData(String data) {
        record("uploadData", data);
    }
}
