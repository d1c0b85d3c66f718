/*
 * Runs requests asynchronously on OkHttp. It turns a method-name string into a Call through the
 * matching OkHttpUtils builder, then enqueues it. Results are reported through CallbackHelper:
 * start first, then success or failure, then finish. A 200 body goes as raw text to a
 * StringResponseCallback; for any other callback it goes through the parser that HttpHelper
 * supplies.
 */
package com.q1.common.http.impl;

import android.text.TextUtils;

import com.q1.common.http.IExecute;
import com.q1.common.http.callback.ResponseCallback;
import com.q1.common.http.callback.StringResponseCallback;
import com.q1.common.http.helper.CallbackHelper;
import com.q1.common.http.helper.HttpHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.Exceptions;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

public class OkHttpExecute implements IExecute {

    /**
     * Accepts the same five case-sensitive names as HttpHelper.request; any other name yields
     * null.
     */
    private Call getRequest(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        if ("get".equals(method)) {
            return OkHttpUtils.get().url(url).params(params).headers(headers).build().call();

        } else if ("post".equals(method)) {
            return OkHttpUtils.post().url(url).params(params).headers(headers).build().call();

        } else if ("postJson".equals(method)) {
            return OkHttpUtils.postJson().url(url).params(params).headers(headers).build().call();
        } else if ("patch".equals(method)) {
            return OkHttpUtils.patch().url(url).params(params).headers(headers).build().call();

        } else if ("patchJson".equals(method)) {
            return OkHttpUtils.patchJson().url(url).params(params).headers(headers).build().call();
        }
        return null;
    }

    @Override
    public <T> void execute(String method, String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<T> callback) {
        Call call = getRequest(method, url, params, headers);
        if (call == null) {
            //抛错
            Exceptions.illegalArgument("call cannot be found, please check method string is null.");
        }
        // Start is dispatched before enqueue, so it always comes before any result that OkHttp
        // delivers on its own thread.
        CallbackHelper.dispatchStart(callback);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures use code -1 to tell them apart from HTTP status codes. An
                // exception with an empty message is replaced by a generic one, and a null
                // exception skips failure and dispatches only finish.
                if (e != null) {
                    String message = e.getMessage();
                    CommLogUtils.e("onFailure message = " + message);
                    if (!TextUtils.isEmpty(message)) {
                        CallbackHelper.dispatchFailure(callback, -1, e);
                    } else {
                        CallbackHelper.dispatchFailure(callback, -1, new Exception("request onFailure"));
                    }
                }
                CallbackHelper.dispatchFinish(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success, so a 204 or 201 goes to the failure branch
                // with its code and body text.
                if (response.code() == 200) {
                    String result = response.body().string();
                    if (callback instanceof StringResponseCallback) {
                        // The raw cast is needed because T is the String type here. The early
                        // return keeps finish from being dispatched a second time at the end of
                        // the method.
                        CallbackHelper.dispatchSuccess((ResponseCallback) callback, result);
                        CallbackHelper.dispatchFinish(callback);
                        return;
                    }
                    // Non-string callbacks get the body text converted by the shared parser, which
                    // receives the callback along with the text.
                    T t = HttpHelper.getInstance().getParser().parse(result, callback);
                    CallbackHelper.dispatchSuccess(callback, t);
                } else {
                    ResponseBody responseBody = response.body();
                    // With no body the failure exception carries an empty message; otherwise the
                    // error body text becomes the message.
                    String errorStr = responseBody == null ? "" : responseBody.string();
                    CallbackHelper.dispatchFailure(callback, response.code(), new Exception(errorStr));
                }
                CallbackHelper.dispatchFinish(callback);
            }
        });
    }
}
