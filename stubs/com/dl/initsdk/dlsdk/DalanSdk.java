// Stands in for com.dl.initsdk.dlsdk.DalanSdk, the DaLan module that DaLanSDKPlugin loads by
// reflection: it only takes the calls, records the last one and logs it.
package com.dl.initsdk.dlsdk;

import android.content.Context;

import com.solbedor.sdk.union.common.Log;

import java.util.Arrays;
import java.util.HashMap;

public class DalanSdk {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("DalanSdk", method + Arrays.toString(args));
    }

    public void init(Context context) {
        record("init", context);
    }

    public void login(String cpsUserId) {
        record("login", cpsUserId);
    }

    public void register() {
        record("register");
    }

    public void order(String data) {
        record("order", data);
    }

    public void payComplete(String data) {
        record("payComplete", data);
    }

    public void uploadUserData(String userId, HashMap<String, String> roleMap, Integer type) {
        record("uploadUserData", userId, roleMap, type);
    }

    public void onResume(Context context) {
        record("onResume", context);
    }

    public void onPause(Context context) {
        record("onPause", context);
    }
}
