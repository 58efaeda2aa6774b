package com.solbedor.sdk.union.common;

/**
 * The SDK's log, on android.util.Log under the tag "TALSARO". Null messages are logged as "null".
 */
public class Log {

    private static final String TAG = "TALSARO";

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
