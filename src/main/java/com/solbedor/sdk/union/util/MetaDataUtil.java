/*
 * Turns the YD_INIT_PERMISSION_REQUEST value from Util.getMetaData into a boolean, falling back to
 * defaultVal when no value is set.
 */
package com.solbedor.sdk.union.util;

import android.content.Context;
import android.util.Log;

import com.talsaro.sdkpubliclib.utils.Util;

public class MetaDataUtil {

    public static boolean initRequestPermission(Context context, boolean defaultVal)
    {
        String requestPermission = Util.getMetaData(context, "YD_INIT_PERMISSION_REQUEST");
        // A literal "null" string counts as unset.
        if(requestPermission == null || requestPermission.equals("null"))
        {
            Log.d("MetaDataUtil", "返回默认" + defaultVal);
            return defaultVal;
        }
        try {
            Log.d("MetaDataUtil", "返回配置" + requestPermission);
            // parseBoolean accepts "true" in any letter case. Every other text, such as "yes" or
            // "1", becomes false rather than defaultVal.
            return Boolean.parseBoolean(requestPermission);
        }
        catch (Exception e)
        {
            Log.d("MetaDataUtil", "Exception" + e);
            Log.d("MetaDataUtil", "返回默认" + defaultVal);
            return defaultVal;
        }

    }
}
