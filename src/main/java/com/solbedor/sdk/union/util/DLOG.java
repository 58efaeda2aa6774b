/*
 * Passes tag and msg to the SDK's Log.d and discards any Exception it throws.
 */
package com.solbedor.sdk.union.util;

import com.solbedor.sdk.union.common.Log;

/**
 * Debug log; never throws.
 */
public class DLOG {

    public static void d(String tag, String msg) {
        try {
            Log.d(tag, msg);
        } catch (Exception ignored) {
        }
    }
}
