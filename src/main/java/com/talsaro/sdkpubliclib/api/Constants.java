package com.talsaro.sdkpubliclib.api;

/**
 * SDK settings: the fields are filled from the init reply (SDKManager.initAppParam) and the
 * login; the *_TEXT() methods give UI captions.
 */
public class Constants {

    public static class SDK_String {
        //免弹窗审核开关
        public static boolean unimpeded = false;
        //初始化协议：url1 同意页，url2 用户协议，url3 隐私政策
        public static String ys_url1 = "";
        public static String ys_url2 = "";
        public static String ys_url3 = "";

        public static String LOGIN_BIND_FOOT_TEXT() {
            return "绑定手机或微信后，可使用手机号或微信扫码登录";
        }

        public static String USERINFO_QRIMG_TEXT() {
            return "请使用微信扫码绑定";
        }

        public static String USERINFO_HAS_BIND_TEXT() {
            return "已绑定微信";
        }

        public static String USERINFO_BIND_TEXT() {
            return "绑定微信";
        }

        public static String TVLOGIN_QRIMG_TEXT() {
            return "请使用微信扫码登录";
        }
    }

    public static class SDK_Params {
        //心跳间隔（秒），小于等于0时不发心跳
        public static int HEARTBEAT_INTERVAL = 0;
        //用户中心是否显示实名认证
        public static boolean SHOW_USERINFO_AUTH = false;
    }

    public static class Guide_Params {
        //是否显示导流弹窗
        public static boolean is_show_dialog = false;
    }

    public static class Wechat_Account {
        //微信登录appid
        public static String APP_ID = "";
    }
}
