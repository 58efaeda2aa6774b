/*
 * Wraps an optional reporting class that is loaded by name at runtime, so the host app runs
 * whether or not that class is present. A lazily created singleton resolves the class and one
 * instance of it once. Each public call checks that the class was found, looks up the target
 * method by reflection, caches it in a map keyed by name, and invokes it on that instance.
 * uploadData and createRole build a JSON record from SDKManager's app key and channel id, the
 * device IMEI and the current time, and both pass its string form to the same target method.
 * Exceptions are caught and printed, not passed to callers.
 */
package com.solbedor.sdk.union.plugin;

import android.content.Context;
import android.util.Log;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.common.AndroidOSInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class LingLingCpsPlugin {

    /**
     * Reflected methods keyed by the name they were looked up under. Each is filled on first use,
     * so getDeclaredMethod runs once per name; uploadData and createRole share the "uploadData"
     * entry.
     */
    private HashMap<String, Method> cacheMap;

    /**
     * Stays null when the class cannot be loaded, and every method then returns without doing
     * anything.
     */
    private Class<?> classPlugin;
    private Object obj;

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    private volatile static LingLingCpsPlugin INSTANCE;

    private LingLingCpsPlugin() {
        cacheMap = new HashMap<>();
        final String CLASS_NAME = "com.talsaro.linglingcps.NKDataCPSSDK";
        // First tries a static getInstance factory on the target class. If that lookup or call
        // throws, for example because no such method exists, it falls back to the public
        // no-argument constructor.
        try {
            classPlugin = Class.forName(CLASS_NAME);
            Method method = classPlugin.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            obj = method.invoke(null);
        } catch (Exception e) {
            try {
                classPlugin = Class.forName(CLASS_NAME);
                obj = classPlugin.getConstructor().newInstance();
            } catch (Exception ex) {
                // Also reached when the class loads but neither the factory nor the constructor
                // works. classPlugin is then set while obj stays null, so later calls reach invoke
                // and fail inside their own try blocks.
                Log.d("Plugin", "not find LingLingCpsPlugin");
            }
        }
    }

    public static LingLingCpsPlugin getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (LingLingCpsPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LingLingCpsPlugin();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化sdk
     */
    public void init(Context context) {
        try {
            if (classPlugin != null) {
                // The first call resolves and caches the Method before invoking it, and later
                // calls reuse it. A failed lookup is not cached, so it is retried on every call.
                Method method = cacheMap.get("init");
                if (method != null) {
                    method.invoke(obj, context);
                } else {
                    method = classPlugin.getDeclaredMethod("init", Context.class);
                    method.setAccessible(true);
                    cacheMap.put("init", method);
                    method.invoke(obj, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * sdk销毁回调
     */
    public void onDestroy() {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("onDestroy");
                if (method != null) {
                    method.invoke(obj);
                } else {
                    method = classPlugin.getDeclaredMethod("onDestroy");
                    method.setAccessible(true);
                    cacheMap.put("onDestroy", method);
                    method.invoke(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsonData    原json数据
     * @param reportState 状态类型
     */
    public void uploadData(Context context, JSONObject jsonData, String reportState) {
        try {
            if (classPlugin != null) {
                JSONObject dataObject = new JSONObject();
                // The record has the same base fields for every state: gameId and channelId from
                // SDKManager, type from reportState, deviceId from the IMEI, uuid from the
                // caller's user_id, and time in milliseconds as a string.
                dataObject.put("gameId", SDKManager.getInstance().getAppKey());
                dataObject.put("channelId", SDKManager.getInstance().getChannelId());
                dataObject.put("type", reportState);
                dataObject.put("deviceId", AndroidOSInfo.getIMEI(context));
                // A null jsonData, or one without user_id, gives an empty uuid, because optString
                // returns "" for a missing key.
                final String userId = (jsonData != null ? jsonData.optString("user_id") : "");
                dataObject.put("uuid", userId);
                dataObject.put("time", String.valueOf(System.currentTimeMillis()));
                Method method = cacheMap.get("uploadData");
                if (method != null) {
                    // The target receives the record as a JSON string, not as a JSONObject.
                    method.invoke(obj, dataObject.toString());
                } else {
                    method = classPlugin.getDeclaredMethod("uploadData", String.class);
                    method.setAccessible(true);
                    cacheMap.put("uploadData", method);
                    method.invoke(obj, dataObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void createRole(Context context, String userId, HashMap<String, String> params) {
        try {
            // A user id and a params map are required; otherwise it only logs and sends nothing.
            // Single params entries may still be missing: get returns null, and JSONObject.put
            // with a null value removes the key, so the record simply lacks that field.
            if ((classPlugin != null) && (userId != null) && (params != null)) {
                JSONObject dObj = new JSONObject();
                dObj.put("gameId", SDKManager.getInstance().getAppKey());
                dObj.put("channelId", SDKManager.getInstance().getChannelId());
                // The type is fixed to create_role. The base fields match uploadData, with server
                // and role fields added.
                dObj.put("type", "create_role");
                dObj.put("deviceId", AndroidOSInfo.getIMEI(context));
                dObj.put("uuid", userId);
                dObj.put("time", String.valueOf(System.currentTimeMillis()));
                dObj.put("serverID", params.get("server_id"));
                dObj.put("serverName", params.get("server_name"));
                dObj.put("roleID", params.get("role_id"));
                dObj.put("roleLevel", params.get("level"));
                dObj.put("roleName", params.get("role_name"));
                // Shares the cache entry with uploadData, so whichever of the two runs first
                // resolves the method for both.
                Method method = cacheMap.get("uploadData");
                if (method != null) {
                    method.invoke(obj, dObj.toString());
                } else {
                    method = classPlugin.getDeclaredMethod("uploadData", String.class);
                    method.setAccessible(true);
                    cacheMap.put("uploadData", method);
                    method.invoke(obj, dObj.toString());
                }
            } else {
                Log.d("LingLingCpsPlugin", "createRole  userId or params is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null result from the target into the text "null". The method returns
     * "" when the class is absent or the call throws.
     */
    private String getDeviceId() {
        try {
            if (classPlugin != null) {
                if (cacheMap.get("getDeviceId") == null) {
                    Method method = classPlugin.getDeclaredMethod("getDeviceId");
                    method.setAccessible(true);
                    cacheMap.put("getDeviceId", method);
                    return String.valueOf(method.invoke(obj));
                } else {
                    return String.valueOf(cacheMap.get("getDeviceId").invoke(obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
