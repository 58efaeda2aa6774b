// Stand-in for the SDK's server (the real one, a game server with sign-in and billing, cannot be
// had here): every COMMON_URL endpoint, answered from the request and the in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Endpoints and state. The paths mirror com.talsaro.sdkpubliclib.api.COMMON_URL (keep the two
 * in step); the server does not load that class, so tests may set yd.base.url after starting it.
 */
final class SdkApi {
    interface Endpoint {
        /** A JsonObject reply, or a String holding an HTML page. */
        Object handle(Req r) throws Exception;
    }

    static final String SDK_SECRET = "YOUR_SDK_SECRET", APP_SECRET = "YOUR_APP_SECRET", SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final int QR_SECONDS = 300, MINOR_SECONDS = 3600;
    private static final String[] SDK = {SDK_SECRET}, APP = {APP_SECRET}, BIND = {SDK_SECRET, SIGN_SALT};

    final Map<String, String> methods = new HashMap<>();
    final Map<String, Endpoint> routes = new HashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsSent = new HashMap<>(), smsPending = new HashMap<>();
    final Map<String, Qr> loginQrs = new HashMap<>(), bindQrs = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JsonObject> roles = new ArrayList<>();
    final List<Map<String, String>> events = new ArrayList<>();
    final JsonObject initConfig = new JsonObject();
    boolean realNameCertification, bindDialog;
    /** The login notice {title, notice} of every later login reply, or null. */
    String[] loginNotice;
    String lastLoginQr, lastBindQr;

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 10001, nextOrder = 1;

    SdkApi(String base) {
        this.base = base;
        route("POST", "/api/init", this::init);
        route("POST", "/api/login", this::guestOrAutoLogin);
        route("POST", "/api/login/account", this::accountLogin);
        route("POST", "/api/register", this::register);
        route("POST", "/api/sms/login", r -> {
            r.checkSign(SDK, r.field("phone"), r.time());
            return sendSms(phone(r));
        });
        route("POST", "/api/login/phone", this::phoneLogin);
        route("POST", "/api/login/qr", this::loginQr);
        route("POST", "/api/login/qr/poll", this::loginQrPoll);
        route("POST", "/api/login/channel", this::channelLogin);
        route("POST", "/api/login/wechat", this::wechatLogin);
        route("POST", "/api/sms/bind", r -> {
            User u = auth(r);
            r.checkSign(BIND, r.field("phone"), r.time());
            return sendSms(freePhone(r, u));
        });
        route("POST", "/api/bind/phone", this::bindPhone);
        route("POST", "/api/bind/wechat", this::bindWechatQr);
        route("POST", "/api/user/info", r -> {
            JsonObject content = new JsonObject();
            content.add("user", userJson(auth(r)));
            return ok(content);
        });
        route("POST", "/api/password/account", r -> {
            JsonObject content = new JsonObject();
            String phone = account(r).phone;
            content.addProperty("phone", phone.isEmpty() ? "" : phone.substring(0, 3) + "****" + phone.substring(7));
            return ok(content);
        });
        route("POST", "/api/password/sms", r -> {
            r.checkSign(APP, r.field("account"), r.time());
            User u = account(r);
            failIf(u.phone.isEmpty(), "该账号未绑定手机");
            return sendSms(u.phone);
        });
        route("POST", "/api/password/reset", this::resetPassword);
        route("POST", "/api/anti/query", this::antiQuery);
        route("POST", "/api/anti/certify", this::certify);
        route("GET", "/api/anti/check", r -> {
            User u = auth(r);
            JsonObject content = new JsonObject();
            content.addProperty("needAuth", needAuth(u));
            content.addProperty("availableTime", available(u));
            return ok(content);
        });
        route("POST", "/api/anti/surplus", r -> {
            int played = -1;
            try {
                played = Integer.parseInt(r.need("play_time"));
            } catch (NumberFormatException ignored) {
            }
            failIf(played < 0, "play_time参数错误");
            JsonObject content = new JsonObject();
            content.addProperty("surplus", "true".equals(r.field("adult")) ? -1 : Math.max(0, MINOR_SECONDS - played));
            return ok(content);
        });
        route("POST", "/api/pay/channel", this::payChannel);
        route("GET", "/api/pay/check", this::checkOrder);
        route("GET", "/api/heartbeat", r -> {
            auth(r);
            return ok(null);
        });
        route("POST", "/api/role/update", r -> {
            User u = auth(r);
            JsonObject role = r.json().deepCopy();
            role.addProperty("userId", u.id);
            roles.add(role);
            return ok(null);
        });
        route("POST", "/api/activity", r -> {
            events.add(Req.form(r.body));
            return ok(null);
        });
        route("POST", "/api/guide/qr", r -> {
            User u = r.bearer() == null ? null : auth(r);
            JsonObject content = new JsonObject();
            content.addProperty("qrCode", base + "/img/guide-" + (u == null ? "guest" : u.id) + ".png");
            return ok(content);
        });
        page("/h5/login", "登录");
        page("/h5/pay", "收银台");
        page("/h5/pay/tv", "收银台");
        page("/h5/anti", "防沉迷提示");
        page("/h5/bulletin", "游戏公告");
        page("/h5/user", "用户中心");
    }

    private void route(String method, String path, Endpoint endpoint) {
        methods.put(path, method);
        routes.put(path, endpoint);
    }

    private void page(String path, String title) {
        route("GET", path, r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + (r.query == null ? "" : r.query.replace("<", "&lt;"))
                + "</p></body></html>");
    }

    // ---- init and logins ----

    private Object init(Req r) {
        r.checkSign(SDK, r.field("appId"), r.field("packageName"), r.time());
        return ok(initConfig.deepCopy());
    }

    private Object guestOrAutoLogin(Req r) {
        r.checkSign(SDK, r.field("deviceId"), r.field("appId"), r.field("channelId"), r.time());
        if (r.bearer() != null) {
            User u = tokens.get(r.bearer());
            failIf(u == null, "登录已过期，请重新登录");
            return login(u, false, false);
        }
        String device = r.need("deviceId");
        User u = find(x -> device.equals(x.deviceId));
        if (u != null) {
            return login(u, false, false);
        }
        u = newUser("yk");
        u.deviceId = device;
        u.password = randomText(8);
        return login(u, true, false);
    }

    private Object accountLogin(Req r) {
        String account = r.need("account"), password = r.need("password");
        r.checkSign(SDK, account, password, r.field("appId"), r.field("channelId"), r.time());
        User u = find(x -> x.userName.equals(account));
        failIf(u == null, "账号不存在");
        failIf(u.password.isEmpty() || !u.password.equals(password), "密码错误");
        return login(u, false, false);
    }

    private Object register(Req r) {
        String account = r.need("account"), password = r.need("password");
        r.checkSign(SDK, account, password, r.field("appId"), r.field("channelId"), r.time());
        failIf(!account.matches("[A-Za-z0-9_]{4,20}"), "账号需为4-20位字母、数字或下划线");
        checkPassword(password);
        failIf(find(x -> x.userName.equals(account)) != null, "账号已存在");
        User u = newUser("");
        u.userName = account;
        u.password = password;
        return login(u, true, false);
    }

    private Object phoneLogin(Req r) {
        String phone = phone(r), captcha = r.need("captcha");
        r.checkSign(SDK, phone, captcha, r.field("deviceId"), r.field("appId"), r.field("channelId"), r.time());
        useSms(phone, captcha);
        User u = find(x -> x.phone.equals(phone));
        boolean created = u == null;
        if (created) {
            u = newUser("sj");
            u.phone = phone;
            u.nick = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return login(u, created, false);
    }

    private Object loginQr(Req r) {
        r.checkSign(SDK, r.field("deviceId"), r.field("appId"), r.field("channelId"), r.time());
        String code = r.need("code");
        // A login QR starts with no user, and no route here marks it as scanned. Polling answers
        // ret 1005 until qr.user is set directly on the entry found under lastLoginQr, and it
        // refuses the code once QR_SECONDS have passed.
        loginQrs.put(code, new Qr(null));
        lastLoginQr = code;
        return ok(qrContent("qr-" + code));
    }

    private Object loginQrPoll(Req r) {
        String code = r.need("code");
        Qr qr = loginQrs.get(code);
        failIf(qr == null, "二维码不存在，请刷新二维码");
        if (System.currentTimeMillis() - qr.created > QR_SECONDS * 1000L) {
            loginQrs.remove(code);
            throw new Fail("二维码已过期，请刷新二维码");
        }
        failIf(qr.user == null, 1005, "等待扫码");
        loginQrs.remove(code);
        return login(qr.user, qr.newUser, false);
    }

    private Object channelLogin(Req r) {
        String openid = r.need("channelUserId");
        r.checkSign(SDK, openid, r.field("appId"), r.field("channelId"), r.time());
        String key = r.field("channelId") + "/" + openid;
        User u = find(x -> key.equals(x.channelKey));
        if (u != null) {
            return login(u, false, bindDialog);
        }
        u = newUser("qd");
        u.channelKey = key;
        return login(u, true, bindDialog);
    }

    private Object wechatLogin(Req r) {
        String code = r.need("code");
        r.checkSign(SDK, code, r.field("appId"), r.field("channelId"), r.time());
        User u = find(x -> code.equals(x.wechatCode));
        return u != null ? login(u, false, false) : login(newWechatUser(code), true, false);
    }

    User newWechatUser(String code) {
        User u = newUser("wx");
        u.wechatCode = code;
        u.bindWechat = true;
        return u;
    }

    private JsonObject login(User u, boolean created, boolean dialog) {
        String token = "tok-" + randomText(24);
        tokens.put(token, u);
        JsonObject user = userJson(u);
        user.addProperty("password", created ? u.password : "");
        JsonObject menu = new JsonObject();
        menu.addProperty("type", 0);
        menu.addProperty("url", base + "/h5/user");
        menu.addProperty("icon_url", base + "/img/menu-0.png");
        menu.addProperty("name", "我的");
        menu.addProperty("select", false);
        JsonArray menus = new JsonArray();
        menus.add(menu);
        JsonObject content = new JsonObject();
        content.addProperty("auth", token);
        content.addProperty("authorizeCode", "ac-" + randomText(16));
        content.addProperty("newRegister", created);
        content.addProperty("realNameCertification", realNameCertification);
        content.add("user", user);
        content.addProperty("user_id", u.id);
        content.add("menu_list", menus);
        content.addProperty("bindDialog", dialog);
        if (loginNotice != null) {
            content.addProperty("loginSwitch", 1);
            content.addProperty("title", loginNotice[0]);
            content.addProperty("notice", loginNotice[1]);
        }
        return ok(content);
    }

    // ---- binding and password ----

    private Object bindPhone(Req r) {
        User u = auth(r);
        String phone = freePhone(r, u), captcha = r.need("captcha");
        r.checkSign(BIND, phone, captcha, r.time());
        useSms(phone, captcha);
        u.phone = phone;
        return ok(null);
    }

    private Object bindWechatQr(Req r) {
        User u = auth(r);
        String code = r.need("code");
        r.checkSign(SDK, code, r.field("appId"), r.time());
        failIf(u.bindWechat, "该账号已绑定微信");
        bindQrs.put(code, new Qr(u));
        lastBindQr = code;
        return ok(qrContent("bqr-" + code));
    }

    private Object resetPassword(Req r) {
        String sms = r.need("smsCode"), password = r.need("newPassword");
        r.checkSign(APP, r.field("account"), sms, password);
        User u = account(r);
        failIf(u.phone.isEmpty(), "该账号未绑定手机");
        checkPassword(password);
        useSms(u.phone, sms);
        u.password = password;
        return ok(null);
    }

    // ---- real name and anti-addiction ----

    private Object antiQuery(Req r) {
        User u = auth(r);
        JsonObject content = new JsonObject();
        content.addProperty("needAuth", needAuth(u));
        content.addProperty("adult", adult(u));
        if (u.certified) {
            JsonObject info = new JsonObject();
            info.addProperty("realName", u.realName);
            info.addProperty("idCard", u.idCard);
            content.add("realNameInfo", info);
            content.addProperty("authUserId", "pi-" + u.id);
        }
        return ok(content);
    }

    private Object certify(Req r) {
        User u = auth(r);
        String name = r.need("realName").trim(), idCard = r.need("idCard").trim().toUpperCase();
        LocalDate birth = null;
        if (idCard.matches("\\d{17}[\\dX]") && name.matches("[\\p{IsHan}·]{2,20}")) {
            try {
                birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException ignored) {
            }
        }
        JsonObject content = new JsonObject();
        if (birth == null || birth.isAfter(LocalDate.now())) {
            content.addProperty("authStatus", 2);
            content.addProperty("adult", false);
            return ok(content);
        }
        u.certified = true;
        u.realName = name;
        u.idCard = idCard;
        u.birth = birth;
        content.addProperty("authStatus", 1);
        content.addProperty("adult", adult(u));
        return ok(content);
    }

    boolean needAuth(User u) {
        return u.needAuth != null ? u.needAuth : !u.certified;
    }

    boolean adult(User u) {
        return u.certified && Period.between(u.birth, LocalDate.now()).getYears() >= 18;
    }

    /** Seconds left to play today: -1 without limit; minors and the uncertified get MINOR_SECONDS. */
    long available(User u) {
        if (u.unlimited != null ? u.unlimited : adult(u)) {
            return -1;
        }
        long now = System.currentTimeMillis();
        // The deadline is set at the first query and never reset, so a minor's MINOR_SECONDS run
        // on wall-clock time rather than time played. For example, a second query 600 s later
        // gives 3000, and the count does not restart the next day.
        if (u.deadline == null) {
            u.deadline = now + MINOR_SECONDS * 1000L;
        }
        return Math.max(0, (u.deadline - now + 999) / 1000);
    }

    // ---- billing ----

    private Object payChannel(Req r) {
        User u = auth(r);
        JsonElement data = r.json().get("orderData");
        failIf(data == null || !data.isJsonObject(), "缺少订单信息");
        JsonObject orderData = data.getAsJsonObject();
        String orderNo = Req.text(orderData, "orderNo"), fee = Req.text(orderData, "fee");
        r.checkSign(SDK, r.field("appId"), r.field("channelId"), r.time(), r.field("sdkVersion"), orderNo, fee);
        failIf(orderNo == null || orderNo.isEmpty(), "缺少订单号");
        int fen = -1;
        try {
            fen = Integer.parseInt(fee);
        } catch (NumberFormatException ignored) {
        }
        failIf(fen <= 0, "金额格式不正确");
        // Limits of the minor protection rules, by age on the certified id card.
        int age = u.certified ? Period.between(u.birth, LocalDate.now()).getYears() : 18;
        failIf(age < 8, 1032, "根据防沉迷规定，未满8周岁的用户无法充值");
        failIf(age < 16 && fen > 5000, 1033, "根据防沉迷规定，8至16周岁的用户单次充值不能超过50元");
        failIf(age < 18 && fen > 10000, 1034, "根据防沉迷规定，16至18周岁的用户单次充值不能超过100元");
        Order order = findOrder(orderNo, u);
        // No route here ever sets Order.paid, so no payment is taken or confirmed: an order stays
        // unpaid, and checkOrder reports successPay false until paid is set directly on the Order.
        failIf(order != null && order.paid, "订单已支付");
        if (order == null) {
            order = new Order();
            order.orderId = String.format("SO%s%06d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), nextOrder++);
            order.orderNo = orderNo;
            order.userId = u.id;
            order.fee = fen;
            order.productId = Req.text(orderData, "productId");
            orders.put(order.orderId, order);
        }
        JsonObject content = order.json();
        content.addProperty("channelId", r.field("channelId"));
        JsonElement args = r.json().get("payChannelArgs");
        content.add("payChannelArgs", args == null || !args.isJsonObject() ? new JsonObject() : args);
        return ok(content);
    }

    private Object checkOrder(Req r) {
        User u = auth(r);
        String id = Req.form(r.query).get("orderId");
        Order order = id == null ? null : findOrder(id, u);
        failIf(order == null, "订单不存在");
        return ok(order.json());
    }

    /** The order of this user (any user when null) with this server order id or game order number. */
    Order findOrder(String id, User u) {
        for (Order o : orders.values()) {
            if ((id.equals(o.orderId) || id.equals(o.orderNo)) && (u == null || u.id.equals(o.userId))) {
                return o;
            }
        }
        return null;
    }

    // ---- shared ----

    static JsonObject ok(JsonObject content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 1);
        reply.addProperty("message", "ok");
        if (content != null) {
            reply.add("content", content);
        }
        return reply;
    }

    static void failIf(boolean refused, String message) {
        failIf(refused, 0, message);
    }

    static void failIf(boolean refused, int ret, String message) {
        if (refused) {
            throw new Fail(ret, message);
        }
    }

    private User auth(Req r) {
        User u = r.bearer() == null ? null : tokens.get(r.bearer());
        failIf(u == null, "登录已失效，请重新登录");
        return u;
    }

    private User account(Req r) {
        User u = find(x -> x.userName.equals(r.need("account")));
        failIf(u == null, "账号不存在");
        return u;
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String prefix) {
        User u = new User(String.valueOf(nextUser++));
        u.userName = prefix + u.id;
        u.nick = "玩家" + u.id;
        u.head = base + "/img/head-" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    private static JsonObject userJson(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", u.id);
        json.addProperty("userName", u.userName);
        json.addProperty("nick", u.nick);
        json.addProperty("phone", u.phone);
        json.addProperty("head", u.head);
        json.addProperty("bindWechat", u.bindWechat);
        json.addProperty("user_id", u.id);
        json.addProperty("user_name", u.userName);
        return json;
    }

    private JsonObject qrContent(String image) {
        JsonObject content = new JsonObject();
        content.addProperty("qrCodeUrl", base + "/img/" + image + ".png");
        content.addProperty("time", String.valueOf(QR_SECONDS));
        return content;
    }

    private static String phone(Req r) {
        String phone = r.need("phone");
        failIf(!phone.matches("1\\d{10}"), "手机号格式不正确");
        return phone;
    }

    private String freePhone(Req r, User u) {
        String phone = phone(r);
        User owner = find(x -> x.phone.equals(phone));
        failIf(owner != null && owner != u, "该手机号已绑定其他账号");
        return phone;
    }

    /**
     * The six-digit code is only stored in smsSent and smsPending, and no text message leaves this
     * process, although the reply says it was sent. A later useSms call with the same phone and
     * code consumes the pending entry, so each code works once.
     */
    private JsonObject sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsSent.put(phone, code);
        smsPending.put(phone, code);
        JsonObject reply = ok(null);
        reply.addProperty("message", "验证码已发送");
        return reply;
    }

    private void useSms(String phone, String code) {
        failIf(!code.equals(smsPending.get(phone)), "验证码错误");
        smsPending.remove(phone);
    }

    private static void checkPassword(String password) {
        failIf(password.length() < 6 || password.length() > 20, "密码需为6-20位");
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    static final class User {
        final String id;
        String userName, password = "", nick, phone = "", head, deviceId, channelKey, wechatCode;
        boolean bindWechat, certified;
        String realName = "", idCard = "";
        LocalDate birth;
        /** Test settings: needAuth override, unlimited play time override, end of today's play time. */
        Boolean needAuth, unlimited;
        Long deadline;

        User(String id) {
            this.id = id;
        }
    }

    static final class Qr {
        final long created = System.currentTimeMillis();
        /** Login QR: the user once scanned. Bind QR: the user who asked to bind. */
        User user;
        boolean newUser;

        Qr(User user) {
            this.user = user;
        }
    }

    static final class Order {
        String orderId, orderNo, userId, productId;
        int fee;
        boolean paid;

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("orderId", orderId);
            json.addProperty("orderNo", orderNo);
            json.addProperty("productId", productId);
            json.addProperty("fee", fee);
            json.addProperty("successPay", paid);
            return json;
        }
    }
}
