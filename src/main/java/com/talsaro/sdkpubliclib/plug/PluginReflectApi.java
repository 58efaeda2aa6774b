package com.talsaro.sdkpubliclib.plug;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Plugin侧反射API
 */
public abstract class PluginReflectApi {
    /**
     * Looks up the method on the runtime subclass. Returns its result, or null when the method is
     * void, missing or fails.
     */
    protected Object invoke(String methodName) {
        Object res = null;
        try {
            // getMethod finds public methods, inherited ones included. The fallback
            // getDeclaredMethod reaches non-public ones declared directly on this class.
            Method mMethod = getClass().getMethod(methodName);
            mMethod.setAccessible(true);
            res = mMethod.invoke(this);
        } catch (NoSuchMethodException exception) {
            try {
                Method mMethod = getClass().getDeclaredMethod(methodName);
                mMethod.setAccessible(true);
                res = mMethod.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PluginReflectApi", this.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
        } catch (Exception exception) {
            // The method ran and failed: it is not run a second time.
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * argTypes must match the declared parameter types exactly, e.g. int.class, not Integer.class.
     */
    protected Object invoke(String methodName, Class<?>[] argTypes, Object[] args) {
        Object res = null;
        try {
            Method mMethod = getClass().getMethod(methodName, argTypes);
            mMethod.setAccessible(true);
            res = mMethod.invoke(this, args);
        } catch (NoSuchMethodException exception) {
            try {
                Method mMethod = getClass().getDeclaredMethod(methodName, argTypes);
                mMethod.setAccessible(true);
                res = mMethod.invoke(this, args);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PluginReflectApi", this.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * 反射主activity
     */
    protected Object invoke(Object mainObject, String methodName) {
        Object res = null;
        // This is outside the try, so a null mainObject throws instead of returning null.
        Class mClass = mainObject.getClass();
        try {
            Method mMethod = mClass.getMethod(methodName);
            mMethod.setAccessible(true);
            res = mMethod.invoke(mainObject);
        } catch (NoSuchMethodException exception) {
            try {
                Method mMethod = mClass.getDeclaredMethod(methodName);
                mMethod.setAccessible(true);
                res = mMethod.invoke(mainObject);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PluginReflectApi", mainObject.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * 反射主activity
     */
    protected Object invoke(Object object, String methodName, Class[] classes, Object[] objects) {
        Object res = null;
        Class mClass = object.getClass();
        try {
            Method mMethod = mClass.getMethod(methodName, classes);
            mMethod.setAccessible(true);
            res = mMethod.invoke(object, objects);
        } catch (NoSuchMethodException exception) {
            try {
                Method mMethod = mClass.getDeclaredMethod(methodName, classes);
                mMethod.setAccessible(true);
                res = mMethod.invoke(object, objects);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PluginReflectApi", object.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return res;
    }
}
