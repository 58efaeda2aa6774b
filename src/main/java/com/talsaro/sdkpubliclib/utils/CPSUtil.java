/*
 * Builds a JSON string describing the host app: its package name, its label and its `YD_APPKEY`
 * meta-data value, followed by any caller-supplied pairs.
 */
package com.talsaro.sdkpubliclib.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

import org.json.JSONObject;

public class CPSUtil {
    public static final String toContent(Context context, HashMap<String, String> map) {
        HashMap<String, String> data = new HashMap<>();
        String packageName = context.getApplicationInfo().packageName;
        String gameName;
        try {
            // An app whose label is a plain string has `labelRes` 0, so `getString` throws
            // `NotFoundException` and the raw label is used; if that is null too, the value
            // becomes the text "null".
            gameName = context.getResources().getString(context.getApplicationInfo().labelRes);
        } catch (Resources.NotFoundException ignored) {
            gameName = String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
        }
        String yd_appkey = "";
        try {
            yd_appkey = Util.getMetaData(context, "YD_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("packageName", packageName);
        data.put("gameName", gameName);
        data.put("yd_appkey", yd_appkey);
        if (map != null) {
            // Added last, so caller entries overwrite the three built-in keys when names collide.
            data.putAll(map);
        }
        return new JSONObject(data).toString();
    }
}
