// Replaces com.zhy.http.okhttp.builder.PostStringBuilder of okhttputils (com.zhy:okhttputils,
// served by no registry this build uses): a POST whose body is a string of a given media type.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    /** Without a media type the body is sent as text/plain. */
    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** A null content fails the request (onError). */
    @Override
    public RequestCall build() {
        final String requestUrl = url;
        final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
        final String body = content;
        final MediaType type = mediaType == null ? TEXT_PLAIN : mediaType;
        return new RequestCall(new Callable<Request>() {
            @Override
            public Request call() {
                if (body == null) {
                    throw new IllegalArgumentException("the content can not be null !");
                }
                return requestBuilder(parseUrl(requestUrl), requestHeaders).post(RequestBody.create(type, body)).build();
            }
        });
    }
}
