/*
 * Wraps a built request and turns it into an OkHttp Call on the client from OkHttpUtils; each
 * call() generates a new Request and returns a new Call.
 */
package com.q1.common.http.okhttp.request;

import com.q1.common.util.OkHttpUtils;

import okhttp3.Call;

/**
 * A built request, ready to become a Call on the shared client.
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public Call call() {
        return OkHttpUtils.getOkHttpClient().newCall(okHttpRequest.generateRequest());
    }
}
