/*
 * Tests drive AntiAddiction against the AccountTestCase server. They cover how authQuery maps the
 * real-name reply into the login result, how once-a-minute polling opens the real-name container
 * or warns and then stops, and the surplus-time report. Each test first resets the singleton's
 * handler and runnable and the static dialog and auth flags, because that state lives in static
 * fields that outlast a test. The poll timer is stepped one minute at a time by idling
 * Robolectric's main looper. The helpers query, realNameScreen and assertStopped wrap the repeated
 * wait-and-check steps.
 */
package com.solbedor.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solbedor.sdk.union.AccountTestCase;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;

/** The real-name query at login (authQuery). Anti-addiction polling and the surplus-time check. */
public class AntiAddictionTest extends AccountTestCase {

    /**
     * Toast text the tests wait for when about ten minutes of play remain. It appears with 620 s
     * remaining in the polling test, and with 3000 s played against the 3600 s allowance in the
     * surplus-time test.
     */
    private static final String TEN_MINUTES = "您当前受防沉迷限制，还有10分钟可游戏时间";

    @Before
    public void resetAntiAddiction() {
        // Polling keeps its handler and runnable in a singleton; each test has a new game.
        AntiAddiction.getInstance().handler = null;
        AntiAddiction.getInstance().runnable = null;
        // These static flags are set by earlier tests. Clearing them starts every test with no
        // real-name or phone dialog marked as shown, anti-addiction support off and no local auth.
        ActivityContainer.isRealnameAuthShow = false;
        ActivityContainer.isbandPhoneDialogShow = false;
        UnionSDK.getInstance().isSuppAntiAddiction = false;
        LocalRealnameAuth.isAuth = false;
    }

    @Test
    public void loginWithRealNameCheckAnswersWhatTheServerKnows() throws Exception {
        // Set before initSdk so the SDK is initialised with certification on. The login below then
        // carries the real-name fields the asserts read.
        server.setRealNameCertification(true);
        initSdk();
        JSONObject content = newAccount();
        String token = content.getString("auth"), userId = content.getJSONObject("user").getString("userId");
        // Certifies the account at 30, so is_adult comes back "1". The next test certifies at 12
        // and gets "0".
        certify(token, 30);

        JSONObject login = logIn(content);

        assertEquals(userId, login.getString("userId"));
        assertEquals("1", login.getString("is_bind_ID_card"));
        assertEquals("1", login.getString("is_adult"));
        assertEquals("张三", login.getString("auth_realname"));
        assertEquals("pi-" + userId, login.getString("auth_pi"));
        assertTrue(login.getString("auth_idcard").startsWith("110101"));
        // The query must carry the account token as a Bearer Authorization header.
        assertEquals("Bearer " + token, server.lastHeaders(COMMON_URL.API_ANTI_QUERY).get("Authorization").get(0));
        SharedPreferences prefs = game.getSharedPreferences("TalsaroConfig", 0);
        // A certified player's query turns yd_open_pollanti on and clears is_guest. An unverified
        // player gets is_guest set instead, as the next test checks.
        assertTrue(prefs.getBoolean("yd_open_pollanti", false));
        assertFalse(prefs.getBoolean("is_guest", true));
        assertTrue(LocalRealnameAuth.getInstance().getAuth());
    }

    @Test
    public void queryMapsMinorsAndUnverifiedPlayers() throws Exception {
        initSdk();
        String minor = newAccount().getString("auth");
        certify(minor, 12);
        JSONObject answer = query(minor);
        assertEquals("1", answer.getString("is_bind_ID_card"));
        assertEquals("0", answer.getString("is_adult"));

        answer = query(newAccount().getString("auth"));
        assertEquals("0", answer.getString("is_bind_ID_card"));
        assertEquals("", answer.getString("auth_realname"));
        assertTrue(game.getSharedPreferences("TalsaroConfig", 0).getBoolean("is_guest", false));
    }

    @Test
    public void queryFailuresStillAnswerExceptWithoutToken() throws Exception {
        initSdk();
        assertEquals(0, query("tok-unknown").length()); // ret≠1: an empty answer

        // Swaps in a client whose interceptor throws, so the query fails before any request is
        // sent. An answer still comes back with both flags "0". The finally puts the shared client
        // back so later tests reach the server.
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            throw new IOException("no network");
        }).build());
        try {
            JSONObject answer = query("tok-any");
            assertEquals("0", answer.getString("is_bind_ID_card"));
            assertEquals("0", answer.getString("is_adult"));
        } finally {
            OkHttpUtils.initClient(client);
        }

        // With an empty token, authQuery sends no request and never calls back. The request count
        // stays the same and results stays empty even after settle.
        int sent = server.requestCount(COMMON_URL.API_ANTI_QUERY);
        results.clear();
        AntiAddiction.getInstance().authQuery("", recorder(), game);
        settle();
        assertTrue(results.isEmpty());
        assertEquals(sent, server.requestCount(COMMON_URL.API_ANTI_QUERY));
    }

    @Test
    public void pollingOpensTheFormOrTheDialogWarnsAndStops() throws Exception {
        server.setRealNameCertification(true);
        initSdk();
        JSONObject content = newAccount();
        String token = content.getString("auth"), userId = content.getJSONObject("user").getString("userId");
        logIn(content); // the query turns yd_open_pollanti on: polling starts

        // Certification is required but not yet done, so polling opens the container with status
        // "table" and stops.
        assertEquals("table", realNameScreen());
        assertStopped();

        // Needing no auth, with 620 s left, polling keeps going and toasts the warning. Setting 0
        // before the next minute makes it open the "dialog" status and stop.
        server.setNeedAuth(userId, false);
        server.setRemainingPlayTime(userId, 620);
        AntiAddiction.getInstance().polling(token, game);
        waitFor(() -> TEN_MINUTES.equals(ShadowToast.getTextOfLatestToast()));
        server.setRemainingPlayTime(userId, 0);
        idleMinute(); // polling goes on
        assertEquals("dialog", realNameScreen());
        assertStopped();

        // With -1 remaining, the request still goes out, but nothing opens and polling stops.
        server.setRemainingPlayTime(userId, -1);
        int sent = server.requestCount(COMMON_URL.API_ANTI_ADDICTION);
        AntiAddiction.getInstance().polling(token, game);
        waitFor(() -> server.requestCount(COMMON_URL.API_ANTI_ADDICTION) > sent);
        assertStopped();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void pollingStartedTwiceSendsOneRequestAMinute() throws Exception {
        initSdk();
        JSONObject content = newAccount();
        String token = content.getString("auth"), userId = content.getJSONObject("user").getString("userId");
        logIn(content);
        server.setNeedAuth(userId, false);
        server.setRemainingPlayTime(userId, 3000);
        int before = server.requestCount(COMMON_URL.API_ANTI_ADDICTION);
        // A second call while the first is scheduled must not add a second timer. After the first
        // round settles, one idle minute brings exactly one more request.
        AntiAddiction.getInstance().polling(token, game);
        AntiAddiction.getInstance().polling(token, game);
        waitFor(() -> server.requestCount(COMMON_URL.API_ANTI_ADDICTION) > before);
        settle();
        int sent = server.requestCount(COMMON_URL.API_ANTI_ADDICTION);
        idleMinute();
        settle();
        assertEquals(sent + 1, server.requestCount(COMMON_URL.API_ANTI_ADDICTION));
    }

    @Test
    public void surplusTimeWarnsMinorsOrEndsTheirPlay() throws Exception {
        initSdk();
        AntiAddiction anti = AntiAddiction.getInstance();
        anti.accessServerThirdPary(1, 3000); // the stand-in allows minors 3600 s
        waitFor(() -> TEN_MINUTES.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(server.lastBody(COMMON_URL.API_ANTI_SURPLUSTIME));
        // Type 1 is reported as a minor, and play_time goes to the server unchanged.
        assertFalse(sent.getBoolean("adult"));
        assertEquals(3000, sent.getInt("play_time"));

        // Type 2 ends play by sending the game to the container with status "dialog".
        anti.accessServerThirdPary(2, 3600);
        assertEquals("dialog", realNameScreen());

        int toasts = ShadowToast.shownToastCount();
        // Type 3 is reported as an adult and brings neither a toast nor a new screen.
        anti.accessServerThirdPary(3, 3600);
        settle();
        assertTrue(new JSONObject(server.lastBody(COMMON_URL.API_ANTI_SURPLUSTIME)).getBoolean("adult"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Clears the recorder, waits for the authQuery callback, requires result code 0 and returns
     * the callback's data.
     */
    private JSONObject query(String token) {
        results.clear();
        AntiAddiction.getInstance().authQuery(token, recorder(), game);
        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        return lastData();
    }

    /** Waits for the real-name container (88) the game is sent to; returns its status. */
    private String realNameScreen() {
        // Peek waits without consuming the launch. The get below consumes it, so the next call
        // sees the next launch.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
        assertEquals(88, intent.getIntExtra("TYPE", 0));
        return intent.getBundleExtra("ACTION_PARAMS").getString("status");
    }

    private static void idleMinute() {
        // Advances the main looper clock by 60 s, one poll interval, running any poll callbacks
        // that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** No further anti-addiction request comes in the next minutes. */
    private void assertStopped() {
        // Settles first so a request already in flight is counted before the two silent minutes.
        settle();
        int sent = server.requestCount(COMMON_URL.API_ANTI_ADDICTION);
        idleMinute();
        idleMinute();
        settle();
        assertEquals(sent, server.requestCount(COMMON_URL.API_ANTI_ADDICTION));
    }
}
