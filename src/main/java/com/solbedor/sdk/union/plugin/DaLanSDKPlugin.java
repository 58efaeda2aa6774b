/*
 * Forwards init, login, registration, order, payment, role and resume/pause events to an optional
 * SDK class loaded by name, through a lazily created singleton. The constructor tries once to load
 * the class and build an instance with its public no-argument constructor. Each forwarding method
 * then looks up the target method by name and parameter types, makes it accessible and invokes it
 * on that instance. If the class is absent every call does nothing, and any reflective or
 * target-side exception is printed and swallowed, so callers never see a failure.
 */
package com.solbedor.sdk.union.plugin;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DaLanSDKPlugin {

    /**
     * volatile makes the fully built instance visible to threads that read it outside the
     * synchronized block in getInstance.
     */
    private static volatile DaLanSDKPlugin INSTANCE = null;

    /**
     * Null when the class cannot be loaded; each forwarding method checks it and does nothing in
     * that case.
     */
    private Class<?> classPlugin;
    /**
     * Can stay null if the class loads but its constructor is missing or throws; calls then reach
     * Method.invoke with a null receiver, which throws for an instance method and ends in the
     * catch.
     */
    private Object obj;

    private DaLanSDKPlugin() {
        String CLASS_NAME = "com.dl.initsdk.dlsdk.DalanSdk";
        try {
            classPlugin = Class.forName(CLASS_NAME);
            Constructor<?> constructor = classPlugin.getConstructor();
            obj = constructor.newInstance();
        } catch (Exception e) {
            Log.d("Plugin", "not find DaLanSDKPlugin");
        }
    }

    /**
     * The second null test inside the lock stops two racing threads from both constructing;
     * because construction happens once, a class missing at that moment is never looked up again.
     */
    public static DaLanSDKPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (DaLanSDKPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DaLanSDKPlugin();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            if (classPlugin != null) {
                // getDeclaredMethod finds only methods declared on the class itself, public or
                // not, hence setAccessible; the lookup is repeated on every call because nothing
                // is cached.
                Method method = classPlugin.getDeclaredMethod("init",Context.class);
                method.setAccessible(true);
                method.invoke(obj,context);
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
    public void order(String data){
        try{
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("order",String.class);
                method.setAccessible(true);
                method.invoke(obj,data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pay(String data){
        try{
            if (classPlugin != null){
                // pay forwards to a target method named payComplete, not pay.
                Method method = classPlugin.getDeclaredMethod("payComplete",String.class);
                method.setAccessible(true);
                method.invoke(obj,data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //用户进入新区服的触发点
    public void serverPage(String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                // All four role hooks call this one target method and differ only in the Integer
                // argument; the int 0 here is autoboxed to match Integer.class, while createRole,
                // enterGame and levelUp pass 1.
                Method method = classPlugin.getDeclaredMethod("uploadUserData",String.class, HashMap.class, Integer.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //用户每次创建角色的触发点
    public void createRole( String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("uploadUserData",String.class, HashMap.class, Integer.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap,1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //用户每次进入游戏的触发点
    public void enterGame(String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("uploadUserData",String.class, HashMap.class, Integer.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap,1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //角色等级提升时上报
    public void levelUp(String userid, HashMap<String,String> roleMap){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("uploadUserData",String.class, HashMap.class, Integer.class);
                method.setAccessible(true);
                method.invoke(obj,userid,roleMap,1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onResume(Context context){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("onResume",Context.class);
                method.setAccessible(true);
                method.invoke(obj,context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onPause(Context context){
        try {
            if (classPlugin != null){
                Method method = classPlugin.getDeclaredMethod("onPause",Context.class);
                method.setAccessible(true);
                method.invoke(obj,context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
