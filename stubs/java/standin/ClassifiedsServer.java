// Stand-in for the findq8 app's web API (the real one cannot be had): a small working HTTP server for runs and tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves POST {@code url() + Method} with the app's JSON bodies and GET {@code imgUrl() + path} for pictures, on
 * 127.0.0.1 and a free port. State lives in {@link ClassifiedsState}, seeded from classpath "stubs/classifieds.json".
 */
public final class ClassifiedsServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final ClassifiedsState state;
    private final String base;

    private ClassifiedsServer(HttpServer http, ExecutorService pool, ClassifiedsState state, String base) {
        this.http = http; this.pool = pool; this.state = state; this.base = base;
    }

    public static ClassifiedsServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        ClassifiedsState state;
        try {
            state = new ClassifiedsState(new String(resource("classifieds.json"), StandardCharsets.UTF_8), base + "img/");
        } catch (Exception e) {
            http.stop(0);
            throw new IOException("cannot seed the stand-in from stubs/classifieds.json", e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        ClassifiedsServer s = new ClassifiedsServer(http, pool, state, base);
        http.createContext("/api/", s::api);
        http.createContext("/img/", s::img);
        http.createContext("/", x -> send(x, 404, "text/plain", bytes("not found")));
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public String url() { return base + "api/"; }

    public String imgUrl() { return base + "img/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void api(HttpExchange x) throws IOException {
        String method = x.getRequestURI().getPath().substring("/api/".length());
        if (!state.knows(method)) { send(x, 404, "text/plain", bytes("unknown method " + method)); return; }
        if (!"POST".equals(x.getRequestMethod())) { send(x, 405, "text/plain", bytes("POST only")); return; }
        JSONObject req;
        try {
            req = new JSONObject(fillEmptyValues(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            send(x, 400, "text/plain", bytes("bad JSON: " + e.getMessage()));
            return;
        }
        try {
            send(x, 200, "application/json; charset=utf-8", bytes(state.call(method, req).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    private void img(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring("/img/".length());
        byte[] b = path.contains("..") ? null : state.image(path);
        if (b == null && !path.contains("..") && !path.isEmpty()) b = resource("img/" + path);
        if (b == null) { send(x, 404, "text/plain", bytes("no picture " + path)); return; }
        send(x, 200, b.length > 1 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
    }

    /** The app writes {@code 'categoryid':,} for "no value"; org.json wants a value, so null goes in (outside strings). */
    static String fillEmptyValues(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        char quote = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(c);
            if (quote != 0) {
                if (c == '\\' && i + 1 < s.length()) b.append(s.charAt(++i));
                else if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ':') {
                int j = i + 1;
                while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
                if (j < s.length() && (s.charAt(j) == ',' || s.charAt(j) == '}')) b.append("null");
            }
        }
        return b.toString();
    }

    private static byte[] resource(String name) throws IOException {
        ClassLoader cl = ClassifiedsServer.class.getClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("stubs/" + name);
        if (in == null && Thread.currentThread().getContextClassLoader() != null)
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("stubs/" + name);
        if (in == null) return null;
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }
}
