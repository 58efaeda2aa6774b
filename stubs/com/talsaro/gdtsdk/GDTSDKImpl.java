// Stands in for com.talsaro.gdtsdk.GDTSDKImpl, the GDT ad module that GDTSDKPlugin loads by
// reflection: it only takes the calls, records the last one and logs it.
package com.talsaro.gdtsdk;

import android.app.Activity;
import android.app.Application;

import com.solbedor.sdk.union.common.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class GDTSDKImpl {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static final GDTSDKImpl INSTANCE = new GDTSDKImpl();

    public static GDTSDKImpl getInstance() {
        return INSTANCE;
    }

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("GDTSDKImpl", method + Arrays.toString(args));
    }

    public void initApplication(Application application) {
        record("initApplication", application);
    }

    /**
     * True: the GDT module is present.
     */
    public boolean isGDT() {
        record("isGDT");
        return true;
    }

    public void setParams(String userId, String imei, String jhChannel) {
        record("setParams", userId, imei, jhChannel);
    }

    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    public void register(HashMap<String, String> params) {
        record("register", params);
    }

    public void purchase(JSONObject jsonObject) {
        record("purchase", jsonObject);
    }
}
