package com.solbedor.sdk.union.util;

import android.os.Build;

import com.solbedor.sdk.union.common.AndroidOSInfo;

import java.util.Locale;

/**
 * Vendor ROM checks.
 */
public class RomUtils {

    /**
     * True on the domestic vendor ROMs that keep their own overlay permission (MIUI, Flyme, EMUI,
     * ColorOS, Funtouch, 360); false elsewhere or when the check fails.
     */
    public static boolean isDomesticSpecialRom() {
        try {
            if (AndroidOSInfo.isMIUI() || AndroidOSInfo.isMeizuFlymeOS()) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
            return manufacturer.contains("huawei") || manufacturer.contains("honor")
                    || manufacturer.contains("oppo") || manufacturer.contains("vivo")
                    || manufacturer.contains("qiku") || manufacturer.contains("360");
        } catch (Exception e) {
            return false;
        }
    }
}
