package com.solbedor.sdk.union.common;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solbedor.sdk.union.util.IntenetUtil;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息. One instance for the process; it keeps the application context of the first
 * non-null context it is given.
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "TalsaroConfig";
    private static final String KEY_DEVICE_ID = "yd_device_id";

    private static DeviceInfo instance;

    private Context context;
    private String imei;

    /**
     * Receives the device identifiers; fromService is true only when a device-id service
     * supplied them.
     */
    public interface DeviceIdGetListener {
        void result(String imei, boolean fromService, String oaid, String android_id);
    }

    private DeviceInfo() {
    }

    /**
     * @param context may be null; a later call with a context supplies it
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        if (instance.context == null && context != null) {
            Context app = context.getApplicationContext();
            instance.context = app != null ? app : context;
        }
        return instance;
    }

    /**
     * The device id signed into requests. Never null and the same on every call: the first value
     * found (IMEI when the phone permission is already granted, else the android id, else a random
     * UUID) is kept in the preferences. Without a context it is getDeviceUUID().
     */
    public synchronized String getIMEI() {
        if (imei != null) {
            return imei;
        }
        if (context == null) {
            return getDeviceUUID();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = readTelephonyId();
            if (TextUtils.isEmpty(id)) {
                id = getAndroidId();
            }
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        imei = id;
        return imei;
    }

    /**
     * The IMEI, read only when READ_PHONE_STATE is already granted and the system still gives it
     * to apps (below Android 10); never asks for the permission.
     */
    private String readTelephonyId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            Log.i("getIMEI: " + e.getMessage());
            return "";
        }
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" without a context.
     */
    public String getAndroidId() {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getLocalIpAddress() {
        return IntenetUtil.getLocalIpAddress();
    }

    /**
     * The Wi-Fi address when connected to Wi-Fi, else the first IPv4 address of the device.
     */
    public String getIpAddress() {
        if (context != null) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null && wm.isWifiEnabled() && wm.getConnectionInfo() != null) {
                    int ip = wm.getConnectionInfo().getIpAddress();
                    if (ip != 0) {
                        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                    }
                }
            } catch (Exception e) {
                Log.i("getIpAddress: " + e.getMessage());
            }
        }
        return IntenetUtil.getLocalIpAddress();
    }

    /**
     * A UUID derived from the build fields: the same on every call and needs no context.
     */
    public static String getDeviceUUID() {
        String source = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(source.getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when the system hides it.
     */
    public static String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.i("getMACAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * Calls back at once with the ids this class knows; no OAID service is used, so oaid is "".
     */
    public void getDeviceId(DeviceIdGetListener listener) {
        if (listener != null) {
            listener.result(getIMEI(), false, "", getAndroidId());
        }
    }
}
