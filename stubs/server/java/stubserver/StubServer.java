package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small working replacement, started in-process by the
 * tests and by the start command. It listens on port 8075 (the API hosts, path /gateway-web/...) and port 80 (the
 * media and share hosts: uploads, uploaded files, the update APK) of the address stubs/hosts gives the code's host
 * names (127.0.0.1). State lives in {@link Store}, seeded from stubs/server/seed.json.
 */
public final class StubServer {

    public static final int API_PORT = 8075;
    public static final int MEDIA_PORT = 80;
    public static final String API_PREFIX = "/gateway-web";

    /** The endpoint groups (classes of this package, each with a static register(StubServer)); absent ones are skipped. */
    private static final String[] MODULES = {
            // WebApi's pages lie on the media hosts, so it comes before MediaApi's catch-all file route
            "WebApi", "MediaApi", "StartApi", "AccountApi", "HomeApi", "DetailApi", "PublishApi", "FindApi", "UserApi",
            "MessageApi", "ToolApi", "OldApi",
    };

    public interface Handler {
        /** Returns the reply: a JsonElement or other object (sent as JSON), a String (sent as text) or a {@link Raw}. */
        Object handle(Req req) throws Exception;
    }

    /** A reply with its own status, type and bytes. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: the parameters of query string, form or JSON body in one map, and the caller's member id. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> pathVars = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject json;
        public byte[] body = new byte[0];
        /** Member id of the auth-token header, 0 when none or unknown. */
        public long memberId;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String str(String name) {
            return params.get(name);
        }

        public String str(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public long lng(String name, long def) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public int num(String name, int def) {
            return (int) lng(name, def);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> vars;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> vars, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.vars = vars;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final List<Route> apiRoutes = new ArrayList<>();
    private final List<Route> mediaRoutes = new ArrayList<>();
    private HttpServer api;
    private HttpServer media;

    private static final String RUNNING = "stubserver.running";

    public StubServer() {
        store = Store.seeded();
        for (String module : MODULES) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + module);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                java.lang.reflect.Method register = c.getDeclaredMethod("register", StubServer.class);
                register.setAccessible(true);
                register.invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module " + module, e);
            }
        }
    }

    /**
     * Starts a fresh server (new state) on both ports, stopping one that runs. The running one is found through the
     * system properties, which all class loaders of the JVM share (Robolectric loads this class once per sandbox).
     */
    public static synchronized StubServer start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        StubServer s = new StubServer();
        s.api = s.bind("api.gameapp.example", API_PORT, s.apiRoutes);
        s.media = s.bind("cdn.example", MEDIA_PORT, s.mediaRoutes);
        System.getProperties().put(RUNNING, (Runnable) s::stop);
        log("listening on " + s.api.getAddress() + " and " + s.media.getAddress());
        return s;
    }

    public synchronized void stop() {
        if (api != null) api.stop(0);
        if (media != null) media.stop(0);
        api = media = null;
    }

    /** The login reply's LoginEntity for a member, with a new token (tests log in with it). */
    public String loginJson(long memberId) {
        synchronized (store) {
            return GSON.toJson(Core.loginEntity(store, memberId, false));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[stub-server] " + text);
    }

    // --- routes ---------------------------------------------------------------------------------------------

    /** An API route; path below /gateway-web, may hold {var} parts, e.g. "/theme/{id}/vote/{voteId}". */
    public void api(String method, String path, Handler handler) {
        apiRoutes.add(route(method, API_PREFIX + path, handler));
    }

    /** A route of the media and share hosts (port 80). */
    public void media(String method, String path, Handler handler) {
        mediaRoutes.add(route(method, path, handler));
    }

    private static Route route(String method, String path, Handler handler) {
        List<String> vars = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuffer re = new StringBuffer();
        while (m.find()) {
            vars.add(m.group(1));
            m.appendReplacement(re, "([^/]+)");
        }
        m.appendTail(re);
        return new Route(method, Pattern.compile(re.toString().replace(".", "\\.").replace("*", ".*")), vars, handler);
    }

    /** Listens where the host name resolves: stubs/hosts (-Djdk.net.hosts.file) points the app's hosts here. */
    private HttpServer bind(String host, int port, List<Route> routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName(host), port), 0);
        server.createContext("/", ex -> serve(ex, routes));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private void serve(HttpExchange ex, List<Route> routes) throws IOException {
        Object reply;
        try {
            Req req = parse(ex);
            Route found = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(req.path);
                if ((r.method.equals(req.method) || r.method.equals("*")) && m.matches()) {
                    for (int i = 0; i < r.vars.size(); i++) req.pathVars.put(r.vars.get(i), m.group(i + 1));
                    found = r;
                    break;
                }
            }
            if (found == null) {
                log(req.method + " " + req.path + " -> 404");
                reply = new Raw(404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (store) {
                    reply = found.handler.handle(req);
                }
                log(req.method + " " + req.path + " " + req.params + " -> " + brief(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw;
        if (reply instanceof Raw) {
            raw = (Raw) reply;
        } else if (reply instanceof String) {
            raw = new Raw(200, "text/plain; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else {
            raw = new Raw(200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().add("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head || raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(raw.body);
        }
    }

    private static String brief(Object reply) {
        String s = reply instanceof Raw ? ((Raw) reply).status + " " + ((Raw) reply).body.length + " bytes"
                : reply instanceof String ? (String) reply : GSON.toJson(reply);
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        req.body = readAll(ex.getRequestBody());
        String type = String.valueOf(req.header("content-type"));
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            multipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.startsWith("{")) {
            req.json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                JsonElement v = e.getValue();
                req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!text.isEmpty()) {
            // form bodies (Retrofit's @FormUrlEncoded, the older version's form posts), whatever type they claim
            form(text, req.params);
        }
        String token = req.header("auth-token");
        if (token != null) req.memberId = store.memberOfToken(token);
        return req;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static void multipart(Req req, String boundary) {
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) req.files.put(name.group(1), content);
                else req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // --- replies ----------------------------------------------------------------------------------------------

    /** The envelope the models read: retCode "100" on success, retMessage, result. */
    public static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", "100");
        o.addProperty("retMessage", "成功");
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o;
    }

    public static JsonObject fail(String retCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("retMessage", message);
        return o;
    }

    /** The reply for a call that needs a logged-in member and has none. */
    public static JsonObject notLoggedIn() {
        return fail("205", "请先登录");
    }
}
