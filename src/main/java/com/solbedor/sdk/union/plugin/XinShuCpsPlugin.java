/*
 * Forwards init, login, register, order and pay to an optional class loaded by name, passing the
 * caller's Context and its HashMap or JSONObject unchanged. The singleton loads the class and
 * builds one instance with the public no-argument constructor. If loading fails, classPlugin stays
 * null and every call returns without doing anything. Each call looks the target method up again
 * by name and parameter types, then invokes it, catching and printing any exception.
 */
package com.solbedor.sdk.union.plugin;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class XinShuCpsPlugin {

    private Class<?> classPlugin;
    private Object obj;

    /**
     * volatile so the unlocked check in getInstance never sees a partly constructed instance.
     */
    private volatile static XinShuCpsPlugin INSTANCE;

    private XinShuCpsPlugin() {
        final String CLASS_NAME = "com.talsaro.xinshucps.XSCPSSDK";
        try {
            classPlugin = Class.forName(CLASS_NAME);
            // Only the public no-argument constructor is tried; no static factory is looked up. If
            // the class loads but the constructor throws, classPlugin is set while obj stays null,
            // and later invokes fail inside their own try blocks.
            obj = classPlugin.getConstructor().newInstance();
        } catch (Exception e) {
            Log.d("Plugin", "not find XinShuCpsPlugin");
        }
    }

    public static XinShuCpsPlugin getInstance() {
        // Double-checked locking, so at most one instance is created even when threads race on the
        // first call.
        if (INSTANCE == null) {
            synchronized (XinShuCpsPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new XinShuCpsPlugin();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化sdk
     */
    public void init(Context mContext, HashMap<String, String> dataParams) {
        try {
            if (classPlugin != null) {
                // getDeclaredMethod matches the exact parameter types Context and HashMap declared
                // on that class itself, not on its superclasses. A mismatch throws
                // NoSuchMethodException, which is only printed.
                Method method = classPlugin.getDeclaredMethod("init", Context.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj, mContext, dataParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void login(Context mContext, HashMap<String, String> dataMap) {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("login", Context.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj, mContext, dataMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(Context mContext, HashMap<String, String> dataMap) {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("register", Context.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj, mContext, dataMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void order(Context mContext, JSONObject orderObject) {
        try {
            if (classPlugin != null) {
                // order and pay take a JSONObject rather than a HashMap, so the lookup uses
                // JSONObject.class as the second parameter type.
                Method method = classPlugin.getDeclaredMethod("order", Context.class, JSONObject.class);
                method.setAccessible(true);
                method.invoke(obj, mContext, orderObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pay(Context mContext, JSONObject payInfo) {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("pay", Context.class, JSONObject.class);
                method.setAccessible(true);
                method.invoke(obj, mContext, payInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
