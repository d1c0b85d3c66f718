/*
 * Sends params as a JSON body through OkHttp's post; a null params map becomes the JSON text null,
 * per jsonBody.
 */
package com.q1.common.http.okhttp.request;

import java.util.Map;

import okhttp3.Request;

/**
 * POST, params as a JSON object.
 */
public class PostJsonRequest extends OkHttpRequest {

    public PostJsonRequest(String url, Object tag, Map<String, Object> params, Map<String, Object> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(jsonBody()).build();
    }
}
