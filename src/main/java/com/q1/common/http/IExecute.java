package com.q1.common.http;

import com.q1.common.http.callback.ResponseCallback;

import java.util.Map;

/**
 * An engine that runs a request asynchronously and reports to the callback on the main thread.
 */
public interface IExecute {
    <T> void execute(String method, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<T> callback);
}
