/*
 * Drives the login screens through their view ids and the mock server: account login,
 * registration, binding a phone after login and the three-step password reset. When the account
 * has no phone, login finishes the login screen and starts the bind-phone step (type 97) before
 * the game gets any answer. Skipping or completing that step then answers code 0. The
 * LoginTestCase helpers open screens, type, click and wait, and results holds the game's answers,
 * so each test checks both the screens and what the game received.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbedor.sdk.union.UnionSDK;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account login, registration, bind phone after login, find password. */
public class AccountLoginTest extends LoginTestCase {

    @Test
    public void accountLoginWithoutPhoneAsksToBindFirstAndSkipAnswers0() throws Exception {
        String account = newAccount();
        // Registering directly on the server gives an account with no phone, which is what makes
        // login ask for the bind step.
        String userId = registerOnServer(account, "secret1").getJSONObject("user").getString("userId");

        ActivityContainer login = openLoginScreen();
        submitAccount(login, account, "secret1");
        ActivityContainer bind = openBindPhone();
        // The game gets no answer before the bind step ends, but the account is already saved as
        // last_account in TalsaroConfig.
        assertTrue("no answer before the bind step", results.isEmpty());
        assertTrue(login.isFinishing());
        assertEquals(account, game.getSharedPreferences("TalsaroConfig", 0).getString("last_account", ""));

        click(bind, "yd_bind_phone_skip");
        assertEquals(0, lastCode());
        assertLoginData(lastData(), userId, account);
        // An account login records last_token_type 3.
        assertEquals("3", UnionSDK.getInstance().getLoginMap("last_token_type"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void registrationAnswers0AndShowsTheNewNameAndPassword() throws Exception {
        String account = newAccount();
        ActivityContainer login = openLoginScreen();
        // The account tab and then the register link turn the same screen into the registration
        // form; the checkbox is ticked before register is clicked.
        click(login, "yd_login_account_index");
        click(login, "yd_login_a_goreg");
        assertEquals("账号注册", text(login, "yd_login_accountlayout_title"));
        assertTrue(shown(login, "yd_login_account_regist"));
        type(login, "yd_login_account", account);
        type(login, "yd_login_password", "secret1");
        tick(login, "yd_login_a_checkbox");
        click(login, "yd_login_account_regist");
        // Registration also logs in, so the test waits for the bind step to start before reading
        // the message.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("注册并登录成功", text(login, "yd_login_account_msg2"));

        click(openBindPhone(), "yd_bind_phone_skip");
        assertEquals(0, lastCode());
        assertEquals(account, lastData().getString("userName"));
        // After the answer, a prompt shows the new name and password; closing it sends no second
        // answer.
        ActivityContainer prompt = open(game, ActivityContainer.class);
        assertEquals("账号：" + account, text(prompt, "yd_signup_prompt_name"));
        assertEquals("密码：secret1", text(prompt, "yd_signup_prompt_password"));
        click(prompt, "yd_signup_prompt_btn_ok");
        assertTrue(prompt.isFinishing());
        assertEquals(1, results.size());
    }

    @Test
    public void bindingAPhoneCompletesTheLoginAndTheNextLoginSkipsTheStep() throws Exception {
        String account = newAccount();
        String phone = newPhone();
        String userId = registerOnServer(account, "secret1").getJSONObject("user").getString("userId");
        submitAccount(openLoginScreen(), account, "secret1");
        ActivityContainer bind = openBindPhone();

        type(bind, "yd_bind_phone_edit", phone);
        // Asking for a code turns the code button into a countdown ending in 秒, and the code is
        // then read from the server's SMS record.
        click(bind, "yd_bind_phone_codeview");
        waitFor(() -> text(bind, "yd_bind_phone_codeview").endsWith("秒"));
        type(bind, "yd_bind_code_edit", server.lastSmsCode(phone));
        click(bind, "yd_bind_phone_submit");
        waitFor(() -> "绑定成功".equals(text(bind, "yd_bind_phone_msg1")));
        // After 绑定成功 the answer is still held back; it arrives within the 1000 ms the clock is
        // then moved on.
        assertTrue(results.isEmpty());
        idleFor(1000);
        assertEquals(0, lastCode());
        assertLoginData(lastData(), userId, account);
        assertTrue(bind.isFinishing());

        results.clear();
        // The account now has a phone, so the second login answers at once and starts no activity.
        submitAccount(openLoginScreen(), account, "secret1");
        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        assertNull("no bind step with a phone", shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void findPasswordInThreeStepsResetsIt() throws Exception {
        String phone = newPhone();
        String account = phoneUserOnServer(phone).getJSONObject("user").getString("userName");
        ActivityContainer login = openLoginScreen();
        click(login, "yd_login_account_index");
        click(login, "yd_login_a_gofind");
        ActivityContainer findPassword = open(login, ActivityContainer.class);

        type(findPassword, "yd_login_findpwd_account", account);
        click(findPassword, "yd_login_findpwd_btn1");
        waitFor(() -> shown(findPassword, "yd_login_findpwd_layout2"));
        // Step two shows the bound phone masked in a field that cannot be edited: the first three
        // digits, four stars, then the digits from index 7 on. For example 13812345678 shows as
        // 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(findPassword, "yd_login_findpwd_phone"));
        assertFalse(view(findPassword, "yd_login_findpwd_phone").isEnabled());

        click(findPassword, "yd_login_finbpwd_codeview");
        waitFor(() -> shown(findPassword, "yd_login_findpwd_layout3"));
        assertTrue(text(findPassword, "yd_login_finbpwd_codeview").endsWith("秒"));

        // Mismatched passwords are refused on the screen with a toast, and the unchanged request
        // count shows no confirm request was sent.
        int confirms = server.requestCount(COMMON_URL.API_RESETPWD_CONFIRM);
        type(findPassword, "yd_login_finbpwd_code_edit", server.lastSmsCode(phone));
        type(findPassword, "yd_login_findpwd_password1", "newpass1");
        type(findPassword, "yd_login_findpwd_password2", "newpass2");
        click(findPassword, "yd_login_findpwd_btn2");
        assertEquals("重复验证密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(confirms, server.requestCount(COMMON_URL.API_RESETPWD_CONFIRM));

        type(findPassword, "yd_login_findpwd_password2", "newpass1");
        click(findPassword, "yd_login_findpwd_btn2");
        waitFor(() -> !text(findPassword, "yd_login_findpwd_msg2").isEmpty());
        assertEquals("重置成功，请重新登录", text(findPassword, "yd_login_findpwd_msg2"));
        // The screen closes itself within the 2000 ms that follow success. The new password then
        // logs in on the server with ret 1, and the game gets no answer because no login took
        // place through the SDK.
        idleFor(2000);
        assertTrue(findPassword.isFinishing());
        assertEquals(1, accountLoginOnServer(account, "newpass1").getInt("ret"));
        assertTrue(results.isEmpty());
    }

    /** The bind-phone step (type 97) the login starts from the init activity with the login token. */
    private ActivityContainer openBindPhone() {
        // Peeking leaves the intent in the started queue rather than removing it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals(97, intent.getIntExtra("TYPE", 0));
        assertTrue(intent.getBundleExtra("ACTION_PARAMS").getString("token").startsWith("tok-"));
        return open(game, ActivityContainer.class);
    }
}
