/*
 * Test-only stand-in, not production code. It plays the three servers the Android
 * payment SDK talks to and that can't be reached here: the pay/billing server
 * (orders, order status, coupons), the report server and the QR image service.
 * It uses only the JDK's com.sun.net.httpserver.HttpServer, bound to 127.0.0.1 on a
 * free port, and every answer is computed from the state held below.
 */
package com.q1.stub;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class PayServer {
    private static final class Coupon {
        String id, payMethod;
        int deduction, min;
        boolean used;
    }
    private record Reply(int code, String type, byte[] body) {}
    private record Created(String orderId, String payUrl) {}
    private record Listed(String couponID, int deductionAmount, int canUse) {}

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<Coupon>> coupons = new HashMap<>();
    private final Map<String, Boolean> paid = new HashMap<>();   // orderId -> paid?
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int orderCounter;

    private PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static PayServer start() {
        try { PayServer s = new PayServer(); s.server.start(); return s; }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdown(); }

    public synchronized void addCoupon(String userId, String couponId, int deductionAmount, int minAmount, String payMethod) {
        Coupon c = new Coupon();
        c.id = couponId; c.deduction = deductionAmount; c.min = minAmount; c.payMethod = payMethod;
        coupons.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
    }

    public synchronized void markPaid(String orderId) {
        if (!paid.containsKey(orderId)) throw new IllegalArgumentException("unknown order " + orderId);
        paid.put(orderId, true);
    }

    public synchronized List<Map<String, String>> reports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : reports) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    public synchronized List<String> actions() {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> r : reports) if ("user_action".equals(r.get("event"))) codes.add(r.get("code"));
        return codes;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                String query = ex.getRequestURI().getRawQuery();
                r = switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                    case "POST /order/create" -> createOrder(form(ex));
                    case "GET /order/status" -> orderStatus(parse(query));
                    case "GET /coupon/list" -> couponList(parse(query));
                    case "GET /qrcode" -> qrcode(parse(query).get("url"));
                    case "POST /report" -> report(form(ex));
                    default -> text(404, "not found");
                };
            } catch (Exception e) {
                r = text(500, String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length);
            try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
        }
    }

    private synchronized Reply createOrder(Map<String, String> f) {
        String couponId = f.get("couponId");
        if (couponId != null && !couponId.isEmpty()) {
            Coupon c = null;
            for (Coupon k : coupons.getOrDefault(f.get("userId"), List.of())) if (k.id.equals(couponId)) { c = k; break; }
            if (c == null) return text(400, "coupon not found");
            String method = "1".equals(f.get("payType")) ? "2" : "2".equals(f.get("payType")) ? "1" : null;
            long cents;
            try { cents = new BigDecimal(f.get("money").trim()).movePointRight(2).longValue(); }
            catch (RuntimeException e) { return text(400, "bad money"); }
            if (c.used || cents < c.min || (c.payMethod != null && !c.payMethod.equals(method))) return text(400, "coupon not usable");
            c.used = true;
        }
        String id = "order" + (++orderCounter);
        paid.put(id, false);
        return json(new Created(id, baseUrl() + "/pay/" + id));
    }

    private synchronized Reply orderStatus(Map<String, String> q) {
        Boolean p = paid.get(q.get("orderId"));
        return p == null ? text(404, "order not found") : text(200, p ? "1" : "0");
    }

    private synchronized Reply couponList(Map<String, String> q) {
        long amount;
        try { amount = Long.parseLong(q.get("amount").trim()); }
        catch (RuntimeException e) { return text(400, "bad amount"); }
        List<Listed> list = new ArrayList<>();
        for (Coupon c : coupons.getOrDefault(q.get("userId"), List.of())) {
            boolean ok = !c.used && amount >= c.min && (c.payMethod == null || c.payMethod.equals(q.get("payMethod")));
            list.add(new Listed(c.id, c.deduction, ok ? 1 : 0));
        }
        return json(list);
    }

    private synchronized Reply report(Map<String, String> f) {
        reports.add(f);
        return text(200, "ok");
    }

    private static Reply qrcode(String url) throws Exception {
        if (url == null || url.isEmpty()) return text(400, "missing url");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200), "PNG", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static Reply text(int code, String body) { return new Reply(code, "text/plain; charset=utf-8", body.getBytes(UTF_8)); }

    private static Reply json(Object body) { return new Reply(200, "application/json", GSON.toJson(body).getBytes(UTF_8)); }
}
