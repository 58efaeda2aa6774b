// Replaces com.zhy.http.okhttp.request.RequestCall of okhttputils (com.zhy:okhttputils, served by
// no registry this build uses): runs a built request on okhttp3, synchronously or asynchronously.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request, made from its builder's snapshot when it executes. Asynchronous results are
 * posted to the main thread; a non-2xx status, a failed connection, a failed parse or a request
 * that cannot be made (blank or malformed url) all end in onError.
 */
public class RequestCall {
    private static Handler mainHandler;
    private final Callable<Request> request;

    public RequestCall(Callable<Request> request) {
        this.request = request;
    }

    /** Synchronous call on the current thread; the caller closes the response. */
    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(makeRequest()).execute();
    }

    public <T> void execute(final Callback<T> callback) {
        final Request req;
        try {
            req = request.call();
        } catch (Exception e) {
            postError(callback, null, e);
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(req).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(callback, call,
                                new IOException("request failed, response's code is: " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request makeRequest() throws IOException {
        try {
            return request.call();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void postError(final Callback<?> callback, final Call call, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
