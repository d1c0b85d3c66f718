/*
 * Base of the fluent builders. T is the concrete builder, so url and headers return it and calls
 * can chain into subclass methods such as params.
 */
package com.q1.common.http.okhttp.builder;

import com.q1.common.http.okhttp.request.RequestCall;

import java.util.Map;

/**
 * Collects url, tag, headers, params and id for one request.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, Object> headers;
    protected Map<String, Object> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T headers(Map<String, Object> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();
}
