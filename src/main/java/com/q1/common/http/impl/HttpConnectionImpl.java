/*
 * Runs each request synchronously on the calling thread and returns an HttpResponse whose code is
 * the HTTP status, or -1 on IOException. The five public methods only choose the verb, the URL and
 * the body encoding. They then hand off to send, which applies the timeouts, headers and body and
 * reads the reply as UTF-8 text.
 */
package com.q1.common.http.impl;

import com.google.gson.Gson;
import com.q1.common.http.IHttpClient;
import com.q1.common.http.entity.HttpResponse;
import com.q1.common.http.helper.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * IHttpClient over HttpURLConnection. get puts params in the query string, post and patch send a
 * form, postJson and patchJson a JSON object. The JDK's HttpURLConnection refuses PATCH, so patch
 * is sent as POST with X-HTTP-Method-Override: PATCH.
 */
public class HttpConnectionImpl implements IHttpClient {
    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * One Gson per client, used by postJson and patchJson to turn params into a JSON object.
     */
    private final Gson gson = new Gson();

    @Override
    public HttpResponse get(String url, Map<String, Object> params, Map<String, Object> headers) {
        // A null body makes send skip the output stream, so GET carries nothing but the query
        // string.
        return send("GET", HttpHelper.getInstance().getCompleteUrlByMap(url, params), null, null, headers);
    }

    @Override
    public HttpResponse post(String url, Map<String, Object> params, Map<String, Object> headers) {
        return send("POST", url, HttpHelper.getInstance().wrapperParams(params), FORM, headers);
    }

    @Override
    public HttpResponse postJson(String url, Map<String, Object> params, Map<String, Object> headers) {
        return send("POST", url, gson.toJson(params), JSON, headers);
    }

    @Override
    public HttpResponse patch(String url, Map<String, Object> params, Map<String, Object> headers) {
        return send("PATCH", url, HttpHelper.getInstance().wrapperParams(params), FORM, headers);
    }

    @Override
    public HttpResponse patchJson(String url, Map<String, Object> params, Map<String, Object> headers) {
        return send("PATCH", url, gson.toJson(params), JSON, headers);
    }

    /**
     * Opens one connection per call. A null body means no request body, and contentType is only
     * used when a body is set. Any IOException, from a malformed URL to a timeout, becomes code -1
     * with the exception text as the body.
     */
    private HttpResponse send(String method, String url, String body, String contentType, Map<String, Object> headers) {
        HttpResponse response = new HttpResponse();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15000 ms: connecting, and each single read, may wait up to 15 s
            // before an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The override header is set and the method swapped before setRequestMethod, so both
            // patch kinds go out as POST.
            if ("PATCH".equals(method)) {
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                method = "POST";
            }
            connection.setRequestMethod(method);
            // Caller headers come after the override, so an X-HTTP-Method-Override entry in
            // headers replaces it.
            if (headers != null) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // setDoOutput must come before getOutputStream. Content-Type set here replaces any
            // Content-Type the caller put in headers.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                // UTF-8 bytes match the charset named in JSON.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives.
            response.code = connection.getResponseCode();
            // Error statuses carry their body on the error stream.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // getErrorStream can return null, for example when an error status has no body; the
            // loop then runs zero times and body is the empty string.
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            response.body = bytes.toString("UTF-8");
            connection.disconnect();
        } catch (IOException e) {
            response.code = -1;
            response.body = e.toString();
        }
        return response;
    }
}
