/*
 * Marks builders that accept params, either as a whole map or as one key-value pair at a time.
 */
package com.q1.common.http.okhttp.builder;

import java.util.Map;

/**
 * A builder whose request carries params.
 */
public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, Object> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
