// Replaces com.zhy.http.okhttp.builder.GetBuilder of okhttputils (com.zhy:okhttputils, served by
// no registry this build uses): a GET whose params become the URL-encoded query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        final String requestUrl = url;
        final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
        final Map<String, String> requestParams = new LinkedHashMap<>(params);
        // Unlike okhttputils, whose build appends the params to the url at once, the query string
        // here is made only when the call runs, from the copies taken above.
        return new RequestCall(new Callable<Request>() {
            @Override
            public Request call() {
                HttpUrl.Builder withQuery = parseUrl(requestUrl).newBuilder();
                for (Map.Entry<String, String> param : requestParams.entrySet()) {
                    withQuery.addQueryParameter(param.getKey(), param.getValue());
                }
                return requestBuilder(withQuery.build(), requestHeaders).get().build();
            }
        });
    }
}
