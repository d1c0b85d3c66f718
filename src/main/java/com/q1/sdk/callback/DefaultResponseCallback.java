/*
 * Base for SDK callbacks that only need onSuccess and onFailure; start and finish do nothing
 * unless overridden, as DefaultPaymentCallback does for onFinish.
 */
package com.q1.sdk.callback;

import com.q1.common.http.callback.ResponseCallback;

/**
 * A ResponseCallback that ignores start and finish.
 */
public abstract class DefaultResponseCallback<T> extends ResponseCallback<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
