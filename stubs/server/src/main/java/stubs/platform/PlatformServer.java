// Stand-in for the publisher's platform server: listens on 127.0.0.1, decodes the SDK's signed, AES-encrypted requests and answers every endpoint from in-memory state.
package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Run it with {@code mvn -q -f stubs/server/pom.xml compile exec:java}, or start it in-process with
 * {@link #start(int)}. Every API reply is {@code {"code": 200, "message": "...", "data": <payload>}}: 200 is success,
 * 400 means the token expired, any other code is a failure carrying {@code message}.
 */
public final class PlatformServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** A 1x1 PNG, served for every /static/ image. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Api api;
    private final JsonObject data;
    private final String gameId;
    private final String gameKey;

    private PlatformServer(int port, Properties settings) throws IOException {
        this.gameId = settings.getProperty("gameId");
        this.gameKey = settings.getProperty("gameKey");
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform-data.json")) {
            if (in == null) {
                throw new IOException("platform-data.json is not on the classpath");
            }
            this.data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        this.api = new Api(data, Integer.parseInt(settings.getProperty("smsWait", "60")));
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Settings from platform-server.properties; system properties platform.NAME override them. */
    static Properties settings() {
        Properties p = new Properties();
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform-server.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : new String[]{"port", "gameId", "gameKey", "smsWait"}) {
            String v = System.getProperty("platform." + key);
            if (v != null && !v.isEmpty()) {
                p.setProperty(key, v);
            }
        }
        return p;
    }

    /** Starts a server on 127.0.0.1 with the settings' game id and key; port 0 picks any free port. */
    public static PlatformServer start(int port) {
        try {
            PlatformServer s = new PlatformServer(port, settings());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("platform server could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Properties settings = settings();
        PlatformServer s = start(Integer.parseInt(settings.getProperty("port", "18731")));
        System.out.println("Platform server stand-in on http://127.0.0.1:" + s.port() + "/ (game "
                + settings.getProperty("gameId") + "); Ctrl-C stops it.");
        CountDownLatch forever = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        forever.await();
    }

    // ------------------------------------------------------------------ test hooks

    /** Billing is not rebuilt: this is the only way an order becomes paid. */
    public void markPaid(String orderId) {
        synchronized (api) {
            Api.Order o = api.order(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no such order: " + orderId);
            }
            o.paid = true;
        }
    }

    /** Puts amount (e.g. "10") in the game wallet of the account named user; the only way it holds money. */
    public void fundWallet(String user, String amount) {
        synchronized (api) {
            api.fundWallet(user, new BigDecimal(amount));
        }
    }

    /** The SMS code last issued for a number and type (login, reset, bind), since no SMS is really sent; null if none. */
    public String lastSmsCode(String mobile, String type) {
        synchronized (api) {
            return api.lastSmsCode(mobile, type);
        }
    }

    /** Makes a token expired: every later call with it gets code 400. */
    public void expireToken(String token) {
        synchronized (api) {
            api.expireToken(token);
        }
    }

    /** The decoded params of the last request to a path (e.g. "/role", "/error"), or null if none came. */
    public Map<String, String> lastRequest(String path) {
        synchronized (api) {
            Map<String, String> p = api.lastRequests.get(path);
            return p == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(p));
        }
    }

    /** Sets the SDK update every login reply carries (AuthUser version, force, download). */
    public void setSdkUpdate(int version, int force, String download) {
        synchronized (api) {
            JsonObject up = api.sdkUpdate.deepCopy();
            up.addProperty("version", version);
            up.addProperty("force", force);
            up.addProperty("download", download);
            api.sdkUpdate = up;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> raw = new LinkedHashMap<>(Wire.parseForm(ex.getRequestURI().getRawQuery()));
            List<Wire.Part> parts = new ArrayList<>();
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                parts = Wire.parseMultipart(body, contentType);
                for (Wire.Part p : parts) {
                    if (p.filename == null) {
                        raw.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                    }
                }
            } else if (body.length > 0) {
                raw.putAll(Wire.parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (!page(ex, path, raw, base)) {
                apiCall(ex, path, raw, base, parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private void apiCall(HttpExchange ex, String path, Map<String, String> raw, String base, List<Wire.Part> parts)
            throws IOException {
        if (!Api.PATHS.contains(path)) {
            sendJson(ex, 404, envelope(404, "No such path: " + path, null));
            return;
        }
        String game = raw.getOrDefault("game", "").trim();
        String data = raw.getOrDefault("data", "").trim();
        boolean upload = path.equals("/imagesUpload");
        JsonObject gameData = game.isEmpty() ? null : gameData(game);
        Map<String, String> params;
        if (upload && data.isEmpty()) {
            params = new LinkedHashMap<>(raw);
        } else {
            if (gameData == null) {
                sendJson(ex, 200, envelope(403, "unknown game: " + game, null));
                return;
            }
            try {
                params = Wire.decodeData(data, game, keyOf(game));
            } catch (Exception e) {
                sendJson(ex, 200, envelope(403, "request can't be decoded: " + e.getMessage(), null));
                return;
            }
            String sign = raw.getOrDefault("sign", "");
            List<String> actions = List.of(path, path.substring(1), base + path);
            if (sign.isEmpty() || !Wire.signMatches(params, sign, actions, game, keyOf(game))) {
                sendJson(ex, 200, envelope(403, "sign does not match the request", null));
                return;
            }
        }
        if (gameData == null) {
            gameData = gameData(gameId);
        }
        Api.Req req = new Api.Req(path, params, base, gameData, parts);
        JsonObject reply;
        synchronized (api) {
            api.lastRequests.put(path, params);
            try {
                reply = envelope(200, req.t("成功", "success"), api.call(req));
            } catch (Api.Fail f) {
                reply = envelope(f.code, f.getMessage(), null);
            }
        }
        sendJson(ex, 200, reply);
    }

    private JsonObject gameData(String game) {
        JsonObject games = data.getAsJsonObject("games");
        return games.has(game) ? games.getAsJsonObject(game) : null;
    }

    private String keyOf(String game) {
        return game.equals(gameId) ? gameKey : Api.str(gameData(game), "key");
    }

    private static JsonObject envelope(int code, String message, JsonElement payload) {
        return Wire.obj("code", code, "message", message, "data", payload);
    }

    // ------------------------------------------------------------------ pages

    /** Serves the web pages the SDK opens; false when the path is not a page. */
    private boolean page(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        switch (path) {
            case "/":
                sendHtml(ex, 200, "Platform server stand-in", "<p>Game " + esc(gameId) + ". API paths answer form POSTs "
                        + "with game, sign and data.</p>");
                return true;
            case "/policy.html":
            case "/service.html":
            case "/registerProtocol.html": {
                JsonObject game = gameData(q.getOrDefault("game", gameId));
                JsonObject pg = game == null ? null : game.getAsJsonObject("pages")
                        .getAsJsonObject(path.substring(1, path.length() - 5));
                if (pg == null) {
                    sendHtml(ex, 404, "Not found", "<p>No such game: " + esc(q.get("game")) + "</p>");
                } else {
                    sendHtml(ex, 200, Api.str(pg, "title"), "<h2>" + esc(Api.str(game, "name")) + "</h2><p>"
                            + esc(Api.str(pg, "body")) + "</p>");
                }
                return true;
            }
            case "/conversion":
            case "/conversion.html":
                conversion(ex, path, base);
                return true;
            case "/pay/order":
                payPage(ex, q.getOrDefault("order", ""), base);
                return true;
            case "/pay_success.html":
            case "/pay_fail.html": {
                Api.Order o;
                synchronized (api) {
                    o = api.order(q.getOrDefault("order", ""));
                }
                String status = o == null ? "unknown order" : o.paid ? "paid" : "unpaid";
                sendHtml(ex, 200, path.equals("/pay_success.html") ? "Payment result" : "Payment failed",
                        "<p id=\"status\">" + status + "</p><p>Order " + esc(q.get("order")) + "</p>");
                return true;
            }
            default:
                break;
        }
        if (path.startsWith("/uploads/")) {
            String name = Wire.urlDecode(path.substring(9));
            byte[] file;
            String type;
            synchronized (api) {
                file = api.uploads.get(name);
                type = api.uploadTypes.get(name);
            }
            if (file == null) {
                sendHtml(ex, 404, "Not found", "<p>No such upload.</p>");
            } else {
                send(ex, 200, type, file);
            }
            return true;
        }
        if (path.startsWith("/static/")) {
            send(ex, 200, "image/png", PIXEL);
            return true;
        }
        if (path.startsWith("/web/")) {
            StringBuilder sb = new StringBuilder("<ul>");
            q.forEach((k, v) -> sb.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
            sendHtml(ex, 200, path.substring(5), sb.append("</ul>").toString());
            return true;
        }
        return false;
    }

    /**
     * The custom pay type's page. DealHelper builds it as {@code <base>conversion?/conversion.html{k=v, k2=v2}} (the
     * params' toString), so the params are read from that odd query as well as from a normal one. It makes an
     * unpaid order (the same one again for the same params) and sends the browser to its pay page.
     */
    private void conversion(HttpExchange ex, String path, String base) throws IOException {
        String query = Wire.urlDecode(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        String inner = query.replaceFirst("^/?conversion\\.html", "").trim();
        Map<String, String> params = new LinkedHashMap<>();
        if (inner.startsWith("{") || inner.startsWith("?") || inner.startsWith("&")) {
            String body = inner.replaceAll("^[{?&]", "").replaceAll("}$", "");
            for (String pair : body.split(body.contains("&") ? "&" : ",\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        } else {
            params.putAll(Wire.parseForm(ex.getRequestURI().getRawQuery()));
        }
        String game = params.getOrDefault("game", "");
        if (params.containsKey("data") && gameData(game) != null) {
            try {
                params.putAll(Wire.decodeData(params.get("data"), game, keyOf(game)));
            } catch (Exception e) {
                sendHtml(ex, 400, "Bad request", "<p>The page's params can't be decoded.</p>");
                return;
            }
        }
        Api.Order o;
        synchronized (api) {
            api.lastRequests.put("/conversion", params);
            o = api.conversionOrder(new Api.Req(path, params, base, gameData(gameId), List.of()),
                    new java.util.TreeMap<>(params).toString());
        }
        ex.getResponseHeaders().set("Location", base + "/pay/order?order=" + o.id);
        send(ex, 302, "text/html; charset=utf-8", new byte[0]);
    }

    /** The pay page of an order: unpaid (refreshing itself) until a test calls markPaid, then on to pay_success.html. */
    private void payPage(HttpExchange ex, String orderId, String base) throws IOException {
        Api.Order o;
        synchronized (api) {
            o = api.order(orderId);
        }
        if (o == null) {
            sendHtml(ex, 404, "Not found", "<p>No such order: " + esc(orderId) + "</p>");
            return;
        }
        if (o.paid) {
            ex.getResponseHeaders().set("Location", base + "/pay_success.html?order=" + o.id + "&status=1");
            send(ex, 302, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        sendHtml(ex, 200, "Order " + o.id, "<meta http-equiv=\"refresh\" content=\"3\"><p>Order " + esc(o.id) + ", "
                + esc(o.amount) + " (" + esc(o.payType) + ")</p><p id=\"status\">unpaid</p>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
