package com.solbedor.sdk.union.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Time {

    /**
     * Now, in epoch seconds.
     */
    public static String unixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Today's local midnight, in epoch seconds.
     */
    public static String getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatSTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }
}
