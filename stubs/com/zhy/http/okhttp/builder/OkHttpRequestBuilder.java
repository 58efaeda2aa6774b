// Replaces com.zhy.http.okhttp.builder.OkHttpRequestBuilder of okhttputils (com.zhy:okhttputils,
// served by no registry this build uses): url and headers common to every request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Collects the url and headers. {@link #build()} takes a snapshot; the okhttp3 request is made
 * only when the call executes, so a blank or malformed url ends in onError instead of throwing.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** A later value for the same name replaces the earlier one. */
    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();

    /** Parses the url; throws IllegalArgumentException for a blank or malformed one. */
    static HttpUrl parseUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        return parsed;
    }

    static Request.Builder requestBuilder(HttpUrl url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }
}
