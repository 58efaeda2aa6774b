/*
 * One Gson with default settings, shared by all callers. Gson instances are thread-safe.
 */
package com.solbedor.sdk.union.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
