/*
 * Central entry point for HTTP calls: one lazily built instance holds an asynchronous executor and
 * a blocking client, and routes each call by a method-name string. execute() hands the request and
 * its callback to the executor, which is HttpExecute unless setOkHttpExecute() has replaced it.
 * request() instead calls the client (HttpConnectionImpl) on the calling thread and returns its
 * HttpResponse. getCompleteUrlByMap() and wrapperParams() turn a parameter map into a query
 * string.
 */
package com.q1.common.http.helper;

import android.net.Uri;

import com.q1.common.http.IExecute;
import com.q1.common.http.IHttpClient;
import com.q1.common.http.callback.ResponseCallback;
import com.q1.common.http.entity.HttpResponse;
import com.q1.common.http.impl.HttpConnectionImpl;
import com.q1.common.http.impl.HttpExecute;
import com.q1.common.http.impl.OkHttpExecute;
import com.q1.common.http.parser.IHttpParser;
import com.q1.common.http.parser.impl.DefaultHttpParser;

import java.util.Map;

public class HttpHelper {
    private IExecute mExecute;
    private IHttpClient mHttpClient;

    private HttpHelper() {

    }

    /**
     * Created on first use, so a setOkHttpExecute() call made before the first execute() means
     * HttpExecute is never built.
     */
    private IExecute getExecute() {
        if (mExecute == null) {
            mExecute = new HttpExecute();
        }
        return mExecute;
    }

    /**
     * The nested holder class is only initialised on the first call here, so the JVM builds the
     * single instance lazily and exactly once.
     */
    public static HttpHelper getInstance() {
        return Instance.sHelper;
    }

    public <T> void execute(String method, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<T> callback) {
        getExecute().execute(method, url, params, headers, callback);
    }

    /**
     * 获取完整的url
     */
    public String getCompleteUrlByMap(String url, Map<String, Object> params) {
        // A null or empty map returns the url unchanged; otherwise "/p" with {a=1} becomes
        // "/p?a=1". A "?" is appended even if the url already has a query.
        return (params == null || params.size() == 0) ? url : url + "?" + wrapperParams(params);
    }

    public IHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new HttpConnectionImpl();
        }
        return mHttpClient;
    }

    /**
     * 返回解析工具
     */
    public IHttpParser getParser() {
        return DefaultHttpParser.getInstance();
    }

    public HttpResponse request(String url, Map<String, Object> params,
                                String method) {
        return request(url, params, null, method);
    }

    /**
     * @param url    请求地址
     */
    public HttpResponse request(String url, Map<String, Object> params,
                                Map<String, Object> headers, String method) {
        // Names are matched case-sensitively, so "GET" or any unknown name falls through to return
        // null rather than throwing.
        if ("get".equals(method)) {
            return getHttpClient().get(url, params, headers);

        } else if ("post".equals(method)) {
            return getHttpClient().post(url, params, headers);

        } else if ("postJson".equals(method)) {
            return getHttpClient().postJson(url, params, headers);
        } else if ("patch".equals(method)) {
            return getHttpClient().patch(url, params, headers);

        } else if ("patchJson".equals(method)) {
            return getHttpClient().patchJson(url, params, headers);
        }
        return null;
    }

    /**
     * Swaps the executor for every later execute() call; calls already enqueued keep the executor
     * they started with.
     */
    public void setOkHttpExecute() {
        this.mExecute = new OkHttpExecute();
    }

    /**
     * Joins URL-encoded entries in map iteration order, so {a=1, b=x y} gives "a=1&b=x%20y". A
     * null value is appended as "null".
     */
    public String wrapperParams(Map<String, Object> map) {
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(Uri.encode(entry.getKey()));
            sb.append("=");
            sb.append(Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }
        // The map is non-empty here, so the builder ends with one "&", and cutting the last
        // character removes it.
        return sb.substring(0, sb.length() - 1);
    }

    private static class Instance {
        private static final HttpHelper sHelper = new HttpHelper();
    }
}
