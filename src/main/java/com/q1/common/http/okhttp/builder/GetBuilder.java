/*
 * Builder that OkHttpUtils.get returns; GetRequest puts its params in the URL, while url, tag,
 * headers and id come from the shared base.
 */
package com.q1.common.http.okhttp.builder;

import com.q1.common.http.okhttp.request.GetRequest;
import com.q1.common.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET request from url, tag, params, headers and id; params go in the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    /**
     * Creates a LinkedHashMap on first use, so entries keep insertion order. If params(map) set a
     * map earlier, the entry is added to that same map.
     */
    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }

    /**
     * Replaces the whole map, dropping any entries added earlier with addParams.
     */
    @Override
    public OkHttpRequestBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }
}
