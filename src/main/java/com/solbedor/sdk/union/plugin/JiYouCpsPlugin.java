/*
 * Relays application and SDK initialisation, login, registration, order, payment, role events and
 * resume/pause callbacks to an optional CPS class loaded by name, through a lazily created
 * singleton. The constructor loads the class once and creates an instance through its public
 * no-argument constructor. Each relay method then resolves the same-named target method with
 * matching parameter types, makes it accessible and invokes it, repeating that lookup on every
 * call. If the class is absent every call does nothing, and any exception, from lookup or from the
 * target method itself, is printed and swallowed.
 */
package com.solbedor.sdk.union.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class JiYouCpsPlugin {
    /**
     * volatile lets threads that skip the lock in getInstance see a fully constructed instance.
     */
    private static volatile JiYouCpsPlugin INSTANCE = null;

    private Class<?> classPlugin;
    /**
     * Stays null if the constructor lookup or call fails after the class loaded; relays then
     * invoke with a null receiver, which throws and is caught.
     */
    private Object obj;

    private JiYouCpsPlugin() {
        String CLASS_NAME = "com.talsaro.jiyoucps.JYCPSSDK";
        try {
            classPlugin = Class.forName(CLASS_NAME);
            Constructor<?> constructor = classPlugin.getConstructor();
            obj = constructor.newInstance();
        } catch (Exception e) {
            Log.d("Plugin", "not find JiYouCpsPlugin");
        }
    }

    /**
     * Double-checked locking: the inner test keeps concurrent first callers from building two
     * instances, and a class missing at that first call is never looked up again.
     */
    public static JiYouCpsPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (JiYouCpsPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new JiYouCpsPlugin();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * No order between initApplication and init is enforced here; each forwards to its own target
     * method whenever it is called.
     */
    public void initApplication(Application application){
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("initApplication",Application.class);
                method.setAccessible(true);
                method.invoke(obj,application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("init");
                method.setAccessible(true);
                method.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void login(String cpsUserId) {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("login",String.class);
                method.setAccessible(true);
                method.invoke(obj,cpsUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(){
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("register");
                method.setAccessible(true);
                method.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void order(JSONObject orderObject){
        try{
            if (classPlugin != null){
                // The target must declare exactly a JSONObject parameter; any other declared type
                // makes getDeclaredMethod throw NoSuchMethodException, which is printed and the
                // call skipped.
                Method method = classPlugin.getDeclaredMethod("order",JSONObject.class);
                method.setAccessible(true);
                method.invoke(obj,orderObject);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pay(JSONObject payInfo) {
        try {
            if (classPlugin != null) {
                Method method = classPlugin.getDeclaredMethod("pay",JSONObject.class);
                method.setAccessible(true);
                method.invoke(obj,payInfo);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户每次创建角色的触发点
    public void createRole( String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                // Each role hook maps to its own same-named two-argument target method; userid and
                // roleMap, including null, are passed through unchanged.
                Method method = classPlugin.getDeclaredMethod("createRole",String.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //用户每次进入游戏的触发点
    public void enterGame(String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("enterGame",String.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //角色等级提升时上报
    public void levelUp(String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("levelUp",String.class, HashMap.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The target must declare onEveryResume taking a Context; a method taking an Activity would
     * not match this lookup.
     */
    public void onEveryResume(Context context){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("onEveryResume",Context.class);
                method.setAccessible(true);
                method.invoke(obj,context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onEveryPause(Context context){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("onEveryPause",Context.class);
                method.setAccessible(true);
                method.invoke(obj,context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
