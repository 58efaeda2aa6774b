/*
 * Keeps a per-process record of user id, IMEI, channel and OAID, and turns game lifecycle events
 * into typed log entries. Each event method builds an eventInfo JSONObject, or takes one for
 * purchase, and passes it with a type code to updateLog: 6 for init, 1 login, 2 register, 3
 * purchase, 4 role creation, 5 level-up. updateLog logs the payload, wraps its text as the data
 * field of the JSON returned by CPSUtil.toContent, and logs that. It then asks DeviceInfo for
 * device identifiers, whose listener overwrites the stored imei and oaid. login and register
 * replace the user id, IMEI and channel from the caller's map, while init takes the channel from
 * SDKManager.
 */
package com.solbedor.sdk.union.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.util.CrashHandler;
import com.talsaro.sdkpubliclib.utils.CPSUtil;
import com.talsaro.sdkpubliclib.utils.Cryptography;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TTUpdateData {
    /**
     * These defaults are the literal texts "null" and "No Get" until an event or the device
     * listener sets them.
     */
    private String user_id = "null";
    private String imei = "null";
    private String jh_channel = "null";
    private String oaid = "No Get";

    private static TTUpdateData INSTANCE;

    private TTUpdateData() {

    }

    public static TTUpdateData getInstance() {
        // Lazily creates the single instance on the first call.
        if (INSTANCE == null) {
            synchronized (TTUpdateData.class) {
                INSTANCE = new TTUpdateData();
            }
        }
        return INSTANCE;
    }

    /**
     * 初始CPS数据
     *
     * @param pkg  应用id
     * @param name 应用名称
     */
    public void init(String pkg, String name) {
        Log.d("TalsaRo - ", "TTUpdateData >>>>  init");
        // The device listener in updateLog can store a null imei, so it is reset to the text
        // "null" here.
        if (imei == null) {
            imei = "null";
        }
        // The channel comes from SDKManager here, but login and register later replace it with the
        // map's plain_id.
        jh_channel = SDKManager.getInstance().getChannelId();
        JSONObject eventInfo = new JSONObject();
        try {
            JSONObject content = new JSONObject();
            content.put("tt_app_id", pkg);
            content.put("tt_app_name", name);
            content.put("type", "init");

            // Here content is a nested object, while login and register put a plain string. For
            // example: {"content":{"tt_app_id":pkg,"tt_app_name":name,"type":"init"}}.
            eventInfo.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateLog("6", eventInfo);
    }

    /**
     * 登录数据
     */
    public void login(HashMap<String, String> dataMap) {
        // A missing user_id is stored as the text "null". A null dataMap throws
        // NullPointerException, which is not caught in this method.
        user_id = dataMap.get("user_id") == null ? "null" : dataMap.get("user_id");
        imei = dataMap.get("imei");
        if (imei == null) {
            imei = "null";
        }
        // plain_id is stored as given, and it may be null.
        jh_channel = dataMap.get("plain_id");

        JSONObject eventInfo = new JSONObject();
        try {
            eventInfo.put("content", "login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateLog("1", eventInfo);
        Log.d("TalsaRo - ", "TTUpdateData >>>>  login");
    }

    /**
     * 注册日志
     */
    public void register(HashMap<String, String> dataMap) {
        user_id = dataMap.get("user_id") == null ? "null" : dataMap.get("user_id");
        imei = dataMap.get("imei");
        if (imei == null) {
            imei = "null";
        }
        jh_channel = dataMap.get("plain_id");

        JSONObject eventInfo = new JSONObject();
        try {
            eventInfo.put("content", "register");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateLog("2", eventInfo);
        Log.d("TalsaRo - ", "TTUpdateData >>>> register");
    }

    /**
     * 支付
     */
    public void purchase(JSONObject ttJson) {
        // The caller's JSON is passed on unchanged, and updateLog reads yd_order_sn from it.
        updateLog("3", ttJson);
        Log.d("TalsaRo - ", "TTUpdateData >>>> purchase");
    }

    /**
     * 创建角色
     */
    public void createRole(String roleId) {
        JSONObject eventInfo = new JSONObject();
        try {
            // A null roleId removes the key, leaving the payload as {}.
            eventInfo.put("content", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateLog("4", eventInfo);
        Log.d("TalsaRo - ", "TTUpdateData >>>>  createRole");
    }

    /**
     * 升级
     */
    public void updateRole(String level) {
        JSONObject eventInfo = new JSONObject();
        try {
            eventInfo.put("content", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateLog("5", eventInfo);
        Log.d("TalsaRo - ", "TTUpdateData >>>>  updateRole");
    }

    private void updateLog(String type, JSONObject eventInfo) {
        try {
            // A null eventInfo leaves the payload as the literal text "null".
            String jsonStr = "null";
            if (eventInfo != null) {
                Log.d("TalsaRo - ", "TTUpdateData >>>> updateLog() type :" + type + " eventInfo" + eventInfo.toString());

                jsonStr = eventInfo.toString();
                // optString returns "" when the key is absent, as it is for the login, register
                // and role payloads.
                final String yd_order_sn = eventInfo.optString("yd_order_sn");
                Log.d("TalsaRo - ", "TTUpdateData >>>> updateLog()  yd_order_sn :" + yd_order_sn);

                if (!TextUtils.isEmpty(yd_order_sn)) {
                }
            }
            try {
                // Sets the envelope's data field to the payload text, so the payload is nested as
                // a string, for example "data":"{\"content\":\"login\"}". A failure here is only
                // printed, and the rest of updateLog still runs.
                String content = CPSUtil.toContent(CrashHandler.getInstance().getApplication(), null);
                JSONObject object = new JSONObject(content);
                object.put("data", jsonStr);
                content = object.toString();

                Log.d("TalsaRo - ", "TTUpdateData >>>> updateLog()  content :" + content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Time in whole seconds: 1700000000123 ms becomes "1700000000".
            final String time = String.valueOf(System.currentTimeMillis() / 1000);
            final String sign = Cryptography.md5("");

           // Whatever the listener reports replaces the stored imei and oaid for later events,
           // even if a value is null.
           DeviceInfo.getInstance(UnionSDK.getInstance().getInitContext()).getDeviceId(new DeviceInfo.DeviceIdGetListener() {
               @Override
               public void result(String imei, boolean fromService, String oaid, String android_id) {
                   TTUpdateData.this.imei = imei;
                   TTUpdateData.this.oaid = oaid;
               }
           });
        } catch (Exception e) {
            Log.d("TalsaRo - 头条日志上报-异常", e.getMessage());
            e.printStackTrace();
        }
    }




}
