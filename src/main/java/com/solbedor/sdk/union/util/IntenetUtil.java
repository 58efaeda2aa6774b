/*
 * Reports the kind of active network and a local IPv4 address. getNetwork reads
 * ConnectivityManager's active network: no network, or one that is not connected, gives NONE;
 * Wi-Fi gives WIFI; cellular is graded by its subtype; any other type, or any exception, gives
 * UNKNOWN. getLocalIpAddress walks the interfaces in order and stops at the first address that
 * passes its test.
 */
package com.solbedor.sdk.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IntenetUtil {

    private static final String NETWORK_NONE = "NONE";
    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_5G = "5G";
    private static final String NETWORK_MOBILE = "MOBILE";
    private static final String NETWORK_UNKNOWN = "UNKNOWN";

    /**
     * 当前网络类型: WIFI, 2G, 3G, 4G, 5G, MOBILE (other cellular), NONE, or UNKNOWN when it
     * cannot be read.
     */
    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated the same as having no network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Non-Wi-Fi, non-cellular types such as Ethernet or Bluetooth end up here.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_UNKNOWN;
            }
            // The subtype is a TelephonyManager network-type constant. For example,
            // NETWORK_TYPE_HSPAP gives 3G, and values not listed give MOBILE.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is counted with LTE as 4G.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                default:
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
            // getActiveNetworkInfo throws a SecurityException when the app lacks network-state
            // permission, so a missing permission also lands here.
            return NETWORK_UNKNOWN;
        }
    }

    /**
     * The first IPv4 address that is not loopback, or "".
     */
    public static String getLocalIpAddress() {
        try {
            // getNetworkInterfaces may return null; Collections.list then throws, and the catch
            // returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address means IPv4, so IPv6 addresses are passed over. Only
                    // loopback is excluded, so a link-local IPv4 address can be returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when there is no match or the walk throws.
        return "";
    }
}
