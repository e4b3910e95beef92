/*
 * Stand-in server: stands in for the app's backend and the other servers it calls (REST API, critical-value service,
 * data-account auth server, WeChat OAuth, VPN gateway pages, OSS PUT, SOAP services). JDK HTTP server only; its data
 * comes from data.json beside it, is kept in memory, and every answer is computed from the request and that data.
 * Each area registers its routes in a class of its own (the ROUTES list), through route(path, handler).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Route classes, one an area; each has a static register(StubServer). Missing ones are skipped. */
    private static final String[] ROUTES = {
            "stubserver.StartRoutes",
            "stubserver.LoginRoutes",
            "stubserver.ImRoutes",
            "stubserver.PatientRoutes",
            "stubserver.HoloRoutes",
            "stubserver.VideoRoutes",
            "stubserver.CriticalRoutes",
            "stubserver.SharedRoutes",
            "stubserver.VpnRoutes",
    };

    public static final Gson GSON = new Gson();

    /** A request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        /** The path below the route's prefix. */
        public String rest;
        public Map<String, String> query = new LinkedHashMap<>();
        /** Form fields (application/x-www-form-urlencoded) or the fields of a JSON object body. */
        public Map<String, String> form = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A value from the query, then the form. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public JsonObject json() {
            JsonElement e = JsonParser.parseString(bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** What a handler answers: a status, a content type and a body. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body;
        /** Extra response headers (e.g. Authorization). */
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Reply text(String s) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply json(Object o) {
            return text(o instanceof JsonElement ? o.toString() : GSON.toJson(o));
        }

        public static Reply status(int status, String s) {
            Reply r = text(s);
            r.status = status;
            return r;
        }
    }

    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private final HttpServer server;
    private final List<String> prefixes = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    /** The server's data, loaded from data.json; handlers read and change it. */
    public final JsonObject data;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        for (String name : ROUTES) {
            try {
                Class.forName(name).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that area has no routes yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Registers a handler for every path that starts with prefix; the longest prefix wins. */
    public void route(String prefix, Handler handler) {
        prefixes.add(prefix);
        handlers.add(handler);
    }

    /** The app's envelope: {"code":"OK","message":"success","data":…}. */
    public static Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "OK");
        o.addProperty("message", "success");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return Reply.json(o);
    }

    public static Reply error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = read(ex);
            int best = -1;
            for (int i = 0; i < prefixes.size(); i++) {
                if (r.path.startsWith(prefixes.get(i)) && (best < 0 || prefixes.get(i).length() > prefixes.get(best).length())) {
                    best = i;
                }
            }
            if (best < 0) {
                reply = Reply.status(404, "no route for " + r.path);
            } else {
                r.rest = r.path.substring(prefixes.get(best).length());
                synchronized (data) {
                    reply = handlers.get(best).handle(r);
                }
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        java.net.URI uri = ex.getRequestURI();
        // A target that starts with "//" (e.g. OSS's endpoint + "/" + key) is read as an authority: keep it in the path
        String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        r.path = URLDecoder.decode(raw, "UTF-8");
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        r.body = buf.toByteArray();
        String type = r.headers.getOrDefault("content-type", "");
        if (type.contains("x-www-form-urlencoded")) {
            parseForm(r.bodyText(), r.form);
        } else if (r.body.length > 0 && r.bodyText().trim().startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                    JsonElement v = e.getValue();
                    r.form.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: the handler reads the body itself
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Starts the server on the port given (0: any free one) and keeps it running. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("stand-in server at " + s.url());
    }
}
