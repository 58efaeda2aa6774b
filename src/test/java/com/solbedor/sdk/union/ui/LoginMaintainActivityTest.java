package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J6: every native login hands the server's reply to LoginMaintainActivity.invokeAction before it
 * completes. The stand-in server never sends loginSwitch, so the replies are given here.
 */
public class LoginMaintainActivityTest extends LoginTestCase {

    @Test
    public void loginSwitchShowsTheNoticeAndHoldsTheLogin() throws Exception {
        JSONObject content = new JSONObject().put("user", new JSONObject().put("userId", "1"));
        LoginMaintainActivity.invokeAction(game, true, new JSONObject().put("ret", 1).put("content", content), recorder());
        assertEquals(0, lastCode());
        assertNull(lastData());
        assertNull(shadowOf(game).getNextStartedActivity());
        results.clear();

        content.put("loginSwitch", 0).put("title", "维护公告").put("notice", "服务器维护中，请稍后登录");
        LoginMaintainActivity.invokeAction(game, true, new JSONObject().put("ret", 1).put("content", content), recorder());
        LoginMaintainActivity notice = open(game, LoginMaintainActivity.class);
        assertEquals("维护公告", text(notice, "yd_login_maintain_t1"));
        assertEquals("服务器维护中，请稍后登录", text(notice, "login_maintain_contentstr"));

        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        click(notice, "yd_login_maintain_b1");
        assertTrue(notice.isFinishing());
        assertTrue("the login never completes", results.isEmpty());
    }
}
