// Stand-in for the SDK's server (the real one, a game server with sign-in and billing, cannot be
// had here): a plain HTTP server on 127.0.0.1 answering the COMMON_URL endpoints from memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start with {@code java standin.StandInServer [port]} (default 8080), or in a test with
 * {@link #start(int)} (0 = a free port). Clients reach it through
 * {@code -Dyd.base.url=<baseUrl()>}. Requests are handled one at a time; the public methods
 * below read and change the state for tests. Billing answers unpaid until {@link #markPaid}.
 */
public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String baseUrl;
    private final SdkApi api;
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, List<String>>> lastHeaders = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.api = new SdkApi(baseUrl);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 at the port; 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req r = new Req(exchange);
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                counts.merge(r.path, 1, Integer::sum);
                Headers headers = new Headers();
                headers.putAll(exchange.getRequestHeaders());
                lastHeaders.put(r.path, headers);
                lastBodies.put(r.path, "GET".equals(r.method) ? (r.query == null ? "" : r.query) : r.body);
                Object reply;
                if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
                    type = "image/png";
                    out = Req.png(r.path);
                } else if (!api.routes.containsKey(r.path)) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    try {
                        if (!api.methods.get(r.path).equals(r.method)) {
                            throw new Fail("请求方式错误");
                        }
                        reply = api.routes.get(r.path).handle(r);
                    } catch (Fail refusal) {
                        JsonObject error = new JsonObject();
                        error.addProperty("ret", refusal.ret);
                        error.addProperty("message", refusal.getMessage());
                        reply = error;
                    }
                    if (reply instanceof String) {
                        type = "text/html; charset=utf-8";
                        out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                    } else {
                        out = GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String path(String pathOrUrl) {
        return pathOrUrl.startsWith("http") ? URI.create(pathOrUrl).getPath() : pathOrUrl;
    }

    // ---- requests received (path or full URL, e.g. a COMMON_URL constant) ----

    public synchronized int requestCount(String pathOrUrl) {
        return counts.getOrDefault(path(pathOrUrl), 0);
    }

    /** Headers of the last request to the path (get() ignores the case of names), or null. */
    public synchronized Map<String, List<String>> lastHeaders(String pathOrUrl) {
        return lastHeaders.get(path(pathOrUrl));
    }

    /** Body of the last request to the path (the raw query string for a GET), or null. */
    public synchronized String lastBody(String pathOrUrl) {
        return lastBodies.get(path(pathOrUrl));
    }

    // ---- state for tests ----

    /** The last SMS code sent to the phone (login, bind or password reset), or null. */
    public synchronized String lastSmsCode(String phone) {
        return api.smsSent.get(phone);
    }

    /** The code of the last login QR handed out, or null. */
    public synchronized String lastLoginQrCode() {
        return api.lastLoginQr;
    }

    /** The code of the last bind QR handed out, or null. */
    public synchronized String lastBindQrCode() {
        return api.lastBindQr;
    }

    /** Marks a login QR scanned by a new WeChat user: the next poll returns the login. */
    public synchronized void scanLoginQr(String code) {
        SdkApi.Qr qr = api.loginQrs.get(code);
        if (qr == null) {
            throw new IllegalArgumentException("no login QR " + code);
        }
        qr.user = api.newWechatUser("qr-" + code);
        qr.newUser = true;
    }

    /** Marks a bind QR scanned: its user is now bound to WeChat. */
    public synchronized void scanBindQr(String code) {
        SdkApi.Qr qr = api.bindQrs.get(code);
        if (qr == null) {
            throw new IllegalArgumentException("no bind QR " + code);
        }
        qr.user.bindWechat = true;
    }

    /** Seconds the user may still play today; negative = no limit. */
    public synchronized void setRemainingPlayTime(String userId, int seconds) {
        SdkApi.User u = user(userId);
        u.unlimited = seconds < 0;
        u.deadline = seconds < 0 ? null : System.currentTimeMillis() + seconds * 1000L;
    }

    /** Overrides needAuth of the user (null = from the real-name state). */
    public synchronized void setNeedAuth(String userId, Boolean needAuth) {
        user(userId).needAuth = needAuth;
    }

    /** realNameCertification of every later login reply (default false). */
    public synchronized void setRealNameCertification(boolean on) {
        api.realNameCertification = on;
    }

    /** A maintenance notice (loginSwitch, title, notice) in every later login reply; null title removes it. */
    public synchronized void setLoginNotice(String title, String notice) {
        api.loginNotice = title == null ? null : new String[]{title, notice};
    }

    /** bindDialog of every later channel login reply (default false). */
    public synchronized void setBindDialog(boolean on) {
        api.bindDialog = on;
    }

    /** Init reply protocols {url1, url2, url3}; url1 null removes them. */
    public synchronized void setProtocols(String url1, String url2, String url3) {
        JsonObject protocols = new JsonObject();
        protocols.addProperty("url1", url1);
        protocols.addProperty("url2", url2);
        protocols.addProperty("url3", url3);
        putInit("protocols", url1 == null ? null : protocols);
    }

    /** Init reply heartbeatInterval in seconds; null removes it. */
    public synchronized void setHeartbeatInterval(Integer seconds) {
        putInit("heartbeatInterval", seconds == null ? null : new JsonPrimitive(seconds));
    }

    /** Init reply dialogImg (guide image URL); null removes it. */
    public synchronized void setDialogImg(String url) {
        putInit("dialogImg", url == null ? null : new JsonPrimitive(url));
    }

    /** Init reply channelConf, a JSON object text; null removes it. */
    public synchronized void setChannelConf(String json) {
        putInit("channelConf", json == null ? null : JsonParser.parseString(json).getAsJsonObject());
    }

    private void putInit(String key, JsonElement value) {
        api.initConfig.remove(key);
        if (value != null) {
            api.initConfig.add(key, value);
        }
    }

    /** Marks an order paid, by server order id or game order number. */
    public synchronized void markPaid(String orderNo) {
        SdkApi.Order order = api.findOrder(orderNo, null);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        order.paid = true;
    }

    /** ROLE_UPDATE bodies received, each with the sender's userId added. */
    public synchronized List<JsonObject> roleReports() {
        List<JsonObject> list = new ArrayList<>();
        api.roles.forEach(role -> list.add(role.deepCopy()));
        return list;
    }

    /** ACTIVITY_SEND form fields received, one map per event. */
    public synchronized List<Map<String, String>> activityEvents() {
        List<Map<String, String>> list = new ArrayList<>();
        api.events.forEach(event -> list.add(new LinkedHashMap<>(event)));
        return list;
    }

    private SdkApi.User user(String userId) {
        SdkApi.User u = api.users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }
}
