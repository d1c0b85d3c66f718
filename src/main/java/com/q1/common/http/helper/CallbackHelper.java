/*
 * Moves callback calls from worker threads onto the main looper, so callbacks may touch the UI;
 * each dispatch method wraps one hook in a Runnable and posts it.
 */
package com.q1.common.http.helper;

import android.os.Handler;
import android.os.Looper;

import com.q1.common.http.callback.ResponseCallback;

/**
 * Posts each callback step to the main thread, in the order the steps are dispatched.
 */
public class CallbackHelper {

    /**
     * A new Handler per post still feeds the main looper's single message queue, so steps posted
     * from one thread run in the order they were posted.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static <T> void dispatchStart(final ResponseCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    public static <T> void dispatchSuccess(final ResponseCallback<T> callback, final T t) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }

    /**
     * errCode is the HTTP status, or -1 when HttpExecute got a null response or the connection
     * failed.
     */
    public static <T> void dispatchFailure(final ResponseCallback<T> callback, final int errCode, final Throwable throwable) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errCode, throwable);
            }
        });
    }

    public static <T> void dispatchFinish(final ResponseCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
