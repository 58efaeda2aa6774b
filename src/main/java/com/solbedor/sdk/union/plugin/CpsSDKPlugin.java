/*
 * Looks up a CPS SDK object at run time by class name and passes it to a caller-supplied listener,
 * but only when the lookup returns a non-null instance. The public entry point catches and logs
 * each reflective failure it lists, so when that class is absent the callback is skipped.
 */
package com.solbedor.sdk.union.plugin;

import android.support.annotation.NonNull;
import android.util.Log;

import com.talsaro.sdkpubliclib.cps.CPSSDKInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CpsSDKPlugin {


    /**
     * The listener runs on the caller's thread before the debug log line, and if getInstance
     * returns null neither the listener nor the log runs.
     */
    public static void getCpsSdkNoEmpty( @NonNull NoEmptyUseListener listener) {
        try {
            CPSSDKInterface sdkInterface = getCpsSDK();
            if (sdkInterface != null) {
                listener.noEmpty(sdkInterface);
                Log.d("CPSTools", "getCpsSdkNoEmpty: cps from " + sdkInterface.getClass().getSimpleName());
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("CPSTools", "getCpsSdkNoEmpty: no CPS " + e.getMessage());
        }
    }

    private static CPSSDKInterface getCpsSDK() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> cpsToolsClass = Class.forName("com.solbedor.sdk.cps.CPSTools");
        Method getInstance = cpsToolsClass.getMethod("getInstance");
        // The static getInstance is invoked with a null receiver; a ClassCastException from this
        // cast is not among the caught types and would reach the caller.
        return (CPSSDKInterface) getInstance.invoke(null);
    }

    public interface NoEmptyUseListener {
        void noEmpty(@NonNull CPSSDKInterface sdkInterface);
    }
}
