/*
 * Entry point for the OkHttp path. Each static method returns a new builder for one request kind,
 * and every built RequestCall runs on the single shared client.
 */
package com.q1.common.util;

import com.q1.common.http.okhttp.builder.GetBuilder;
import com.q1.common.http.okhttp.builder.PatchBuilder;
import com.q1.common.http.okhttp.builder.PatchJsonBuilder;
import com.q1.common.http.okhttp.builder.PostBuilder;
import com.q1.common.http.okhttp.builder.PostJsonBuilder;
import com.q1.common.http.okhttp.log.LoggerInterceptor;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient, which logs its traffic through LoggerInterceptor, and a builder per method.
 */
public class OkHttpUtils {
    /**
     * Built once when the class loads, so all requests share this client's connection pool and
     * pass through the logging interceptor.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggerInterceptor(LoggerInterceptor.TAG))
            .build();

    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    /**
     * Returns a new builder on every call, so builders are never shared between requests.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static PatchBuilder patch() {
        return new PatchBuilder();
    }

    public static PatchJsonBuilder patchJson() {
        return new PatchJsonBuilder();
    }
}
