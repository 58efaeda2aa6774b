/*
 * Reads the host app's manifest <meta-data> values the SDK needs, caches each one after its first
 * read, and holds the screen orientation and pack mode settings. initSdk must run first with a
 * non-null Context, because most getters read through the stored static context and return null, 0
 * or "" without it. getAppKey(Context), getYsdkStatus and isDebugEnable use the Context they are
 * passed instead. Each getter returns its cached field when it is set. Otherwise it asks
 * PackageManager for the ApplicationInfo with GET_META_DATA and stores what it reads. The
 * orientation and pack mode values are plain static fields changed through their setters.
 */
package com.solbedor.sdk.union.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solbedor.sdk.union.SDKManager;
import com.talsaro.sdkpubliclib.utils.BasePreference;

public class SdkInfo {
    private static final String TAG = "SdkInfo";
    /**
     * Created eagerly when the class loads. Some caches are static and others are instance fields,
     * but with this single instance both act as process-wide values.
     */
    private static SdkInfo instance = new SdkInfo();
    public static final String SDK_VERSION = "sdk_version";

    /**
     * 横竖屏
     */
    public static final int WEB = 0, ACTIVITY = 1, SENSOR = 4, LANDSCAPE = 6, PORTRAIT = 7;
    /**
     * The default orientation is LANDSCAPE (6). setOrientation stores any int without checking it
     * against the constants above.
     */
    private static int SCREEN_ORIENTATION = SdkInfo.LANDSCAPE, PACKMODE = 80;
    /**
     * 上下文
     */
    private static Context context;
    /**
     * 0 means "not read yet"; see getYsdkStatus for how it gets filled.
     */
    private int status_id = 0;
    private static String paySign, appKey, xmlChannel;
    private String jhSign, toutiaoName;
    private String reyunAppKey;
    private int toutiaoAid;

    /* 以下是各项参数的key */
    private static final String XML_yd_YSDK_STATUS = "YD_SDK_STATUS";
    private static final String XML_yd_CHANNEL = "YD_CHANNEL";
    private static final String XML_yd_PAY_SIGN = "YD_PAYSIGN";
    private static final String XML_yd_APP_KEY = "YD_APPKEY";
    private static final String XML_yd_DEBUG = "YD_DEBUG";
    private static final String XML_JH_STATICSTICS_ID = "JH_STATISTICS_ID";
    private static final String XML_tt_aid = "TT_AID";
    private static final String XML_tt_name = "TT_NAME";
    /* 建华支付相关 参数 */
    private static final String XML_yd_JH_SIGN = "YD_APP_SECRECT";
    /* 热云appkey */
    private static final String XML_yd_RY_KEY = "YD_RYKEY";

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return instance;
    }

    public static int getSDKType() {
        return 1;
    }

    public void initSdk(Context tempContext) {
        if (tempContext == null) {
            Log.e(getClass().getSimpleName() + ", context is null");
            return;
        }
        // Only the first non-null context is kept, in a static field. Later calls leave it
        // unchanged and only log.
        if (context == null) {
            Log.d(TAG, getClass().getSimpleName() + ", init common sdk info");
            context = tempContext;
            Log.d(TAG, getClass().getSimpleName() + ", version: " + SDKManager.getInstance().getSdkVersion());

        } else {
            Log.d(TAG, "SdkInfo 只初始化一次, 忽略重复调用");
        }
    }

    /**
     * 获取appKey
     *
     * @return
     */
    public String getAppKey() {
        try {
            if (appKey != null) {
                return appKey;
            } else {
                if (context == null) {
                    Log.e("getAppKey() context is null");
                    return null;
                }
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf turns a missing key into the text "null", which is then cached
                // and returned. If the app has no metaData Bundle, the lookup throws, the catch
                // below handles it, and the method returns null without caching anything.
                appKey = String.valueOf(appInfo.metaData.get(XML_yd_APP_KEY));
                return appKey;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取appKey
     *
     * @param context
     * @return
     */
    public String getAppKey(Context context) {
        try {
            if (appKey != null) {
                return appKey;
            } else {
                if (context == null) {
                    Log.e("getAppKey(c) context is null");
                    return null;
                }
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = String.valueOf(appInfo.metaData.get(XML_yd_APP_KEY));
                return appKey;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取app 建华下单的签名
     */
    public String getJhSign() {
        try {
            if (jhSign != null) {
                return jhSign;
            } else {
                if (context == null) {
                    Log.e("context is null");
                    return null;
                }
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                jhSign = String.valueOf(appInfo.metaData.get(XML_yd_JH_SIGN));
                return jhSign;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取YSDK状态
     *
     * @param tempContext
     * @return
     */
    public int getYsdkStatus(Context tempContext) {
        // A value of 0 counts as "not loaded", so a meta-data value of 0 is read again on every
        // call. For example, a value of "2" is parsed and cached as 2. A missing key gives "null",
        // parseInt throws, and 1 is cached. A null tempContext also ends in the catch and caches
        // 1.
        if (status_id != 0) {
            return status_id;
        } else {
            try {
                ApplicationInfo appInfo = tempContext.getPackageManager()
                        .getApplicationInfo(tempContext.getPackageName(), PackageManager.GET_META_DATA);
                status_id = Integer.parseInt(String.valueOf(appInfo.metaData.get(XML_yd_YSDK_STATUS)));
                return status_id;
            } catch (Exception e) {
                status_id = 1;
                return status_id;
            }
        }
    }

    /**
     * 获取头条的ID
     *
     * @return
     */
    public int getToutiaoAid() {
        try {
            if (toutiaoAid != 0) {
                return toutiaoAid;
            } else {
                if (context == null) {
                    Log.e("context is null");
                    return 0;
                }
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // If parsing fails, for example on "null" when TT_AID is absent, control falls
                // into the empty catch. The method returns 0 without caching, so the next call
                // repeats the lookup.
                toutiaoAid = Integer.parseInt(String.valueOf(appInfo.metaData.get(XML_tt_aid)));
                return toutiaoAid;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * This returns "" rather than null when there is no context or the package lookup fails. An
     * absent TT_NAME key is cached as the text "null".
     */
    public String getToutiaoName() {
        try {
            if (toutiaoName != null) {
                return toutiaoName;
            } else {
                if (context == null) {
                    Log.e("context is null");
                    return "";
                }
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                toutiaoName = String.valueOf(appInfo.metaData.get(XML_tt_name));
                return toutiaoName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app商户支付签名
     */
    public String getPaySign() {
        try {
            if (paySign != null) {
                return paySign;
            } else {
                // Unlike the other getters, this one does not check for a null context.
                // Bundle.getString returns null for an absent key, so paySign stays null and is
                // read again on the next call.
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                paySign = appInfo.metaData.getString(XML_yd_PAY_SIGN);
                return paySign;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取渠道
     *
     * @return
     */
    public String getChannelFromXML() {
        try {
            if (xmlChannel != null) {
                return xmlChannel;
            } else {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // If YD_CHANNEL is absent, calling toString on the missing value throws. The catch
                // then returns "debug" without caching it, so the lookup is retried on the next
                // call.
                xmlChannel = appInfo.metaData.get(XML_yd_CHANNEL).toString();
                return xmlChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("XSCPS>>ip地址获取异常 ：", "new version getChannelFromXML, NameNotFoundException. "
                    + e.getMessage());
            return "debug";
        }
    }

    /**
     * This always returns false, whatever the manifest says. isDebugEnable is the method that
     * reads YD_DEBUG.
     */
    public static boolean getDebug() {
        return false;
    }

    public static boolean isDebugEnable(Context c) {
        try {
            ApplicationInfo appInfo = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when YD_DEBUG is absent.
            return appInfo.metaData.getBoolean(XML_yd_DEBUG);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置横屏
     *
     * @see SdkInfo#SCREEN_ORIENTATION
     */
    public void setOrientation(int mode) {
        // This writes the static field, so the setting applies everywhere in the process.
        this.SCREEN_ORIENTATION = mode;
    }

    /**
     * 横屏
     *
     * @see SdkInfo#SCREEN_ORIENTATION
     */
    public int getOrientation() {
        return SCREEN_ORIENTATION;
    }

    public void setPackMode(int packMode) {
        PACKMODE = packMode;
    }

    public int getPackMode() {
        return PACKMODE;
    }

    /**
     * 热云APPKEY
     */
    public String getReyunAppKey() {
        Log.i("getReyunAppKey()");
        try {
            if (reyunAppKey != null) {
                Log.i("已缓存" + reyunAppKey);
                return reyunAppKey;
            } else {
                if (context == null) {
                    Log.e("context is null");
                    return null;
                }
                BasePreference basePreference = new BasePreference(context);
                // A value saved in preferences under "reyun_ad_appkey" takes priority. The
                // manifest's YD_RYKEY is read only when that value is null or empty. Whichever
                // value results is cached, including the text "null" when both are missing.
                reyunAppKey = basePreference.getString("reyun_ad_appkey");
                Log.i("数据库取得：" + reyunAppKey);
                if (reyunAppKey == null || reyunAppKey.isEmpty()) {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    reyunAppKey = String.valueOf(appInfo.metaData.get(XML_yd_RY_KEY));
                    Log.e("mate取得：" + reyunAppKey);
                }
                return reyunAppKey;
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
