/*
 * Declares a blocking client with one method per request kind, each taking a URL, params and
 * headers and returning status and body; HttpConnectionImpl implements it over HttpURLConnection.
 */
package com.q1.common.http;

import com.q1.common.http.entity.HttpResponse;

import java.util.Map;

/**
 * A synchronous client for the five request methods of HttpHelper.request.
 */
public interface IHttpClient {
    HttpResponse get(String url, Map<String, Object> params, Map<String, Object> headers);

    HttpResponse post(String url, Map<String, Object> params, Map<String, Object> headers);

    HttpResponse postJson(String url, Map<String, Object> params, Map<String, Object> headers);

    HttpResponse patch(String url, Map<String, Object> params, Map<String, Object> headers);

    HttpResponse patchJson(String url, Map<String, Object> params, Map<String, Object> headers);
}
