/*
 * Stand-in for the GPS-tracker monitoring server, used by runs and tests.
 *
 * The real server commands real trackers, so it is not rebuilt: this is a small in-memory
 * replacement on 127.0.0.1. It loads its initial state from the class-path resource
 * /standin/data.json, answers the paths of shared/API.md (POST, or any method, to
 * <apiUrl>/<path> with a form body; an optional "fsm/" prefix is stripped) with JSON, and keeps
 * the changes that requests make. The user-gateway paths login_info and get_demo_credentials
 * are served at the server root as well as under /api-v2/. Errors are non-2xx answers with
 * {"status":{"code":N}}.
 *
 * Use: StandInServer s = StandInServer.start(0); ... s.apiUrl() ...; s.stop();
 * or run main with the port as the first argument (default 8080).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final String API_PREFIX = "/api-v2/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.api = new Api(apiUrl());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        StandInServer server = new StandInServer(http, pool);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String apiUrl() { return "http://127.0.0.1:" + port() + "/api-v2"; }

    /** How many requests the path (as in API.md, e.g. "user/auth") has received. */
    public int calls(String path) { return calls.getOrDefault(path, 0); }

    /** The form fields of the last request that the path received (empty when none). */
    public Map<String, String> lastForm(String path) { return lastForms.getOrDefault(path, Map.of()); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server: " + server.apiUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API_PREFIX)) path = path.substring(API_PREFIX.length());
            else if (Api.GATEWAY.contains(path.substring(1))) path = path.substring(1);
            else path = "\0" + path; // not under the API: unknown
            if (path.startsWith("fsm/")) path = path.substring(4);
            calls.merge(path, 1, Integer::sum);

            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            lastForms.put(path, form);
            Api.Answer a = api.call(path, form);
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.getResponseHeaders().set("Content-Type", a.contentType());
            ex.sendResponseHeaders(a.status(), head ? -1 : a.body().length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(a.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
