/*
 * Lets subclasses call a method by name through reflection, either on themselves or on another
 * object, and get back its result or null. Each of the four overloads follows the same two-step
 * lookup: first `getMethod`, which finds public methods including inherited ones, then, on
 * `NoSuchMethodException`, `getDeclaredMethod`, which finds methods of any visibility declared on
 * the runtime class itself. Every reflective error is printed and swallowed, so a null result can
 * mean a void method, a real null return or a failure.
 */
package com.talsaro.sdkpubliclib.plug;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Plugin侧反射API
 */
public abstract class PluginReflectApi {
    protected Object invoke(String methodName) {
        Object res = null;
        try {
            Method method = getClass().getMethod(methodName);
            method.setAccessible(true);
            res = method.invoke(this);
        } catch (NoSuchMethodException exception) {
            try {
                // Runs only when no public method matched; the lookup is limited to the runtime
                // class, so a private method of a superclass is not found here.
                Method method = getClass().getDeclaredMethod(methodName);
                // `setAccessible(true)` is what allows a private or package-private method found
                // by `getDeclaredMethod` to be invoked.
                method.setAccessible(true);
                res = method.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
                // The log also fires when the fallback method was found but threw while running.
                Log.d("PluginReflectApi", this.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
        } catch (Exception exception) {
            // The method ran and failed: it is not run a second time.
            exception.printStackTrace();
        }
        return res;
    }

    protected Object invoke(String methodName, Class<?>[] argTypes, Object[] args) {
        Object res = null;
        try {
            // Parameter types must match exactly: a method taking `int` needs `int.class`, not
            // `Integer.class`, or lookup fails and falls back.
            Method method = getClass().getMethod(methodName, argTypes);
            method.setAccessible(true);
            // `Method.invoke` unboxes wrapper values in `args` for primitive parameters, matched
            // by position.
            res = method.invoke(this, args);
        } catch (NoSuchMethodException exception) {
            try {
                Method method = getClass().getDeclaredMethod(methodName, argTypes);
                method.setAccessible(true);
                res = method.invoke(this, args);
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
        // Runs outside the try, so a null `mainObject` throws `NullPointerException` to the caller
        // instead of returning null.
        Class cls = mainObject.getClass();
        try {
            Method method = cls.getMethod(methodName);
            method.setAccessible(true);
            res = method.invoke(mainObject);
        } catch (NoSuchMethodException exception) {
            try {
                Method method = cls.getDeclaredMethod(methodName);
                method.setAccessible(true);
                res = method.invoke(mainObject);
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
        // As above, a null `object` fails here with `NullPointerException` that is not caught.
        Class cls = object.getClass();
        try {
            Method method = cls.getMethod(methodName, classes);
            method.setAccessible(true);
            res = method.invoke(object, objects);
        } catch (NoSuchMethodException exception) {
            try {
                Method method = cls.getDeclaredMethod(methodName, classes);
                method.setAccessible(true);
                res = method.invoke(object, objects);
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
