/*
 * Stand-in for the app's own backend server (network/*ApiClient, futureletter/AnniversaryApiClient),
 * which cannot be had: in memory, on loopback. See BackendServer for how to start it.
 */
package com.zenviria.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's own backend server (network/*ApiClient, futureletter/AnniversaryApiClient),
 * which can't be had. A small in-memory HTTP server on loopback; the app reaches it through
 * ApiConstants.BASE_URL (system property {@value #BASE_URL_PROPERTY}).
 *
 * <p>Start: {@code java -cp target/classes:<deps> com.zenviria.stubserver.BackendServer [port]}
 * (default port 8080), then run the app with {@code -Dworkshop.api.base_url=http://127.0.0.1:8080}.
 *
 * <p>Endpoint files register their routes in the constructor, one line each. Every answer is JSON
 * with HTTP 200 (the app reads the "code" field); unknown paths give HTTP 404.
 */
public class BackendServer {

    public static final String BASE_URL_PROPERTY = "workshop.api.base_url";

    /** One endpoint: returns the JSON text of the answer. */
    public interface Route {
        String handle(Call call) throws Exception;
    }

    /** An answer with a business error code (sent as {"code":..,"message":..}). */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as a route sees it. */
    public static class Call {
        public final String method;
        public final String path;
        private final Map<String, String> query;
        private final Map<String, String> params;
        private final String body;
        private final String authorization;

        Call(String method, String path, Map<String, String> query, Map<String, String> params,
             String body, String authorization) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.body = body;
            this.authorization = authorization;
        }

        public String query(String name) {
            return query.get(name);
        }

        /** The path segment matched by {name} in the route's pattern. */
        public String param(String name) {
            return params.get(name);
        }

        public String body() {
            return body;
        }

        /** The request body as a JSON object (empty when there is none). */
        public JsonObject json() {
            if (body == null || body.trim().isEmpty()) {
                return new JsonObject();
            }
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Failure(400, "请求体不是 JSON");
            }
        }

        /** The token of "Authorization: Bearer ..." or null. */
        public String bearer() {
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return null;
            }
            String t = authorization.substring("Bearer ".length()).trim();
            return t.isEmpty() ? null : t;
        }
    }

    static final Gson GSON = new GsonBuilder().create();

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Accounts accounts = new Accounts();
    private HttpServer http;

    public BackendServer() {
        // One line per endpoint file; a file adds its paths with route(method, path, handler).
        accounts.register(this);
        new Anniversaries(accounts).register(this);
        new FunApis().register(this);
    }

    /** Adds an endpoint; the path may hold {name} segments, read with Call.param(name). */
    public synchronized void route(String method, String pathPattern, Route route) {
        routes.put(method + " " + pathPattern, route);
    }

    /** Users, tokens, orders and the WeChat Pay stand-in. */
    public Accounts accounts() {
        return accounts;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ======================== answers ========================

    public static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "success");
        o.addProperty("timestamp", System.currentTimeMillis());
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o.toString();
    }

    public static String fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis());
        return o.toString();
    }

    // ======================== HTTP ========================

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Route route = find(method, path, params);
            if (route == null) {
                status = 404;
                answer = fail(404, "接口不存在: " + method + " " + path);
            } else {
                Call call = new Call(method, path, parseQuery(ex.getRequestURI().getRawQuery()), params,
                        readBody(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Authorization"));
                synchronized (this) {
                    answer = route.handle(call);
                }
            }
        } catch (Failure f) {
            answer = fail(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = fail(500, "服务器内部错误: " + e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Route find(String method, String path, Map<String, String> params) {
        String[] segs = path.split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            int space = key.indexOf(' ');
            if (!key.substring(0, space).equals(method)) {
                continue;
            }
            String[] pat = key.substring(space + 1).split("/");
            if (pat.length != segs.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                if (pat[i].startsWith("{") && pat[i].endsWith("}")) {
                    found.put(pat[i].substring(1, pat[i].length() - 1), segs[i]);
                } else {
                    match = pat[i].equals(segs[i]);
                }
            }
            if (match) {
                params.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer().start(port);
        System.out.println("backend stand-in at " + server.baseUrl()
                + " (run the app with -D" + BASE_URL_PROPERTY + "=" + server.baseUrl() + ")");
    }
}
