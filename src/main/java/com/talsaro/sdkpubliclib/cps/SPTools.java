/*
 * Sends error and debug messages to the Android log under the shared CPSSDKInterface.Log_Tag tag.
 */
package com.talsaro.sdkpubliclib.cps;

import android.util.Log;

/**
 *
 * Cps-sdk
 */

public class SPTools {

    public static void e(String msg) {
        Log.e(CPSSDKInterface.Log_Tag, msg);
    }

    public static void d(String msg) {
        Log.d(CPSSDKInterface.Log_Tag, msg);
    }
}
