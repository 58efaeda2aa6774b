/*
 * Static helpers that read manifest meta-data and the app label, report screen orientation, wrap a
 * message in JSON and guess whether the device is an emulator. Each reader catches its own
 * exceptions and returns null or a default instead of throwing.
 */
package com.talsaro.sdkpubliclib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

public class Util {
    public static volatile boolean YYB_LOGIN_FIRST = true;

    public static String getYD_APPKEY(Context context) {
        String yd_appkey = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key makes `get` return null and `toString` throw, which is caught, so the
            // result is null, unlike `getMetaData`, which returns "null".
            yd_appkey = applicationInfo.metaData.get("YD_APPKEY").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yd_appkey;
    }

    /**
     * Returns null for a null context, an empty key or a manifest without meta-data. A missing key
     * gives the text "null" through String.valueOf.
     */
    public static String getMetaData(Context context, String key) {
        String metaData = null;
        if (null == context || TextUtils.isEmpty(key))
            return metaData;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data values can be numbers or booleans, so `String.valueOf` turns any
            // of them into text.
            metaData = String.valueOf(applicationInfo.metaData.get(key));
            // A prefix of "id=" is stripped, e.g. "id=12345" becomes "12345"; values without it
            // pass through unchanged.
            if (metaData.startsWith("id=")) {
                metaData = metaData.substring("id=".length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static String getAPP_NAME(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // `nonLocalizedLabel` is null when the label is a string resource, so `toString`
            // throws, and the method returns null.
            appName = packageInfo.applicationInfo.nonLocalizedLabel.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static boolean getLandscape(Context activity) {
        // 获取横竖屏属性
        boolean landscape;
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                landscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                landscape = false;
                break;
            // An undefined orientation is counted as landscape.
            default:
                landscape = true;
                break;
        }
        return landscape;
    }

    public static JSONObject jsonData(String msg) {
        JSONObject jsonParam = new JSONObject();
        try {
            // The "msg" key is always present; null or empty input leaves it as "".
            jsonParam.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                jsonParam.put("msg", msg);
            }
        } catch (Exception e) {
        }
        return jsonParam;
    }

    /**
     * 模拟器检测
     */
    @Deprecated
    public static boolean isEmulator(Context context) {
        String url = "tel:123456";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        // The dial intent is only resolved, never started, to learn whether any app can handle
        // dialing.
        intent.setAction(Intent.ACTION_DIAL);
        // 是否可以处理跳转到拨号的 Intent
        boolean canCallPhone = intent.resolveActivity(context
                .getPackageManager()) != null;

        // Any single matching signal makes the result true; a device with a test-keys build or no
        // dialer app counts as an emulator under these rules.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                // 检测运营商
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName().toLowerCase().equals("android")
                // 不能处理拨号action的
                || !canCallPhone;
    }
}
