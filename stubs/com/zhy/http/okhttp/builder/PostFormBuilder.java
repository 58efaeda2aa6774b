// Replaces com.zhy.http.okhttp.builder.PostFormBuilder of okhttputils (com.zhy:okhttputils, served
// by no registry this build uses): a POST with an application/x-www-form-urlencoded body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();

    /** Replaces the params set so far with a copy of the map. */
    public PostFormBuilder params(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    /** A null param value fails the request (onError), as in the original library. */
    @Override
    public RequestCall build() {
        final String requestUrl = url;
        final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
        final Map<String, String> requestParams = new LinkedHashMap<>(params);
        return new RequestCall(new Callable<Request>() {
            @Override
            public Request call() {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : requestParams.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                return requestBuilder(parseUrl(requestUrl), requestHeaders).post(form.build()).build();
            }
        });
    }
}
