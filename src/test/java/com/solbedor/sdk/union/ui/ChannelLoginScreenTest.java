/*
 * Drives the logins that start outside the SDK login page, the way a game or the WeChat app would.
 * Each test hands the container an action type with a Bundle or an Intent and opens the window it
 * starts. It then checks three things: the result code the recorder got, the JSON the test server
 * received, and the login state left in UnionSDK and UserManager. The bind tests share bindScreen,
 * which turns on the server's bind flag so that a successful channel login keeps the window open
 * on the bind home page.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Logins without the SDK screen: channel login (80) with and without the bind screen, the
 * WeChat app's code (82); the bind screen after a channel login (phone, WeChat QR).
 */
public class ChannelLoginScreenTest extends ScreenTestCase {

    /**
     * Appends System.nanoTime so each call gives a different value. A lastBody or lastSmsCode
     * lookup on the shared server then matches this test's request rather than an earlier one.
     */
    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /** The channel's login result handed to the SDK as the channel code does (type 80). */
    private ActivityContainer channelLogin(String openid) {
        // Puts the openid and a content JSON string into the Bundle, invokes type 80 and opens the
        // window that started. It waits until a result is recorded, so the caller can assert at
        // once on the code and on whether the screen finished.
        initSdk();
        Bundle params = new Bundle();
        params.putString("openid", openid);
        params.putString("content", "{\"channelToken\":\"ct-1\"}");
        ActivityContainer.invokeAction(game, 80, params, recorder());
        ActivityContainer screen = open(game);
        waitFor(() -> !results.isEmpty());
        return screen;
    }

    @Test
    public void channelLoginAnswers0AndCloses() throws Exception {
        String openid = unique("open-");
        ActivityContainer screen = channelLogin(openid);

        assertEquals(0, lastCode());
        // The server got openid as channelUserId, and the content string arrived parsed into the
        // channelParam object rather than as text.
        JSONObject sent = new JSONObject(server.lastBody(COMMON_URL.API_LOGIN_CHANNEL));
        assertEquals(openid, sent.getString("channelUserId"));
        assertEquals("ct-1", sent.getJSONObject("channelParam").getString("channelToken"));
        assertEquals(UserManager.getInstance().getUserInfo().getUid(), lastData().getString("userId"));
        assertTrue(UnionSDK.isLogin);
        // A channel login leaves login type "2"; the WeChat test below expects "1".
        assertEquals("2", UnionSDK.getInstance().getLoginType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void channelLoginRefusedShowsTheServerMessageAndAnswersNothing() {
        initSdk();
        // An empty Bundle has no openid, so the server refuses. The toast shows the server's own
        // message, and the recorder stays empty, so a refusal sends the game no code.
        ActivityContainer.invokeAction(game, 80, new Bundle(), recorder());
        open(game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少参数channelUserId", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void channelLoginOfflineAnswers1AndCloses() throws Exception {
        initSdk();
        // Every request through the swapped client throws IOException before it reaches the
        // server. The finally block restores the original client so that later tests can reach the
        // server again.
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        Interceptor offline = chain -> {
            throw new IOException("offline");
        };
        try {
            OkHttpUtils.initClient(client.newBuilder().addInterceptor(offline).build());
            Bundle params = new Bundle();
            params.putString("openid", unique("open-"));
            ActivityContainer.invokeAction(game, 80, params, recorder());
            ActivityContainer screen = open(game);
            waitFor(() -> !results.isEmpty());
            // A network failure answers 1 and closes the window, unlike the server refusal above,
            // which answers nothing.
            assertEquals(1, lastCode());
            assertTrue(screen.isFinishing());
        } finally {
            OkHttpUtils.initClient(client);
        }
    }

    @Test
    public void wechatAppCodeLogsInAsWechat() throws Exception {
        initSdk();
        // The login page is opened first. The test later checks that the WeChat login also
        // finishes that page.
        ActivityContainer.invokeAction(game, 33, null, recorder());
        ActivityContainer loginScreen = open(game);
        String code = unique("wxcode-");
        // Imitates the WeChat app's return: a new container Intent with TYPE 82 and the code. That
        // window finishes at once, and the login goes on in the background until the recorder gets
        // a result.
        Intent fromWechat = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class)
                .putExtra("TYPE", 82).putExtra("code", code);
        ActivityContainer screen = open(fromWechat);
        assertTrue(screen.isFinishing());
        waitFor(() -> !results.isEmpty());

        assertEquals(0, lastCode());
        assertEquals(code, new JSONObject(server.lastBody(COMMON_URL.API_LOGIN_WECHAT)).getString("code"));
        assertEquals("1", UnionSDK.getInstance().getLoginType());
        assertTrue(UserManager.getInstance().getUserInfo().getBindWechat());
        assertTrue(loginScreen.isFinishing());
    }

    private ActivityContainer bindScreen() {
        // With the bind flag set, the login still answers 0, but the window stays open on the bind
        // home layout instead of finishing.
        server.setBindDialog(true);
        ActivityContainer screen = channelLogin(unique("open-"));
        assertEquals(0, lastCode());
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen, "yd_bind_homeLayout"));
        return screen;
    }

    @Test
    public void bindScreenBindsThePhone() throws Exception {
        ActivityContainer screen = bindScreen();
        click(screen, "yd_bind_phone");
        assertTrue(shown(screen, "yd_bind_phonelayout"));
        // Back on the phone sub-page returns to the bind home page and does not close the window.
        screen.onBackPressed();
        assertTrue("Back leads home first", shown(screen, "yd_bind_homeLayout"));
        assertFalse(screen.isFinishing());
        aSecondLater();
        click(screen, "yd_bind_phone");

        // Builds an 11-digit number: "139" plus the first eight digits of nanoTime. For example, a
        // nanoTime of 123456789012345 gives "13912345678".
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        ((EditText) view(screen, "yd_bind_phone_edit")).setText(phone);
        click(screen, "yd_bind_phone_codeview");
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) view(screen, "yd_bind_code_edit")).setText(server.lastSmsCode(phone));
        click(screen, "yd_bind_phone_submit");
        waitFor(() -> "绑定成功".equals(text(screen, "yd_bind_phone_submit")));

        // The bind request carries the token from the channel login as a Bearer header.
        assertEquals("Bearer " + UnionSDK.getInstance().getLoginToken(),
                server.lastHeaders(COMMON_URL.API_BIND_PHONE).get("Authorization").get(0));
        assertEquals(phone, new JSONObject(server.lastBody(COMMON_URL.API_BIND_PHONE)).getString("phone"));
        aSecondLater();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindScreenBindsWechatByQr() {
        ActivityContainer screen = bindScreen();
        // The request count is taken before the tap, so the wait below only passes on a new QR
        // request. The tag is set on the image view once a QR is shown.
        int qrs = server.requestCount(COMMON_URL.API_BIND_WX);
        click(screen, "yd_bind_wechat");
        assertTrue(shown(screen, "yd_bind_wxlayout"));
        waitFor(() -> server.requestCount(COMMON_URL.API_BIND_WX) > qrs && view(screen, "yd_bind_wxqr").getTag() != null);
        assertFalse(UserManager.getInstance().getUserInfo().getBindWechat());

        // The server marks the newest QR as scanned. The screen learns of it by its own checks,
        // then shows the success text, a toast and the now-bound flag.
        server.scanBindQr(server.lastBindQrCode());
        waitFor(() -> "绑定成功".equals(text(screen, "yd_bind_qrimg_msg")));
        assertTrue(UserManager.getInstance().getUserInfo().getBindWechat());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        aSecondLater();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refreshedQrStopsPollingOnceBound() throws Exception {
        ActivityContainer screen = bindScreen();
        click(screen, "yd_bind_wechat");
        waitFor(() -> view(screen, "yd_bind_wxqr").getTag() != null);
        // The first QR's tag is kept so the wait after the refresh tap can tell when a different
        // QR has replaced it.
        Object firstQr = view(screen, "yd_bind_wxqr").getTag();
        aSecondLater();
        click(screen, "yd_bind_qrimg_box"); // the player refreshes the QR code
        waitFor(() -> !firstQr.equals(view(screen, "yd_bind_wxqr").getTag()));

        server.scanBindQr(server.lastBindQrCode());
        waitFor(() -> "绑定成功".equals(text(screen, "yd_bind_qrimg_msg")));
        aSecondLater();
        settle();
        // After the bind has succeeded and the window has closed, the count of user-info requests
        // must not grow over six real seconds. A check still running for either QR would add at
        // least one request in that time.
        int checks = server.requestCount(COMMON_URL.API_USERINFO);
        Thread.sleep(6000); // longer than the 5 s between checks
        assertEquals(checks, server.requestCount(COMMON_URL.API_USERINFO));
    }
}
