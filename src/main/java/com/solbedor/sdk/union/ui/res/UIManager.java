/*
 * Turns a resource name into its id by calling getIdentifier in the running app's package. The
 * three public methods differ only in the resource type they pass.
 */
package com.solbedor.sdk.union.ui.res;

import android.content.Context;

/**
 * Looks the SDK's resources up by name; 0 when there is none.
 */
public class UIManager {

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
