package com.q1.common.http.parser;

import com.q1.common.http.callback.ResponseCallback;

/**
 * Turns a response body into the type that the callback expects.
 */
public interface IHttpParser {
    <T> T parse(String result, ResponseCallback<T> callback);
}
