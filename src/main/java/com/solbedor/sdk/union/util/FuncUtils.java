package com.solbedor.sdk.union.util;

import com.talsaro.sdkpubliclib.utils.Util;

import org.json.JSONObject;

import java.security.SecureRandom;

public class FuncUtils {

    private static final String RAND_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 手机号校验: 11 digits starting with 1.
     */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * A random string of len letters and digits.
     */
    public static String getRandStr(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RAND_CHARS.charAt(RANDOM.nextInt(RAND_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * {"msg": msg}, with "" for a null or empty msg.
     */
    public static JSONObject jsonData(String msg) {
        return Util.jsonData(msg);
    }
}
