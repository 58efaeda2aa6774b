// Stands in for com.talsaro.xinshucps.XSCPSSDK, the XinShu CPS module that XinShuCpsPlugin loads by
// reflection: it only takes the calls, records the last one and logs it.
package com.talsaro.xinshucps;

import android.content.Context;

import com.solbedor.sdk.union.common.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class XSCPSSDK {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("XSCPSSDK", method + Arrays.toString(args));
    }

    public void init(Context context, HashMap<String, String> dataParams) {
        record("init", context, dataParams);
    }

    public void login(Context context, HashMap<String, String> dataMap) {
        record("login", context, dataMap);
    }

    public void register(Context context, HashMap<String, String> dataMap) {
        record("register", context, dataMap);
    }

    public void order(Context context, JSONObject orderObject) {
        record("order", context, orderObject);
    }

    public void pay(Context context, JSONObject jsonObject) {
        record("pay", context, jsonObject);
    }
}
