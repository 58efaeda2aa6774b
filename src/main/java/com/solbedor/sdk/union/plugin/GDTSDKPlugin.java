/*
 * Forwards application setup, a boolean check, user parameters, resume events, registration and
 * purchases to an optional SDK class loaded by name, through a lazily created singleton. The
 * constructor first tries a static getInstance on that class and falls back to its public
 * no-argument constructor. Each looked-up Method is cached in a map keyed by method name, so
 * reflection lookup happens once per operation. A missing class makes every call do nothing and
 * isGDT report false; exceptions are printed and swallowed.
 */
package com.solbedor.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class GDTSDKPlugin {

    private static volatile GDTSDKPlugin INSTANCE = null;

    private Class<?> classPlugin;
    private Object obj;

    /**
     * Keyed by target method name, one entry per wrapper method, filled on the first call of each
     * operation and reused afterwards.
     */
    private HashMap<String,Method> cacheMap = new HashMap<>();

    private GDTSDKPlugin() {
        String CLASS_NAME = "com.talsaro.gdtsdk.GDTSDKImpl";
        try {
            classPlugin = Class.forName(CLASS_NAME);
            // With no parameter types this finds a getInstance declared on the class even if it is
            // not public; invoke(null) works because that method is static.
            Method method = classPlugin.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            obj = method.invoke(null);
        } catch (Exception e) {
            try {
                classPlugin = Class.forName(CLASS_NAME);
                // Reached when getInstance is absent or fails; if this also fails, classPlugin may
                // still hold the loaded class while obj stays null.
                Constructor<?> constructor = classPlugin.getConstructor();
                obj = constructor.newInstance();
            }catch (Exception e2){
                Log.d("Plugin", "not find GDTSDKPlugin");
            }
        }
    }

    public static GDTSDKPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (GDTSDKPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GDTSDKPlugin();
                }
            }
        }
        return INSTANCE;
    }

    public void initApplication(Application application) {
        try {
            if (classPlugin != null) {
                // A cache hit skips getDeclaredMethod and setAccessible, since the stored Method
                // was already made accessible before being put in the map.
                Method method = cacheMap.get("initApplication");
                if (method != null) {
                    method.invoke(obj,application);
                } else {
                    method = classPlugin.getDeclaredMethod("initApplication",Application.class);
                    method.setAccessible(true);
                    cacheMap.put("initApplication",method);
                    method.invoke(obj,application);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGDT(){
        boolean result = false;
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("isGDT");
                if (method != null) {
                    // The Object returned by invoke is unboxed to boolean; a null or non-Boolean
                    // result throws, lands in the catch, and the method returns false.
                    result = (boolean) method.invoke(obj);
                } else {
                    method = classPlugin.getDeclaredMethod("isGDT");
                    method.setAccessible(true);
                    cacheMap.put("isGDT",method);
                    result = (boolean) method.invoke(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void setParams(String user_id,String imei,String jh_chanel){
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("setParams");
                if (method != null) {
                    method.invoke(obj,user_id,imei,jh_chanel);
                } else {
                    method = classPlugin.getDeclaredMethod("setParams",String.class,String.class,String.class);
                    method.setAccessible(true);
                    cacheMap.put("setParams",method);
                    method.invoke(obj,user_id,imei,jh_chanel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity){
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("onResume");
                if (method != null) {
                    method.invoke(obj,activity);
                } else {
                    method = classPlugin.getDeclaredMethod("onResume",Activity.class);
                    method.setAccessible(true);
                    cacheMap.put("onResume",method);
                    method.invoke(obj,activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void register(HashMap<String,String> dataMap){
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("register");
                if (method != null) {
                    method.invoke(obj,dataMap);
                } else {
                    method = classPlugin.getDeclaredMethod("register",HashMap.class);
                    method.setAccessible(true);
                    cacheMap.put("register",method);
                    method.invoke(obj,dataMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void purchase(JSONObject payInfo){
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("purchase");
                if (method != null) {
                    method.invoke(obj,payInfo);
                } else {
                    // getDeclaredMethod matches declared parameter types exactly, so the target
                    // must declare org.json.JSONObject itself, not a supertype such as Object.
                    method = classPlugin.getDeclaredMethod("purchase",org.json.JSONObject.class);
                    method.setAccessible(true);
                    cacheMap.put("purchase",method);
                    method.invoke(obj,payInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
