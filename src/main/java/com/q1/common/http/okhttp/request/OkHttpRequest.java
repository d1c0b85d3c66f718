/*
 * Holds one request's data and turns it into an OkHttp Request through generateRequest. The base
 * sets the URL, tag and headers, then the subclass's buildRequest sets the method and body.
 * formBody and jsonBody give subclasses the two body encodings.
 */
package com.q1.common.http.okhttp.request;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the request classes: turns url, tag, params and headers into an OkHttp Request, whose
 * method and body the subclass sets.
 */
public abstract class OkHttpRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    protected String url;
    protected Object tag;
    protected Map<String, Object> params;
    protected Map<String, Object> headers;
    protected int id;

    protected OkHttpRequest(String url, Object tag, Map<String, Object> params, Map<String, Object> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    /**
     * Called last by generateRequest, with the builder already holding the URL, tag and headers.
     */
    protected abstract Request buildRequest(Request.Builder builder);

    /**
     * RequestCall only keeps this object; the Request itself is generated when call() runs.
     */
    public RequestCall build() {
        return new RequestCall(this);
    }

    Request generateRequest() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // header replaces any earlier value with the same name, so each key reaches OkHttp
                // once.
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return buildRequest(builder);
    }

    protected RequestBody formBody() {
        FormBody.Builder form = new FormBody.Builder();
        // Null params give an empty form rather than no body.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }

    protected RequestBody jsonBody() {
        // Gson writes null params as the text null.
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}
