/*
 * Builds a GET whose URL is the base URL with params appended by HttpHelper.getCompleteUrlByMap;
 * this replaces the plain url that generateRequest set.
 */
package com.q1.common.http.okhttp.request;

import com.q1.common.http.helper.HttpHelper;

import java.util.Map;

import okhttp3.Request;

/**
 * GET, params in the query string.
 */
public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, Object> params, Map<String, Object> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.url(HttpHelper.getInstance().getCompleteUrlByMap(url, params)).get().build();
    }
}
