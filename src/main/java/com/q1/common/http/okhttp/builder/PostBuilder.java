/*
 * Builds POST requests. Parameters are either added one at a time with addParams(), which creates
 * an insertion-ordered map on first use, or replaced as a whole with params(). build() passes url,
 * tag, params, headers and id to PostRequest and returns the resulting RequestCall.
 */
package com.q1.common.http.okhttp.builder;

import com.q1.common.http.okhttp.request.PostRequest;
import com.q1.common.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> implements HasParamsable {


    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        // params() keeps the caller's map by reference, so a later addParams() writes into that
        // same map.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostRequest(url, tag, params, headers, id).build();
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }
}
