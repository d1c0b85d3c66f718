/*
 * Tests HttpHelper's blocking request and its callback-based execute against a local JDK
 * HttpServer. The server echoes the method, the method-override header, the Token header, the raw
 * query and the body back as JSON. The same parameters and headers go through the default engine
 * and through the OkHttp engine chosen by setOkHttpExecute, so the echo shows what each engine
 * really sent. stopEcho resets the shared singleton's engine after each test. Query-string
 * building and the logging interceptor are also checked.
 */
package com.q1.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.q1.Waits;
import com.q1.common.http.callback.ResponseCallback;
import com.q1.common.http.callback.StringResponseCallback;
import com.q1.common.http.entity.HttpResponse;
import com.q1.common.http.helper.HttpHelper;
import com.q1.common.util.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * FORM and JSON are the two expected encodings of params(), where a is 1 and b is "x", kept in
     * insertion order.
     */
    private static final String FORM = "a=1&b=x";
    private static final String JSON = "{\"a\":1,\"b\":\"x\"}";
    private final HttpHelper helper = HttpHelper.getInstance();
    private HttpServer server;
    private String url;

    /** Answers 200 with what it received, as JSON; /fail answers 500 "boom". */
    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back when url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> echo = new LinkedHashMap<>();
            echo.put("method", exchange.getRequestMethod());
            // A missing header gives null, which reads back as null and prints as "null" in the
            // Recorder's lines.
            echo.put("override", exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"));
            echo.put("token", exchange.getRequestHeaders().getFirst("Token"));
            // The raw query keeps its percent-encoding, so the assertions see exactly what was
            // sent.
            echo.put("query", exchange.getRequestURI().getRawQuery());
            echo.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Only the "/fail" path fails: it answers 500 with the plain text "boom", although the
            // content type still says JSON.
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] out = (fail ? "boom" : new Gson().toJson(echo)).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(fail ? 500 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Tests reach the failing path by replacing "echo" in this URL with "fail".
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopEcho() throws Exception {
        server.stop(0);
        // HttpHelper is one per process: go back to its default engine.
        Field execute = HttpHelper.class.getDeclaredField("mExecute");
        execute.setAccessible(true);
        execute.set(helper, null);
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x");
        return params;
    }

    private static Map<String, Object> headers() {
        Map<String, Object> headers = new LinkedHashMap<>();
        headers.put("Token", "t1");
        return headers;
    }

    /**
     * The socket binds a free port and closes it on return, so nothing listens there and a request
     * to that port is refused.
     */
    private static String refusedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Writes down each callback step; T comes from its type argument. */
    static class Recorder extends ResponseCallback<Map<String, String>> {
        final List<String> events = new ArrayList<>();

        public void onStart() {
            events.add("start");
        }

        public void onSuccess(Map<String, String> echo) {
            // A GET's params are in its query, the others' in their body.
            String sent = echo.get("body").isEmpty() ? echo.get("query") : echo.get("body");
            // One line per success, e.g. "success POST PATCH t1" followed by the JSON body.
            events.add("success " + echo.get("method") + " " + echo.get("override") + " " + echo.get("token") + " " + sent);
        }

        public void onFailure(int errCode, Throwable throwable) {
            events.add("failure " + errCode + " " + throwable.getMessage());
        }

        public void onFinish() {
            events.add("finish");
        }
    }

    /**
     * Fires the asynchronous call, then blocks until "finish" is recorded. events is passed
     * separately so that a callback other than a Recorder can be used.
     */
    private List<String> execute(String method, String url, ResponseCallback<?> callback, List<String> events) {
        helper.execute(method, url, params(), headers(), callback);
        Waits.until(() -> events.contains("finish"));
        return events;
    }

    private List<String> execute(String method, String url) {
        Recorder recorder = new Recorder();
        return execute(method, url, recorder, recorder.events);
    }

    @Test
    public void requestSendsEachMethodWithItsParamsAndHeaders() throws Exception {
        // Each row gives the method name, then the HTTP method, override header, query and body
        // the server should see. The default engine sends patch as a POST with a PATCH override
        // header, and sends get parameters in the query with an empty body.
        String[][] cases = {{"get", "GET", null, FORM, ""}, {"post", "POST", null, null, FORM},
                {"postJson", "POST", null, null, JSON}, {"patch", "POST", "PATCH", null, FORM},
                {"patchJson", "POST", "PATCH", null, JSON}};
        for (String[] c : cases) {
            HttpResponse response = helper.request(url, params(), headers(), c[0]);
            assertEquals(200, response.code);
            Map<?, ?> echo = new Gson().fromJson(response.body, Map.class);
            assertEquals(c[0], c[1], echo.get("method"));
            assertEquals(c[0], c[2], echo.get("override"));
            assertEquals(c[0], c[3], echo.get("query"));
            assertEquals(c[0], c[4], echo.get("body"));
            assertEquals(c[0], "t1", echo.get("token"));
        }
        // An unknown method name makes request return null instead of throwing. This is the
        // overload without headers.
        assertNull(helper.request(url, params(), "put"));
        // A refused connection is reported as a response with code -1, not as an exception.
        assertEquals(-1, helper.request(refusedUrl(), null, "get").code);
    }

    @Test
    public void defaultEngineReportsStartResultFinish() throws Exception {
        // A 500 answer becomes onFailure with the status code and the body text as its message,
        // still framed by start and finish.
        assertEquals(List.of("start", "success POST PATCH t1 " + JSON, "finish"), execute("patchJson", url));
        assertEquals(List.of("start", "failure 500 boom", "finish"), execute("post", url.replace("echo", "fail")));
        // Only the first 10 characters are compared, because the rest of the message is the
        // exception's own text.
        assertEquals("failure -1", execute("get", refusedUrl()).get(1).substring(0, 10));
    }

    @Test
    public void okHttpEngineSendsEachMethodAndReportsInOrder() throws Exception {
        // The engine choice stays on the singleton until stopEcho clears it.
        helper.setOkHttpExecute();
        assertEquals(List.of("start", "success GET null t1 " + FORM, "finish"), execute("get", url));
        assertEquals(List.of("start", "success POST null t1 " + FORM, "finish"), execute("post", url));
        assertEquals(List.of("start", "success POST null t1 " + JSON, "finish"), execute("postJson", url));
        // The OkHttp engine sends a real PATCH with no override header, unlike the default engine.
        assertEquals(List.of("start", "success PATCH null t1 " + FORM, "finish"), execute("patch", url));
        assertEquals(List.of("start", "success PATCH null t1 " + JSON, "finish"), execute("patchJson", url));
        assertEquals(List.of("start", "failure 500 boom", "finish"), execute("get", url.replace("echo", "fail")));
        assertEquals("failure -1", execute("get", refusedUrl()).get(1).substring(0, 10));
        // With this engine an unknown method throws IllegalArgumentException from execute itself,
        // whereas the default engine's request returns null.
        assertThrows(IllegalArgumentException.class, () -> execute("put", url));

        // A StringResponseCallback gets the raw text, then finish.
        final List<String> events = new ArrayList<>();
        execute("get", url, new StringResponseCallback() {
            public void onStart() {
            }

            public void onSuccess(String text) {
                events.add(text);
            }

            public void onFailure(int errCode, Throwable throwable) {
            }

            public void onFinish() {
                events.add("finish");
            }
        }, events);
        // The echo begins with "method" because Gson writes map entries in their insertion order.
        assertTrue(events.get(0).startsWith("{\"method\":\"GET\""));
    }

    @Test
    public void queryStrings() {
        // The parameters keep their map order, giving "u?a=1&b=x".
        assertEquals("u?" + FORM, helper.getCompleteUrlByMap("u", params()));
        // An empty map adds no "?" at all.
        assertEquals("u", helper.getCompleteUrlByMap("u", new LinkedHashMap<>()));
        assertEquals("", helper.wrapperParams(null));
        // A space becomes %20 and not "+", and "&" and "=" are escaped, so the value stays a
        // single parameter.
        assertEquals("u?q=x%20y%26z%3D1", helper.getCompleteUrlByMap("u", new LinkedHashMap<>(Map.of("q", "x y&z=1"))));
    }

    @Test
    public void loggerInterceptorLogsTrafficAndLeavesBodyReadable() throws Exception {
        // Calling OkHttpUtils directly still passes through the logging interceptor. Reading the
        // body afterwards shows that the logging did not consume it.
        Response response = OkHttpUtils.post().url(url).params(params()).build().call().execute();
        assertTrue(response.body().string().startsWith("{\"method\":\"POST\""));
        List<String> logs = new ArrayList<>();
        // ShadowLog keeps every android.util.Log call, grouped by tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Q1SDK")) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.containsAll(List.of("url: " + url, "params: " + FORM, "method: POST", "msg: OK", "code: 200")));
        // The cost value varies from run to run, so only its prefix is checked.
        assertTrue(logs.toString(), logs.stream().anyMatch(log -> log.startsWith("cost: ")));
        assertTrue(logs.toString(), logs.stream().anyMatch(log -> log.startsWith("result: {\"method\":\"POST\"")));
    }
}
