/*
 * OkHttp interceptor that logs each exchange through CommLogUtils once the rest of the chain has
 * returned a response. It first prints the URL, request body and method, then the elapsed time and
 * status message. When showResponse is set and the content type is text-like, it also prints the
 * code and body. Reading a body consumes it, so in that case the body is rebuilt from the read
 * text and a new Response is returned; otherwise the original passes through. Exceptions raised
 * while logging are caught, so they never fail the request.
 */
package com.q1.common.http.okhttp.log;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.q1.common.util.CommLogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class LoggerInterceptor implements Interceptor {
    public static final String TAG = "Q1SDK";
    private String tag;
    private boolean showResponse;

    /**
     * The one-argument form always logs response bodies.
     */
    public LoggerInterceptor(String tag) {
        this(tag, true);
    }

    public LoggerInterceptor(String tag, boolean showResponse) {
        // A null or empty tag falls back to TAG.
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        this.showResponse = showResponse;
        this.tag = tag;

    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The start time is taken before proceed(), so the logged cost covers the whole downstream
        // chain, including the network round trip.
        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        // The request is logged only after the response arrives, so its lines appear together with
        // that response's lines.
        logBody(request);

        return logForResponse(response, t1);
    }

    private boolean isText(MediaType contentType) {
        if (contentType.type() != null && contentType.type().equals("text")) {
            return true;
        }
        if (contentType.subtype() != null && (contentType.subtype().equals("json") ||
                contentType.subtype().equals("xml") ||
                contentType.subtype().equals("html") ||
                contentType.subtype().equals("webviewhtml")
        ))
            return true;
        return false;
    }

    private void logBody(Request request) {
        Buffer buffer = new Buffer();
        RequestBody body = null;
        try {
            body = request.body();
            CommLogUtils.d( "====================================================================");
            CommLogUtils.d( "url: " + request.url());

            if (body != null) {
                // The body is copied into a separate buffer. Its text is decoded with the content
                // type's charset, or UTF-8 when there is none.
                body.writeTo(buffer);
                MediaType contentType = body.contentType();
                CommLogUtils.d( "params: " + buffer.readString(contentType != null ? contentType.charset(UTF8) : UTF8));
            } else {
                CommLogUtils.d( "params: ");
            }
            CommLogUtils.d( "method: " + request.method());
        } catch (IOException e) {
            // Failures here only print a stack trace; the response has already been obtained and
            // is still returned.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private Response logForResponse(Response response, long t1) {
        try {
            long t2 = System.nanoTime();//收到响应的时间
            // The nanosecond difference is truncated to whole milliseconds, so 1,500,000 ns logs
            // as "1ms".
            CommLogUtils.d("cost: " + TimeUnit.NANOSECONDS.toMillis(t2 - t1) + "ms");
            // The copy shares the same body object as the original, so reading the copy's body
            // also consumes the original's. That is why a fresh body is built below.
            Response clone = response.newBuilder().build();

            if (!TextUtils.isEmpty(clone.message())) {
                CommLogUtils.d("msg: " + clone.message());
            }

            if (showResponse) {
                ResponseBody body = clone.body();
                if (body != null) {
                    CommLogUtils.d("code: " + response.code());
                    MediaType mediaType = body.contentType();
                    if (mediaType != null) {
                        if (isText(mediaType)) {
                            // string() reads the entire body into memory and closes the source.
                            String resp = body.string();
                            body = ResponseBody.create(mediaType, resp);
                            CommLogUtils.d("result: " + resp);
                            CommLogUtils.d("====================================================================");
                            // The downstream reader gets a response whose new body still holds the
                            // full text that was just logged.
                            return response.newBuilder().body(body).build();
                        }
                    } else {
                        // A body with no content type is never read. A non-text content type logs
                        // only the code and leaves the body untouched.
                        CommLogUtils.d("result: requestBody's content :  maybe [file part] , too large too print , ignored!");
                        CommLogUtils.d("====================================================================");
                    }
                }
            }
        } catch (Exception e) {
            // On any error the original response is returned, even if its body was partly read.
            CommLogUtils.d( "logForResponse print error msg = " + e.getMessage());
        }
        return response;
    }
}
