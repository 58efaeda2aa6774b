/*
 * Saves the last bubble event as Gson JSON under one key in the private preferences file
 * "default_SharedPreference" and reads it back. saveBubbleEvent replaces the previous event;
 * selectBubbleEvent returns null when nothing is stored.
 */
package com.solbedor.sdk.union.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtil {

    public static SharedPreferences getDefault(Context context) {
        return context.getSharedPreferences("default_SharedPreference", Context.MODE_PRIVATE);
    }

    public static final String last_bubble_event = "last_bubble_event";

    public static BubbleEvent selectBubbleEvent(Context context) {
        SharedPreferences sp = getDefault(context);
        String json = sp.getString(last_bubble_event, "");
        // The empty default means nothing was saved; stored text that is not valid JSON makes Gson
        // throw.
        if (json.isEmpty()) return null;
        return GsonUtil.gson().fromJson(json, BubbleEvent.class);
    }

    public static void saveBubbleEvent(Context context, BubbleEvent bubbleEvent) {
        SharedPreferences sp = getDefault(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(last_bubble_event, GsonUtil.toJson(bubbleEvent));
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate selectBubbleEvent sees the new event.
        edit.apply();
    }

    /**
     * Gson stores fields by name (url, time, isClick), so renaming a field loses that value for
     * events saved earlier.
     */
    public static class BubbleEvent {
        private String url;
        private long time;
        private boolean isClick = false;

        public BubbleEvent() {
        }

        public BubbleEvent(String url, long time) {
            this.url = url;
            this.time = time;
        }

        public BubbleEvent(String url, long time, boolean isClick) {
            this.url = url;
            this.time = time;
            this.isClick = isClick;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public boolean isClick() {
            return isClick;
        }

        public void setClick(boolean click) {
            isClick = click;
        }
    }

}
