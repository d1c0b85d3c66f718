/*
 * Sends params as a url-encoded form through OkHttp's post; a null params map gives an empty form,
 * per formBody.
 */
package com.q1.common.http.okhttp.request;

import java.util.Map;

import okhttp3.Request;

/**
 * POST, params as a form.
 */
public class PostRequest extends OkHttpRequest {

    public PostRequest(String url, Object tag, Map<String, Object> params, Map<String, Object> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(formBody()).build();
    }
}
