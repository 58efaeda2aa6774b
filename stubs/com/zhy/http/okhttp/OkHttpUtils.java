// Replaces com.zhy.http.okhttp.OkHttpUtils of okhttputils (com.zhy:okhttputils, served by no
// registry this build uses): the get/post/postString entry points, handing the work to okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of every request. All requests share one {@link OkHttpClient}; tests may replace it
 * with {@link #initClient(OkHttpClient)}.
 */
public class OkHttpUtils {
    private static volatile OkHttpClient client;

    /** Replaces the client used by every later request. */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
