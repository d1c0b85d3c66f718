/*
 * Builds PATCH requests whose parameters go to PatchJsonRequest. Values come either from
 * addParams(), which creates an ordered LinkedHashMap on first use, or from params(), which swaps
 * in a whole map. build() turns url, tag, params, headers and id into a RequestCall.
 */
package com.q1.common.http.okhttp.builder;

import com.q1.common.http.okhttp.request.PatchJsonRequest;
import com.q1.common.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Patch_json请求需要的builder类
 */
public class PatchJsonBuilder extends OkHttpRequestBuilder<PatchJsonBuilder> implements HasParamsable {

    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        // After params() has been called this adds to the caller's map, since that map is held by
        // reference.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        return new PatchJsonRequest(url, tag, params, headers, id).build();
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }
}
