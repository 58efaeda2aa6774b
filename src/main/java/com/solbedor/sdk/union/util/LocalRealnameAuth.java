/*
 * Keeps a locally entered real name and ID number in the "TalsaroConfig" preferences and checks
 * their format. setAuth writes the name, the number and the authenticated flag, and sets the
 * static isAuth. getReadName and getIdcard read the values back through UnionSDK's init context,
 * with optional masking of the ID. isLegalName and isLegalId only check the format of the strings
 * passed in.
 */
package com.solbedor.sdk.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solbedor.sdk.union.UnionSDK;

public class LocalRealnameAuth {
    private static LocalRealnameAuth instance = new LocalRealnameAuth();
    /**
     * Only setAuth sets this. The stored yd_loc_realname_auth value is not read back in this
     * class, so the flag starts false in each new process.
     */
    public static Boolean isAuth = false;

    private LocalRealnameAuth() {
    }

    public static LocalRealnameAuth getInstance() {
        return instance;
    }

    public Boolean getAuth() {
        return isAuth;
    }

    /**
     * Any exception, such as a missing init context, yields "", the same result as an unset name.
     */
    public String getReadName(Boolean mask) {
        try {
            Context context = UnionSDK.getInstance().getInitContext();
            SharedPreferences preferences = context.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
            String name = preferences.getString("yd_loc_realname_name", "");
            if (mask) {
                //姓名不做脱敏
            }
            return name;
        } catch (Exception e) {
            return "";
        }
    }


    public String getIdcard(Boolean mask) {
        try {
            Context context = UnionSDK.getInstance().getInitContext();
            SharedPreferences preferences = context.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
            String idcard = preferences.getString("yd_loc_realname_card", "");
            // 18 characters (the last a digit or X) or 15 digits match. All but the first and last
            // four become four asterisks, so 18 characters become 12.
            if (mask) {
                //脱敏处理
                idcard = idcard.replaceAll("(\\d{4})\\d{7,10}(\\d{3}[\\dXx])", "$1****$2");
            }
            return idcard;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes through the given activity rather than the init context, commits asynchronously with
     * apply, and returns "true" whether or not the write throws.
     */
    public static String setAuth(Activity context, String name, String idcard, boolean isAuth) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("yd_loc_realname_auth", isAuth);
            editor.putString("yd_loc_realname_name", name);
            editor.putString("yd_loc_realname_card", idcard);
            editor.apply();
            LocalRealnameAuth.isAuth = isAuth;
            return "true";
        } catch (Exception ignored) {
            return "true";
        }
    }

    // true 合格
    public static boolean isLegalName(String name) {
        if (name.contains("·") || name.contains("•")) {
            // With a separator, exactly one · or • must sit between two runs of characters in
            // U+4E00 to U+9FA5. For example, "王·五" passes, while "·王" and "王··五" fail.
            return name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$");
        } else {
            // Without a separator, any letter, digit or space makes the check fail.
            return name.matches("^[\\u4e00-\\u9fa5]+$");
        }
    }

    public static boolean isLegalId(String idcard) {
        // Upper-casing first lets a trailing lowercase x pass. The pattern checks only length and
        // characters: 15 digits, or 17 digits followed by a digit or X.
        return  idcard.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }
}
