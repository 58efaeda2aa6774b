// Replaces com.zhy.http.okhttp.callback.Callback of okhttputils (com.zhy:okhttputils, served by no
// registry this build uses): the result callback of an asynchronous request.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * {@link #parseNetworkResponse} runs on the network thread for a 2xx answer; {@link #onResponse}
 * and {@link #onError} run on the Android main thread. The id is always 0.
 */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** call is null when the request could not be made (blank or malformed url, null content). */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
