/*
 * Drives the login screen against the test server through three paths: phone number plus SMS code,
 * a QR code that the server marks as scanned, and the auto-login screen opened with action 81.
 * Each test clicks views by id name and waits until a recorded answer arrives. It then checks the
 * answer code, the user data, the body or headers the server received, and the stored
 * last_token_type. loginByPhone and openAutoLogin set up the auto-login tests: a phone login
 * stores a token, the recorded results are cleared, and only then is the auto-login screen opened.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solbedor.sdk.union.UnionSDK;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Phone + SMS login, WeChat QR login, auto login. */
public class PhoneLoginTest extends LoginTestCase {

    @Test
    public void smsCodeStartsACountdownAndLogsThePhoneIn() throws Exception {
        String phone = newPhone();
        ActivityContainer login = openLoginScreen();
        click(login, "yd_login_phone");
        String code = getSmsCode(login, phone);
        // The label may read 60 or 59 seconds, depending on whether one countdown tick has passed
        // before the check.
        assertTrue(text(login, "yd_login_phone_codeview").matches("(60|59)秒"));
        // The request count is taken before the second click so the later assert proves that the
        // click during the countdown only toasts and sends no new verification request.
        int codes = server.requestCount(COMMON_URL.API_VERIFY_CODE);
        click(login, "yd_login_phone_codeview");
        assertEquals("请勿频繁获取验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(codes, server.requestCount(COMMON_URL.API_VERIFY_CODE));

        submitPhone(login, code);
        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        String userId = lastData().getString("userId");
        // The expected name is the user id with an "sj" prefix on this phone path; the QR path
        // below expects "wx".
        assertLoginData(lastData(), userId, "sj" + userId);
        assertEquals(phone, new JSONObject(server.lastBody(COMMON_URL.API_LOGIN_PHONE)).getString("phone"));
        // The phone login stores token type "2"; the QR login in the next test stores "1".
        assertEquals("2", UnionSDK.getInstance().getLoginMap("last_token_type"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void scannedQrLogsInThroughThePoll() throws Exception {
        // The code in place before the screen opens is kept, so the wait passes only once this
        // screen has fetched a new code, not one left by an earlier test.
        String before = server.lastLoginQrCode();
        ActivityContainer login = openLoginScreen();
        waitFor(() -> server.lastLoginQrCode() != null && !server.lastLoginQrCode().equals(before));
        // After the server marks the code scanned, no click follows; the screen must finish the
        // login on its own.
        server.scanLoginQr(server.lastLoginQrCode());

        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        String userId = lastData().getString("userId");
        assertLoginData(lastData(), userId, "wx" + userId);
        assertEquals("1", UnionSDK.getInstance().getLoginMap("last_token_type"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginWithTheStoredTokenAnswers0AndSwitchAccountAnswers2() throws Exception {
        String userId = loginByPhone();
        // The stored phone token is read so the test can check that the auto login sends it as a
        // Bearer header.
        String token = UnionSDK.getInstance().getLoginMap("token_ph");
        // Cleared so the phone login's own answer is not read as the auto login's.
        results.clear();

        ActivityContainer auto = openAutoLogin();
        assertEquals("自动登录中", text(auto, "yd_auto_login_text"));
        // The screen first shows its waiting text; the main clock is moved 3000 ms before a login
        // answer is expected.
        idleFor(3000);
        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        assertEquals(userId, lastData().getString("userId"));
        assertEquals("Bearer " + token, server.lastHeaders(COMMON_URL.API_LOGIN).get("Authorization").get(0));
        assertTrue(auto.isFinishing());

        results.clear();
        // The login count before the switch is compared after another 3000 ms, and the results
        // must still hold one entry, so the switch answers 2 with no data and no auto login
        // follows.
        int logins = server.requestCount(COMMON_URL.API_LOGIN);
        click(openAutoLogin(), "yd_auto_login_btn_as");
        assertEquals(2, lastCode());
        assertNull(lastData());
        idleFor(3000);
        assertEquals(logins, server.requestCount(COMMON_URL.API_LOGIN));
        assertEquals(1, results.size());
    }

    @Test
    public void backOnTheLoginScreenAfterAnAutoLoginAnswers2Once() throws Exception {
        loginByPhone();
        openAutoLogin();
        idleFor(3000);
        // Two answers are expected: the phone login and then the auto login.
        waitFor(() -> results.size() == 2);
        results.clear();

        openLoginScreen().onBackPressed();
        // Back on a newly opened login screen must answer 2 exactly once.
        assertEquals(1, results.size());
        assertEquals(2, lastCode());
    }

    @Test
    public void autoLoginSwitchedAtOnceSendsNoLogin() throws Exception {
        loginByPhone();
        results.clear();
        int logins = loginsSent();

        // With this static flag already set, opening the screen answers 2 and finishes it without
        // a click.
        AutoLoginFragment.isClickbtn = true;
        ActivityContainer switched = openAutoLogin();
        assertEquals(2, lastCode());
        assertTrue(switched.isFinishing());
        idleFor(3000);
        // The count is unchanged after 3000 ms, so the screen sent no login after switching.
        assertEquals(logins, loginsSent());
    }

    /** The API_LOGIN requests the server got, once the calls the SDK sent have ended. */
    private static int loginsSent() {
        // Waiting until the OkHttp dispatcher has no running calls means a login already sent but
        // not yet answered is still counted.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        return server.requestCount(COMMON_URL.API_LOGIN);
    }

    /** Logs a new phone in on the login screen; returns the user id. */
    private String loginByPhone() throws Exception {
        ActivityContainer login = openLoginScreen();
        click(login, "yd_login_phone");
        // A new phone each call gives a fresh account, so tests do not share users.
        submitPhone(login, getSmsCode(login, newPhone()));
        waitFor(() -> !results.isEmpty());
        return lastData().getString("userId");
    }

    private ActivityContainer openAutoLogin() {
        closeFinished();
        ActivityContainer.invokeAction(game, 81, null, recorder());
        return open(game, ActivityContainer.class);
    }
}
