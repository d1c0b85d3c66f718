/*
 * Callback that gets a message on both outcomes: data on success, an error code on failure.
 */
package com.q1.sdk.callback;

public interface InnerCallback<T> {
    void onSuccess(T t, String msg);

    void onFailure(int errorCode, String msg);
}
