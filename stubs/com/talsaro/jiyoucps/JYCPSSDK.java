// Stands in for com.talsaro.jiyoucps.JYCPSSDK, the JiYou CPS module that JiYouCpsPlugin loads by
// reflection: it only takes the calls, records the last one and logs it.
package com.talsaro.jiyoucps;

import android.app.Application;
import android.content.Context;

import com.solbedor.sdk.union.common.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class JYCPSSDK {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        Log.d("JYCPSSDK", method + Arrays.toString(args));
    }

    public void initApplication(Application application) {
        record("initApplication", application);
    }

    public void init() {
        record("init");
    }

    public void login(String cpsUserId) {
        record("login", cpsUserId);
    }

    public void register() {
        record("register");
    }

    public void order(JSONObject orderObject) {
        record("order", orderObject);
    }

    public void pay(JSONObject jsonObject) {
        record("pay", jsonObject);
    }

    public void createRole(String userId, HashMap<String, String> roleMap) {
        record("createRole", userId, roleMap);
    }

    public void enterGame(String userId, HashMap<String, String> roleMap) {
        record("enterGame", userId, roleMap);
    }

    public void levelUp(String userId, HashMap<String, String> roleMap) {
        record("levelUp", userId, roleMap);
    }

    public void onEveryResume(Context context) {
        record("onEveryResume", context);
    }

    public void onEveryPause(Context context) {
        record("onEveryPause", context);
    }
}
