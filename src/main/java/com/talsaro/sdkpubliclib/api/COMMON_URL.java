package com.talsaro.sdkpubliclib.api;

/**
 * Addresses of the SDK's server. Every one is built from one base URL, the system property
 * {@code yd.base.url} (default {@code http://127.0.0.1:8080}, this machine), read when the class
 * loads; runs and tests point it at the stand-in server.
 */
public class COMMON_URL {
    private static final String BASE = baseUrl();

    //初始化参数
    public static final String API_INIT_PRARM = BASE + "/api/init";
    //游客登录、自动登录
    public static final String API_LOGIN = BASE + "/api/login";
    public static final String API_LOGIN_ACCOUNT = BASE + "/api/login/account";
    public static final String API_REGIST_ACCOUNT = BASE + "/api/register";
    //登录短信验证码
    public static final String API_VERIFY_CODE = BASE + "/api/sms/login";
    public static final String API_LOGIN_PHONE = BASE + "/api/login/phone";
    //扫码登录二维码及轮询
    public static final String API_LOGIN_QR = BASE + "/api/login/qr";
    public static final String API_LOGIN_QR_POLL = BASE + "/api/login/qr/poll";
    public static final String API_LOGIN_CHANNEL = BASE + "/api/login/channel";
    /** WeChat app OAuth code exchanged for a login; the reply content is the login object. */
    public static final String API_LOGIN_WECHAT = BASE + "/api/login/wechat";
    //绑定手机、微信
    public static final String API_BIND_VERIFY_CODE = BASE + "/api/sms/bind";
    public static final String API_BIND_PHONE = BASE + "/api/bind/phone";
    public static final String API_BIND_WX = BASE + "/api/bind/wechat";
    public static final String API_USERINFO = BASE + "/api/user/info";
    //找回密码
    public static final String API_RESETPWD_BYACCOUNT = BASE + "/api/password/account";
    public static final String API_RESETPWD_SENDSMS = BASE + "/api/password/sms";
    public static final String API_RESETPWD_CONFIRM = BASE + "/api/password/reset";
    //实名认证、防沉迷
    public static final String API_ANTI_QUERY = BASE + "/api/anti/query";
    public static final String API_ANTI_CERTIFICATION = BASE + "/api/anti/certify";
    public static final String API_ANTI_ADDICTION = BASE + "/api/anti/check";
    public static final String API_ANTI_SURPLUSTIME = BASE + "/api/anti/surplus";
    //支付
    public static final String API_PAY_CHANNEL = BASE + "/api/pay/channel";
    public static final String API_CHECK_ORDER = BASE + "/api/pay/check";
    public static final String API_HEARTBEAT = BASE + "/api/heartbeat";
    public static final String ROLE_UPDATE = BASE + "/api/role/update";
    public static final String ACTIVITY_SEND = BASE + "/api/activity";
    public static final String API_GUIDE_QR = BASE + "/api/guide/qr";

    //网页
    public static final String URL_LOGIN = BASE + "/h5/login";
    public static final String URL_PAY = BASE + "/h5/pay";
    public static final String URL_PAY_ONTV = BASE + "/h5/pay/tv";
    /** Anti-addiction page; callers append "?quit_type=…", so it holds no query. */
    public static final String ANTIAD_PAYMENT = BASE + "/h5/anti";
    /** The game's announcement page. */
    public static final String URL_BULLETIN = BASE + "/h5/bulletin";
    private static final String URL_USER_CENTER = BASE + "/h5/user";

    public static String getUserCenter() {
        return URL_USER_CENTER;
    }

    private static String baseUrl() {
        String base = System.getProperty("yd.base.url", "http://127.0.0.1:8080").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
