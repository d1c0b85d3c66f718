/*
 * Sends params as a form body using OkHttp's own PATCH, unlike HttpConnectionImpl, which sends
 * PATCH as POST with an override header.
 */
package com.q1.common.http.okhttp.request;

import java.util.Map;

import okhttp3.Request;

/**
 * PATCH, params as a form.
 */
public class PatchRequest extends OkHttpRequest {

    public PatchRequest(String url, Object tag, Map<String, Object> params, Map<String, Object> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.patch(formBody()).build();
    }
}
