package com.solbedor.sdk.union;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.solbedor.sdk.union.util.AntiAddiction;
import com.solbedor.sdk.union.util.CrashHandler;
import com.solbedor.sdk.union.util.PollingHeartbeat;
import com.solbedor.sdk.union.util.PollingTTOrder;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;
import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's core state: the init activity and callbacks, the login token and the jobs a login
 * starts (heartbeat, anti-addiction polling, float widget, order polling). What must outlive a
 * restart is kept in the "TalsaroConfig" preferences.
 * <p>
 * The instance is created with the class and touches neither UserAction nor UserManager then:
 * UserAction reads getInitContext() in its own initializer.
 */
public class UnionSDK {

    private static final UnionSDK ourInstance = new UnionSDK();

    private static final String PREFS = "TalsaroConfig";
    private static final String KEY_LAST_TOKEN = "last_token";
    private static final String KEY_LAST_TOKEN_TYPE = "last_token_type";
    private static final String KEY_AUTO_LOGIN = "yd_auto_login";
    private static final String KEY_GUIDE_DATE = "yd_guide_date";
    private static final String KEY_OPEN_POLLANTI = "yd_open_pollanti";

    /** What wpK(), qaqaq() and aliPStr() return without a setting: no URL starts with NUL. */
    private static final String NO_PREFIX = "\u0000";

    /** True from a login (setLoginToken with a token) until the logout. */
    public static boolean isLogin = false;

    /** Set by the game when it handles anti-addiction itself; the SDK then does not poll. */
    public boolean isSuppAntiAddiction = false;

    private Activity initContext;
    private ICallback initCallback;
    private ICallback initProtocolsCallback;
    private ICallback realNameCallback;
    private ICallback logoutAccountCallback;
    private String loginToken = "";
    private String loginType = "";

    /** AntiAddiction.authQuery answers after the login: polling starts when it turns the flag on. */
    private final SharedPreferences.OnSharedPreferenceChangeListener antiFlagListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                    if (KEY_OPEN_POLLANTI.equals(key)) {
                        startAntiPolling();
                    }
                }
            };

    private UnionSDK() {
    }

    public static UnionSDK getInstance() {
        return ourInstance;
    }

    /**
     * Starts the SDK: keeps the activity and the callback, opens the local database, then runs
     * SDKManager.init and initAppParam, which answer the callback with 64 (or open the protocol
     * page first).
     */
    public static void init(Activity activity, ICallback callback) {
        ourInstance.initContext = activity;
        ourInstance.initCallback = callback;
        LitePal.initialize(activity.getApplicationContext());
        CrashHandler.getInstance().init(activity);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(ourInstance.antiFlagListener);
        SDKManager.getInstance().init(activity, callback);
        SDKManager.getInstance().initAppParam(activity, callback);
    }

    /** The activity given to init, or null before it. */
    public Activity getInitContext() {
        return initContext;
    }

    public ICallback getInitCallback() {
        return initCallback;
    }

    public ICallback getInitProtocolsCallback() {
        return initProtocolsCallback;
    }

    /** Answered 1 (agree) or 0 (refuse) by the protocol page that init may open. */
    public void setInitProtocolsCallback(ICallback callback) {
        initProtocolsCallback = callback;
    }

    public ICallback getRealNameCallback() {
        return realNameCallback;
    }

    /** Answered 40 when the real-name form succeeds. */
    public void setRealNameCallback(ICallback callback) {
        realNameCallback = callback;
    }

    public ICallback getLogoutAccountCallback() {
        return logoutAccountCallback;
    }

    /** Answered 1 when the player logs out from the user centre (logoutAccount). */
    public void setLogoutAccountCallback(ICallback callback) {
        logoutAccountCallback = callback;
    }

    /** The login token, "" when logged out. */
    public String getLoginToken() {
        return loginToken;
    }

    /** "0" guest, "1" WeChat, "2" phone or channel, "3" account; "" when logged out. */
    public String getLoginType() {
        return loginType;
    }

    /**
     * Every login passes here. A token logs in: it is kept (last_token, last_token_type and the
     * type's slot token_yk/token_wx/token_ph/token_ac, for auto login) and the login's jobs start
     * once the caller has stored the user. An empty token logs out and stops them.
     */
    public void setLoginToken(String token, String loginType) {
        final String newToken = token == null ? "" : token;
        loginToken = newToken;
        this.loginType = loginType == null ? "" : loginType;
        isLogin = !newToken.isEmpty();
        SharedPreferences sp = prefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit().putString(KEY_LAST_TOKEN, newToken);
            if (isLogin) {
                editor.putString(KEY_LAST_TOKEN_TYPE, this.loginType);
                String slot = tokenSlot(this.loginType);
                if (slot != null) {
                    editor.putString(slot, newToken);
                }
            }
            editor.apply();
        }
        // Posted: the login paths store the user (UserManager) right after this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isLogin) {
                    startLoginJobs(newToken);
                } else {
                    stopLoginJobs();
                }
            }
        });
    }

    private static String tokenSlot(String loginType) {
        switch (loginType) {
            case "0":
                return "token_yk";
            case "1":
                return "token_wx";
            case "2":
                return "token_ph";
            case "3":
                return "token_ac";
            default:
                return null;
        }
    }

    private void startLoginJobs(String token) {
        if (!isLogin || !token.equals(loginToken)) {
            return; // a later login or a logout came first
        }
        PollingHeartbeat.getInstance().pollingStart();
        startAntiPolling();
        onShowFloatWidget(initContext);
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null && token.equals(user.getToken())) {
            PollingTTOrder.getInstance().polling(user.getUid(), token);
        }
    }

    private void stopLoginJobs() {
        if (isLogin) {
            return; // logged in again meanwhile
        }
        PollingHeartbeat.getInstance().onDestory();
        stopAntiPolling();
        onCloseFloatWidget();
    }

    /** Runs while logged in, when yd_open_pollanti is on and the game does not do it itself. */
    private void startAntiPolling() {
        SharedPreferences sp = prefs();
        if (!isLogin || isSuppAntiAddiction || sp == null || !sp.getBoolean(KEY_OPEN_POLLANTI, false)) {
            return;
        }
        stopAntiPolling();
        AntiAddiction.getInstance().polling(loginToken, initContext);
    }

    private static void stopAntiPolling() {
        AntiAddiction anti = AntiAddiction.getInstance();
        if (anti.handler != null && anti.runnable != null) {
            anti.handler.removeCallbacks(anti.runnable);
        }
    }

    /**
     * Logs out from the user centre: ends the login, turns auto login off, answers the
     * logout-account callback with 1 and closes the given SDK screen.
     */
    public void logoutAccount(Activity activity) {
        setAutoLogin(false);
        setLoginToken("", null);
        if (logoutAccountCallback != null) {
            logoutAccountCallback.onFinished(1, new JSONObject());
        }
        if (activity != null && activity != initContext) {
            activity.finish();
        }
    }

    /** A value of the "TalsaroConfig" preferences, "" when absent. */
    public String getLoginMap(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? "" : sp.getString(key, "");
    }

    public boolean getAutoLogin() {
        SharedPreferences sp = prefs();
        return sp != null && sp.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
        }
    }

    /**
     * The channel from the manifest's YD_CHANNEL ("debug" without it). The context is not needed:
     * SdkInfo reads the manifest through the context init gave it.
     */
    public String getChannelId(Context context) {
        return SdkInfo.getInstance().getChannelFromXML();
    }

    /** Whether the host ships operate images (assets splash/operationcreen_0.png, …). */
    public boolean getOperateState() {
        try {
            initContext.getAssets().open("splash/operationcreen_0.png").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * save true: remembers that the guide was dismissed today. save false: whether it was.
     */
    public boolean IsGuideToday(boolean save) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SharedPreferences sp = prefs();
        if (sp == null) {
            return false;
        }
        if (save) {
            sp.edit().putString(KEY_GUIDE_DATE, today).apply();
            return true;
        }
        return today.equals(sp.getString(KEY_GUIDE_DATE, ""));
    }

    public void onShowFloatWidget(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            FloatWindowSmallView.showFloatWindow(activity);
        } catch (Exception e) {
            Log.e("showFloatWindow: " + e.getMessage());
        }
    }

    public void onCloseFloatWidget() {
        FloatWindowSmallView.onDestroy();
    }

    /** The manifest meta-data "wpK"; never null. */
    public static String wpK() {
        return hiddenSetting("wpK");
    }

    /** The manifest meta-data "qaqaq"; never null. */
    public static String qaqaq() {
        return hiddenSetting("qaqaq");
    }

    /** The manifest meta-data "aliPStr"; never null. */
    public static String aliPStr() {
        return hiddenSetting("aliPStr");
    }

    /** A non-empty string meta-data value, else a prefix that no URL starts with. */
    private static String hiddenSetting(String key) {
        try {
            Activity context = ourInstance.initContext;
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String value = meta == null ? null : meta.getString(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return NO_PREFIX;
    }

    private SharedPreferences prefs() {
        return initContext == null ? null : initContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
