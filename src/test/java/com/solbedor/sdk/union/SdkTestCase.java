package com.solbedor.sdk.union;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

/**
 * Runs the SDK as a game does: a game activity with the game's meta-data, UnionSDK.init, and the
 * SDK's own screens started from the intents it sends, against the stand-in server (one per JVM:
 * COMMON_URL reads its base URL once).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static StandInServer server;
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected Activity game;
    /** What the game's callbacks received, in order: {code, data}. */
    protected final List<Object[]> results = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("yd.base.url", server.baseUrl());
        }
        server.setProtocols(null, null, null);
        server.setHeartbeatInterval(null);
        server.setDialogImg(null);
        server.setRealNameCertification(false);
        server.setBindDialog(false);
        ActivityContainer.setLoginUIStatus(false);
        WebActivityContainer.setLoginUIStatus(false);
        forgetScreens(ActivityContainer.class);
        forgetScreens(WebActivityContainer.class);
        setMeta("YD_RUNIN_TV", "false");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The containers keep their screens in static fields: a test starts with none of earlier tests'. */
    private static void forgetScreens(Class<?> container) throws IllegalAccessException {
        for (Field field : container.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Fragment.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Sets one of the game's manifest meta-data values. */
    protected static void setMeta(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("YD_APPKEY", "game-1");
            info.applicationInfo.metaData.putString("YD_CHANNEL", "100004");
        }
        info.applicationInfo.metaData.putString(key, value);
    }

    /** A callback that records what it receives. */
    protected ICallback recorder() {
        return new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                results.add(new Object[]{retCode, data});
            }
        };
    }

    /** Inits the SDK as the game does and waits for the init answer. */
    protected void initSdk() {
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());
        results.clear();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one launched last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts JSON straight to the stand-in, as another device would (test setup only); the whole reply. */
    protected static JSONObject postToServer(String url, JSONObject body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The signed body of an account registration or login, as the login screen sends it. */
    protected static JSONObject accountBody(String account, String password) throws JSONException {
        long time = System.currentTimeMillis();
        return new JSONObject().put("account", account).put("password", password)
                .put("appId", "game-1").put("channelId", "100004").put("time", time)
                .put("sign", Cryptography.md5(account + password + "game-1" + "100004" + time + "YOUR_SDK_SECRET"));
    }

    /** A guest login of the device at the stand-in, as the login screen sends it; the reply's content. */
    protected static JSONObject guestOnServer(String deviceId) throws Exception {
        long time = System.currentTimeMillis();
        JSONObject body = new JSONObject().put("deviceId", deviceId).put("appId", "game-1")
                .put("channelId", "100004").put("time", time).put("platform", 2)
                .put("sign", Cryptography.md5(deviceId + "game-1" + "100004" + time + "YOUR_SDK_SECRET"));
        return postToServer(COMMON_URL.API_LOGIN, body, null).getJSONObject("content");
    }

    protected int lastCode() {
        return (Integer) results.get(results.size() - 1)[0];
    }

    protected JSONObject lastData() {
        return (JSONObject) results.get(results.size() - 1)[1];
    }
}
