/*
 * Tests SDKManager against the test server with a freshly logged-in account. It covers how
 * updateRoleInfo maps the game's role map to the server's field names, and the code it answers: 0
 * on success, 1 when the server refuses, and 17 on transport or parse failures. With no token it
 * only shows a toast and sends nothing. The manifest and device getters are also checked.
 * newPlayer registers, inits and logs in, then clears results, so each check sees only its own
 * callbacks; report wraps one updateRoleInfo round trip.
 */
package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.JsonObject;
import com.solbedor.sdk.union.account.UserManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Role report through SDKManager.updateRoleInfo; the SDKManager getters. */
public class SDKManagerTest extends AccountTestCase {

    @Test
    public void updateRoleInfoSendsTheMappedRoleAndAnswers0() throws Exception {
        JSONObject login = newPlayer();
        HashMap<String, String> role = new HashMap<>();
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        role.put("role_id", "r1");
        role.put("role_name", "剑客");
        // Level is passed as the string "12" and arrives at the server unchanged as roleLevel.
        role.put("level", "12");

        SDKManager.getInstance().updateRoleInfo(role, recorder());
        waitFor(() -> !results.isEmpty());

        assertEquals(0, lastCode());
        assertEquals(1, lastData().getInt("ret"));
        JsonObject sent = server.roleReports().get(server.roleReports().size() - 1);
        assertEquals(login.getString("user_id"), sent.get("userId").getAsString());
        assertEquals("s1", sent.get("serviceId").getAsString());
        assertEquals("一区", sent.get("serverName").getAsString());
        assertEquals("r1", sent.get("roleId").getAsString());
        assertEquals("剑客", sent.get("roleName").getAsString());
        assertEquals("12", sent.get("roleLevel").getAsString());
        // The map has no vip or money keys, so both go out as "0".
        assertEquals("0", sent.get("roleVip").getAsString());
        assertEquals("0", sent.get("roleMoney").getAsString());
        // The token travels as a Bearer Authorization header built from the login reply's auth
        // field.
        assertEquals("Bearer " + login.getString("auth"),
                server.lastHeaders(COMMON_URL.ROLE_UPDATE).get("Authorization").get(0));
        // Besides being sent, the reported role is kept in UserManager.
        assertEquals("r1", UserManager.getInstance().getRoleInfo().getString("roleId"));
    }

    @Test
    public void updateRoleInfoAnswers1OnRefusal17OnErrorsAndNothingWithoutToken() throws Exception {
        newPlayer();
        HashMap<String, String> role = new HashMap<>();

        // An unknown token makes the server answer ret 0, which the game receives as code 1.
        UnionSDK.getInstance().setLoginToken("tok-unknown", "0");
        assertEquals(1, report(role));
        assertEquals(0, lastData().getInt("ret"));

        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        try {
            // An interceptor that throws fails the call before it reaches the server; the
            // IOException message reaches the game as msg, with code 17.
            OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
                throw new IOException("offline");
            }).build());
            assertEquals(17, report(role));
            assertEquals("offline", lastData().getString("msg"));

            // A 200 reply whose body is HTML, not JSON, also gives code 17, with some msg present.
            OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> new Response.Builder()
                    .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/html"), "<html>busy</html>")).build()).build());
            assertEquals(17, report(role));
            assertTrue(lastData().has("msg"));
        } finally {
            // Puts the original client back, so later tests in this JVM reach the server normally.
            OkHttpUtils.initClient(client);
        }

        // With an empty token, updateRoleInfo must stop before any request.
        UnionSDK.getInstance().setLoginToken("", null);
        results.clear();
        int sent = server.requestCount(COMMON_URL.ROLE_UPDATE);
        role.put("role_id", "r-none");
        SDKManager.getInstance().updateRoleInfo(role, recorder());
        waitFor(() -> true);
        assertEquals("token获取失败，请重新登录", ShadowToast.getTextOfLatestToast());
        // The stored role keeps roleId "0" rather than r-none, the server's request count is
        // unchanged and the game gets no callback.
        assertEquals("0", UserManager.getInstance().getRoleInfo().getString("roleId"));
        assertEquals(sent, server.requestCount(COMMON_URL.ROLE_UPDATE));
        assertTrue(results.isEmpty());
    }

    @Test
    public void gettersReadTheManifestAndTheDevice() throws Exception {
        initSdk();
        assertEquals("game-1", SDKManager.getInstance().getAppKey());
        assertEquals("100004", SDKManager.getInstance().getChannelId());

        setMeta("YD_RUNIN_TV", "true");
        assertTrue(SDKManager.getInstance().isRunInTV());
        // Upper-case "FALSE" also reads as false.
        setMeta("YD_RUNIN_TV", "FALSE");
        assertFalse(SDKManager.getInstance().isRunInTV());
        // The value "auto" defers to the UI mode: a normal mode gives false and television mode
        // gives true.
        setMeta("YD_RUNIN_TV", "auto");
        assertFalse(SDKManager.getInstance().isRunInTV(game));
        shadowOf((UiModeManager) game.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(SDKManager.getInstance().isRunInTV(game));
        // A manifest without any meta-data: the UI mode decides, and there is no app key.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        // With no meta-data at all, the no-argument isRunInTV also follows the television UI mode,
        // and the app key is null.
        assertTrue(SDKManager.getInstance().isRunInTV());
        assertNull(Util.getYD_APPKEY(game));

        JSONObject devices = SDKManager.getInstance().getDevices();
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), devices.getString("android_sdk_level"));
        assertEquals(Build.VERSION.RELEASE, devices.getString("android_version"));
        assertEquals("Android", devices.getString("os"));
        assertEquals("1.5.8", devices.getString("sdk_version"));
        assertEquals(Build.MODEL, devices.getString("devicetype"));
        // Only the presence of ip_addr is checked, since its value depends on the machine.
        assertTrue(devices.has("ip_addr"));
    }

    /** A new player logged in; returns the content of the login reply. */
    private JSONObject newPlayer() throws Exception {
        JSONObject content = newAccount();
        initSdk();
        logIn(content);
        // Drops the login callback's result, so callers count only the answers to their own calls.
        results.clear();
        return content;
    }

    /** Sends the role with the current token and returns the code the game receives. */
    private int report(HashMap<String, String> role) {
        results.clear();
        SDKManager.getInstance().updateRoleInfo(role, recorder());
        // Waits for the first answer only; report expects exactly one callback per call.
        waitFor(() -> !results.isEmpty());
        return lastCode();
    }
}
