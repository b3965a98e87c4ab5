// Stand-in of the platform's servers (PLAN.md "stubs/server"): one process serving the HTTP API,
// pages and files on 127.0.0.1:80 and the order socket on 127.0.0.1. JDK only, state in memory.
// Run alone: java -cp target/test-classes com.obmerel.standin.StandIn
package com.obmerel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandIn {
    /** One endpoint: computes the reply body (always HTTP 200) from the request and the state. */
    public interface Api {
        Object handle(Req r) throws Exception;
    }

    /** A request: its path, its query and form parameters, and its raw body. */
    public static final class Req {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Req(String path, String method, String query, byte[] body, String contentType) {
            this.path = path;
            this.method = method;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parse(query, params);
            if (!this.contentType.startsWith("image/") && !this.contentType.startsWith("multipart/")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** A parameter's value, "" when it is missing. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        static void parse(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    into.put(k, v);
                }
            }
        }
    }

    /** A reply other than text: raw bytes with their content type. */
    public static final class Raw {
        public final byte[] bytes;
        public final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public final Map<String, Api> routes = new ConcurrentHashMap<>();
    public final String host = "127.0.0.1";
    public final int httpPort;
    public final int socketPort;
    private HttpServer http;

    public StandIn(int httpPort, int socketPort) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    /** Registers an endpoint under its full path, e.g. "/ixxd/interface/worker_login.php". */
    public void route(String path, Api api) {
        routes.put(path, api);
    }

    /** The base URL of this server, as the app's hosts (phpsrv, websrv, filebase) name it. */
    public String base() {
        return "http://" + host + (httpPort == 80 ? "" : ":" + httpPort);
    }

    public StandIn start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req(path, ex.getRequestMethod(), ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Content-Type"));
            Api api = routes.get(path);
            Object reply = api == null ? "error404 没有这个接口" : api.handle(req);
            byte[] out;
            String type;
            if (reply instanceof Raw) {
                out = ((Raw) reply).bytes;
                type = ((Raw) reply).type;
            } else {
                out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            }
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " " + req.params.keySet());
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] out = ("error99 " + t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Puts every module's endpoints, hooks and the order socket on the server; each module starts with empty state. */
    public static StandIn install(StandIn s) throws Exception {
        Accounts.install(s);
        Orders.install(s);
        Extras.install(s);
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandIn s = install(new StandIn(80, 9300)).start();
        System.out.println("[stand-in] HTTP on " + s.base() + ", order socket on " + s.host + ":" + s.socketPort);
    }
}
