package com.talsaro.sdkpubliclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the SDK's base preferences file.
 */
public class BasePreference {

    private static final String FILE_NAME = "talsaro_base_preference";

    private final SharedPreferences preferences;

    public BasePreference(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
