/*
 * Checks the login maintenance notice. Once a login reply carries loginSwitch, the notice window
 * opens in place of a finished login. The reply can come from a phone login against the server or
 * from invoking LoginMaintainActivity directly. Back is ignored, and only the notice button closes
 * the window.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * A login reply with loginSwitch shows the maintenance notice instead of completing the login.
 */
public class LoginMaintainActivityTest extends LoginTestCase {

    @After
    public void noNotice() {
        // Clears the notice on the shared server so later tests get normal login replies.
        server.setLoginNotice(null, null);
    }

    @Test
    public void loginSwitchShowsTheNoticeAndHoldsTheLogin() throws Exception {
        server.setLoginNotice("维护公告", "服务器维护中，请稍后登录");
        ActivityContainer login = openLoginScreen();
        click(login, "yd_login_phone");
        String phone = newPhone();
        submitPhone(login, getSmsCode(login, phone));
        // Waits until the login window starts the notice window, then opens that window with a
        // check on its class.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        LoginMaintainActivity notice = open(game, LoginMaintainActivity.class);
        assertEquals("维护公告", text(notice, "yd_login_maintain_t1"));
        assertEquals("服务器维护中，请稍后登录", text(notice, "login_maintain_contentstr"));
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        click(notice, "yd_login_maintain_b1");
        assertTrue(notice.isFinishing());
        assertTrue("the login never completes", results.isEmpty());
    }

    @Test
    public void unforcedNoticeAnswers0ByTheButton() throws Exception {
        JSONObject notice = new JSONObject().put("loginSwitch", 1).put("notice", "稍后登录");
        // Called with false, the case this test names unforced. The reply has ret 1 and a content
        // object holding loginSwitch and notice.
        LoginMaintainActivity.invokeAction(game, false, new JSONObject().put("ret", 1).put("content", notice), recorder());
        LoginMaintainActivity screen = open(game, LoginMaintainActivity.class);
        click(screen, "yd_login_maintain_b1");
        assertTrue(screen.isFinishing());
        assertEquals(1, results.size());
        // The button sends exactly one result, with code 0, unlike the phone-login case above,
        // which sends none.
        assertEquals(0, lastCode());
    }
}
