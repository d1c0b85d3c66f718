/*
 * Defines the four hooks an IExecute engine drives for each request; subclasses need a concrete
 * type argument, since parsing reads it at run time.
 */
package com.q1.common.http.callback;

/**
 * Receives, on the main thread, onStart, then onSuccess or onFailure, then onFinish. T is read
 * from the subclass's type argument to parse the body.
 */
public abstract class ResponseCallback<T> {
    public abstract void onStart();

    public abstract void onSuccess(T t);

    public abstract void onFailure(int errCode, Throwable throwable);

    public abstract void onFinish();
}
