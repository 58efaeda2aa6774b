/*
 * Forwards initialisation, registration, login, order and payment amounts and named events to an
 * optional SDK class loaded by name, through a lazily created singleton that is marked deprecated.
 * The constructor first tries a public no-argument constructor and falls back to a static
 * getInstance. Each wrapper resolves its target method once, caches it in a map under a string
 * key, and invokes it on the held instance. When the class is absent every call does nothing and
 * isKuaiShou reports false; reflective and target exceptions are printed and swallowed.
 */
package com.solbedor.sdk.union.plugin;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

@Deprecated
public class KuaiShouSDKPlugin {

    private static volatile KuaiShouSDKPlugin INSTANCE = null;

    private Class<?> classPlugin;
    private Object obj;

    /**
     * Keys are mostly target method names, but onEvent has two overloads, so a key must be unique
     * per signature rather than per name.
     */
    private HashMap<String, Method> cacheMap = new HashMap<>();

    private KuaiShouSDKPlugin() {
        String CLASS_NAME = "com.talsaro.kuaishousdk.KuaiShouSDKImpl";
        try {
            classPlugin = Class.forName(CLASS_NAME);
            // getConstructor returns only public constructors, so a class whose no-argument
            // constructor is not public fails here and falls through to the getInstance attempt.
            Constructor<?> constructor = classPlugin.getConstructor();
            obj = constructor.newInstance();
        } catch (Exception e) {
            try {
                classPlugin = Class.forName(CLASS_NAME);
                Method method = classPlugin.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                // If both attempts fail, classPlugin can hold the loaded class while obj stays
                // null.
                obj = method.invoke(null);
            } catch (Exception e2) {
                Log.d("Plugin", "not find KuaiShouSDKPlugin");
            }
        }
    }

    public static KuaiShouSDKPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (KuaiShouSDKPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KuaiShouSDKPlugin();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * True as soon as the class was found by name at construction, whether or not obj was
     * obtained.
     */
    public boolean isKuaiShou() {
        return classPlugin != null;
    }


    /**
     * context and channelId are passed through unchanged, including null.
     */
    public void init(Context context, String channelId) {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("init");
                if (method != null) {
                    method.invoke(obj, context, channelId);
                } else {
                    method = classPlugin.getDeclaredMethod("init", Context.class, String.class);
                    method.setAccessible(true);
                    cacheMap.put("init", method);
                    method.invoke(obj, context, channelId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("onCreate");
                if (method != null) {
                    method.invoke(obj);
                } else {
                    method = classPlugin.getDeclaredMethod("onCreate");
                    method.setAccessible(true);
                    cacheMap.put("onCreate", method);
                    method.invoke(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void register(org.json.JSONObject registerInfo) {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("register");
                if (method != null) {
                    method.invoke(obj, registerInfo);
                } else {
                    method = classPlugin.getDeclaredMethod("register", org.json.JSONObject.class);
                    method.setAccessible(true);
                    cacheMap.put("register", method);
                    method.invoke(obj, registerInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void login(org.json.JSONObject loginInfo) {
        try {
            if (classPlugin != null) {
                // cached apart from the single-argument onEvent
                Method method = cacheMap.get("onEventWithData");
                if (method != null) {
                    // Login is reported as an event: the fixed name EVENT_LOGIN plus the login
                    // JSON go to the two-argument onEvent overload.
                    method.invoke(obj, "EVENT_LOGIN", loginInfo);
                } else {
                    method = classPlugin.getDeclaredMethod("onEvent", String.class, org.json.JSONObject.class);
                    method.setAccessible(true);
                    cacheMap.put("onEventWithData", method);
                    method.invoke(obj, "EVENT_LOGIN", loginInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * amount is autoboxed to Double for invoke and unwrapped back to the double parameter; for
     * example onPay(6.0, info) reaches the target as 6.0 with info unchanged.
     */
    public void onPay(double amount, org.json.JSONObject payInfo) {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("onPay");
                if (method != null) {
                    method.invoke(obj, amount, payInfo);
                } else {
                    method = classPlugin.getDeclaredMethod("onPay", double.class, org.json.JSONObject.class);
                    method.setAccessible(true);
                    cacheMap.put("onPay", method);
                    method.invoke(obj, amount, payInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The lookup uses double.class, so the target must take the primitive; one declaring Double
     * would not be found and the call would print NoSuchMethodException.
     */
    public void submitOrder(double price) {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("submitOrder");
                if (method != null) {
                    method.invoke(obj, price);
                } else {
                    method = classPlugin.getDeclaredMethod("submitOrder", double.class);
                    method.setAccessible(true);
                    cacheMap.put("submitOrder", method);
                    method.invoke(obj, price);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paySuccess(double price) {
        try {
            if (classPlugin != null) {
                // 支付成功
                Method method = cacheMap.get("paySuccess");
                if (method != null) {
                    method.invoke(obj, price);
                } else {
                    method = classPlugin.getDeclaredMethod("paySuccess", double.class);
                    method.setAccessible(true);
                    cacheMap.put("paySuccess", method);
                    method.invoke(obj, price);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(String eventName) {
        try {
            if (classPlugin != null) {
                Method method = cacheMap.get("onEvent");
                if (method != null) {
                    method.invoke(obj, eventName);
                } else {
                    // Looked up with a single String parameter, so it resolves the one-argument
                    // overload, distinct from the one login uses.
                    method = classPlugin.getDeclaredMethod("onEvent", String.class);
                    method.setAccessible(true);
                    cacheMap.put("onEvent", method);
                    method.invoke(obj, eventName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
