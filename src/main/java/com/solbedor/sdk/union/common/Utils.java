package com.solbedor.sdk.union.common;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    /**
     * Shows a short toast; does nothing without a context.
     */
    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
