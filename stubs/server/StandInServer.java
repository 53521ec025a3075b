// Stands in for the maker's service (the server behind `requesturl`), which can't be had: a small working replacement written from the app's own calls.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers by the app's wire rules: form or JSON posts in, JSON {code, success, message, sysTime,
 * data} out ("1" = success), 401 for a missing, unknown or expired Bearer token. Data comes from
 * data.json beside this file and lives in memory; the file is never written.
 * Route classes register with one line in {@link #start(int)}, e.g. {@code PayRoutes.register(s);}.
 */
public class StandInServer {

    public interface Route {
        /** Returns a JsonElement or bean (sent as JSON), a String (text) or byte[] (file); null = 404. */
        Object handle(Call c) throws Exception;
    }

    /** A signed-in user's tokens. */
    public static class Session {
        public final JsonObject user;
        String token, refreshToken;
        long tokenExpire, refreshExpire;

        Session(JsonObject user) {
            this.user = user;
        }
    }

    static class Unauthorized extends RuntimeException {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Route> routes = new HashMap<>();
    final JsonObject data;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshes = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    StandInServer(JsonObject data) {
        this.data = data;
        JsonObject preload = data.getAsJsonObject("files");
        if (preload != null) {
            for (Map.Entry<String, JsonElement> e : preload.entrySet()) {
                files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer(loadData());
        LoginRoutes.register(s);
        HomeRoutes.register(s);
        MainRoutes.register(s);
        FileRoutes.register(s);
        ScanRoutes.register(s);
        PayRoutes.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        log("listening on http://127.0.0.1:" + s.getPort());
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /** Registers a handler for a path; a path ending in "/" also takes every path below it. */
    public void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** The live data (data.json plus the changes made since start). */
    public JsonObject data() {
        return data;
    }

    /** The last code "sent" by SMS to this mobile (login or phone change), as printed in the log. */
    public String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** A file stored by an upload (or preloaded), by the path printed in the log. */
    public byte[] storedFile(String path) {
        return files.get(path);
    }

    private static JsonObject loadData() {
        try {
            File file = new File(System.getProperty("standin.data", "stubs/server/data.json"));
            String text;
            if (file.exists()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = StandInServer.class.getResourceAsStream("/server/data.json")) {
                    if (in == null) {
                        throw new IOException("data.json not found: " + file.getAbsolutePath());
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Call c = new Call(this, ex);
            synchronized (this) {
                Route r = routes.get(c.path);
                if (r == null) {
                    String best = null;
                    for (String p : routes.keySet()) {
                        if (p.endsWith("/") && c.path.startsWith(p) && (best == null || p.length() > best.length())) {
                            best = p;
                        }
                    }
                    r = best != null ? routes.get(best) : null;
                }
                out = r != null ? r.handle(c) : files.get(c.path);
            }
            if (out == null) {
                status = 404;
                out = fail("404", "no such endpoint: " + c.path);
            }
        } catch (Unauthorized u) {
            status = 401;
            out = fail("401", "登录已失效，请重新登录");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = fail("500", String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "application/octet-stream";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            bytes = GSON.toJson(out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- answers ----

    static String sysTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JsonObject answer(String code, boolean success, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.addProperty("sysTime", sysTime());
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    public static JsonObject ok(Object data) {
        return answer("1", true, "", data);
    }

    public static JsonObject fail(String code, String message) {
        return answer(code, false, message, null);
    }

    /** One page of a list, 1-based: {total, rows}. */
    static JsonObject page(JsonArray all, int page, int rows) {
        JsonArray slice = new JsonArray();
        int from = Math.max(page - 1, 0) * rows;
        for (int i = from; i < all.size() && i < from + rows; i++) {
            slice.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("rows", slice);
        return o;
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- codes sent by SMS (printed to the log) ----

    void issueCode(String key, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        long life = data.getAsJsonObject("settings").get("smsCodeLifetimeSeconds").getAsLong() * 1000;
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + life)});
        lastCodes.put(mobile, code);
        log("SMS to " + mobile + ": code " + code);
    }

    /** True once for the code issued under key, while it is fresh. */
    boolean takeCode(String key, String code) {
        String[] issued = codes.get(key);
        if (issued == null || !issued[0].equals(code) || Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---- sessions ----

    Session newSession(JsonObject user) {
        Session se = new Session(user);
        JsonObject settings = data.getAsJsonObject("settings");
        long now = System.currentTimeMillis();
        se.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(now);
        se.refreshToken = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        se.tokenExpire = now + settings.get("tokenLifetimeSeconds").getAsLong() * 1000;
        se.refreshExpire = now + settings.get("refreshTokenLifetimeSeconds").getAsLong() * 1000;
        sessions.put(se.token, se);
        refreshes.put(se.refreshToken, se);
        return se;
    }

    void endSession(Session se) {
        sessions.remove(se.token);
        refreshes.remove(se.refreshToken);
    }

    // ---- users and suppliers ----

    JsonObject userByMobile(String mobile) {
        for (JsonElement u : array(data, "users")) {
            if (mobile.equals(str(u.getAsJsonObject(), "mobile"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject supplier(String supplierId) {
        for (JsonElement e : array(data, "suppliers")) {
            if (supplierId.equals(str(e.getAsJsonObject(), "supplierId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A supplier's value, else the one in supplierDefaults. */
    JsonElement sup(JsonObject supplier, String name) {
        JsonElement e = supplier == null ? null : supplier.get(name);
        return e != null ? e : data.getAsJsonObject("supplierDefaults").get(name);
    }

    JsonArray supArray(JsonObject supplier, String name) {
        JsonElement e = sup(supplier, name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The user's link to the supplier chosen last (user.selectedSupplierId), or null. */
    JsonObject selectedLink(JsonObject user) {
        String id = str(user, "selectedSupplierId");
        for (JsonElement e : array(user, "suppliers")) {
            if (id.equals(str(e.getAsJsonObject(), "supplierId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static final String[] SELECTED_FIELDS = {"customId", "tenantId", "customCode", "customName", "supplierId",
            "supplierName", "mainBrand", "isDMS", "isMain", "salerName", "salerMobile", "mainMobile", "type", "tenantName",
            "tenantUid", "directSales", "region", "tenantUserName", "multipleTenant", "menuInfo", "sysParms"};

    /** A field of a user's link to a supplier, else the supplier's, else the default. */
    JsonElement linkField(JsonObject link, String name) {
        return link.has(name) ? link.get(name) : sup(supplier(str(link, "supplierId")), name);
    }

    /** The app's SelectedSupplier for a user's link. */
    JsonObject selectedSupplier(JsonObject link) {
        JsonObject o = new JsonObject();
        for (String f : SELECTED_FIELDS) {
            JsonElement e = linkField(link, f);
            if (e != null) {
                o.add(f, e);
            }
        }
        o.addProperty("hashCodeForMenuAndParm", Integer.toHexString((str(o, "menuInfo") + str(o, "sysParms")).hashCode()));
        return o;
    }

    /** The supplier of the signed-in user's current choice (catalog data), or null. */
    JsonObject currentSupplier(Call c) {
        JsonObject link = selectedLink(c.user());
        return link == null ? null : supplier(str(link, "supplierId"));
    }

    // ---- one request ----

    public static class Call {
        public final String method, path;
        public final byte[] body;
        /** Query, form fields, JSON body members and multipart fields, by name. */
        public final JsonObject params = new JsonObject();
        /** Multipart file parts: field name -> {filename, bytes}. */
        public final Map<String, Object[]> parts = new HashMap<>();
        final StandInServer server;
        private final HttpExchange ex;

        Call(StandInServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            addForm(ex.getRequestURI().getRawQuery());
            String contentType = header("Content-Type");
            String type = contentType.toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addForm(text);
            } else if (type.startsWith("application/json") && text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(contentType.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary.replace("\"", "");
            int at = all.indexOf(delimiter);
            while (at >= 0) {
                int start = at + delimiter.length();
                int next = all.indexOf("\r\n" + delimiter, start);
                if (next < 0 || all.startsWith("--", start)) {
                    break;
                }
                int headEnd = all.indexOf("\r\n\r\n", start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                String name = between(head, "name=\"");
                String fileName = between(head, "filename=\"");
                if (fileName != null) {
                    parts.put(name, new Object[]{fileName, content});
                } else if (name != null) {
                    params.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }

        private static String between(String head, String lead) {
            int i = head.indexOf(lead);
            return i < 0 ? null : head.substring(i + lead.length(), head.indexOf('"', i + lead.length()));
        }

        public String param(String name) {
            return str(params, name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** This server's address as the app reached it, e.g. http://127.0.0.1:18080. */
        public String base() {
            return "http://" + header("Host");
        }

        /** The session of the Bearer token; a missing, unknown or expired token answers 401. */
        public Session session() {
            String auth = header("Authorization");
            String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            Session se = server.sessions.get(token);
            if (se == null || se.tokenExpire < System.currentTimeMillis()) {
                throw new Unauthorized();
            }
            return se;
        }

        public JsonObject user() {
            return session().user;
        }
    }
}
