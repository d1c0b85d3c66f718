/*
 * Adapts the blocking HttpHelper.request to the callback style. The caller's thread posts onStart,
 * a pooled worker runs the request, and each outcome is posted back to the main thread.
 * dispatchFinish follows whichever of the three branches ran.
 */
package com.q1.common.http.impl;

import com.q1.common.http.IExecute;
import com.q1.common.http.callback.ResponseCallback;
import com.q1.common.http.callback.StringResponseCallback;
import com.q1.common.http.entity.HttpResponse;
import com.q1.common.http.helper.CallbackHelper;
import com.q1.common.http.helper.HttpHelper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default engine: runs HttpHelper.request on a worker thread and reports to the callback in
 * the order start, then success (status 200 only) or failure, then finish.
 */
public class HttpExecute implements IExecute {
    /**
     * A cached pool makes a new thread when none is idle, so concurrent requests each get their
     * own worker.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    @Override
    public <T> void execute(final String method, final String url, final Map<String, Object> params, final Map<String, Object> headers, final ResponseCallback<T> callback) {
        CallbackHelper.dispatchStart(callback);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = HttpHelper.getInstance().request(url, params, headers, method);
                // A null result from request is reported as failure -1, with the method name in
                // the message.
                if (response == null) {
                    CallbackHelper.dispatchFailure(callback, -1, new IllegalArgumentException("unknown method: " + method));
                } else if (response.code != 200) {
                    CallbackHelper.dispatchFailure(callback, response.code, new Exception(response.body));
                } else if (callback instanceof StringResponseCallback) {
                    CallbackHelper.dispatchSuccess((ResponseCallback) callback, response.body);
                } else {
                    T t = HttpHelper.getInstance().getParser().parse(response.body, callback);
                    CallbackHelper.dispatchSuccess(callback, t);
                }
                CallbackHelper.dispatchFinish(callback);
            }
        });
    }
}
