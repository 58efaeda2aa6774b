/*
 * Tests the user centre opened with action 65 after a guest login made with login(). The first
 * test checks the shown nickname and id, then turns auto login off through its row. It then logs
 * out twice: without a logout-account callback nothing happens, and with one the screen answers 1
 * with empty data, clears the token and the stored last_token, and finishes. The second test sets
 * the TV flag so the bind row shows, then follows the QR bind until the server's scan shows on the
 * screen and in the user info.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The user centre (65) after a login. */
public class UserCentreScreenTest extends ScreenTestCase {

    private ActivityContainer openUserCentre() {
        // No callback is passed; the screen is taken from the intent the game started.
        ActivityContainer.invokeAction(game, 65, null, null);
        return open(game);
    }

    @Test
    public void showsTheUserTogglesAutoLoginAndLogsOut() throws Exception {
        initSdk();
        // With no logout-account callback set, the first logout click below is expected to do
        // nothing.
        UnionSDK.getInstance().setLogoutAccountCallback(null);
        JSONObject user = login().getJSONObject("user");
        ActivityContainer centre = openUserCentre();

        assertEquals(user.getString("nick"), text(centre, "yd_userinfo_nick"));
        assertEquals("ID：" + user.getString("userId"), text(centre, "yd_userinfo_userid"));
        assertFalse("WeChat binding is a TV row", shown(centre, "yd_userinfo_bind"));

        assertTrue(UnionSDK.getInstance().getAutoLogin());
        click(centre, "yd_userinfo_autologin");
        assertFalse(((CheckBox) view(centre, "yd_userinfo_autocheck")).isChecked());
        assertFalse(UnionSDK.getInstance().getAutoLogin());
        assertEquals("已取消自动登录", ShadowToast.getTextOfLatestToast());

        click(centre, "yd_userinfo_logout");
        assertTrue("no logout-account callback, no logout", UnionSDK.isLogin);
        assertFalse(centre.isFinishing());

        UnionSDK.getInstance().setLogoutAccountCallback(recorder());
        // A second later, so the guard against fast repeat clicks does not ignore the second
        // logout.
        aSecondLater();
        click(centre, "yd_userinfo_logout");
        assertEquals(1, lastCode());
        assertEquals(0, lastData().length());
        assertFalse(UnionSDK.isLogin);
        assertEquals("", UnionSDK.getInstance().getLoginToken());
        // The "?" default only comes back when the key is absent, so this passes only if logout
        // wrote last_token as an empty value.
        assertEquals("", game.getSharedPreferences("TalsaroConfig", 0).getString("last_token", "?"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void tvRowBindsWechatByQr() throws Exception {
        setMeta("YD_RUNIN_TV", "true");
        initSdk();
        login();
        ActivityContainer centre = openUserCentre();
        assertTrue(shown(centre, "yd_userinfo_bind"));
        int qrs = server.requestCount(COMMON_URL.API_BIND_WX);

        click(centre, "yd_userinfo_bind");
        assertTrue(shown(centre, "yd_userinfo_right_layout_bind"));
        // Both conditions are needed: a new bind request reached the server and the QR view has
        // its tag set, so the code being scanned is the one shown.
        waitFor(() -> server.requestCount(COMMON_URL.API_BIND_WX) > qrs
                && view(centre, "yd_userinfo_bind_qr").getTag() != null);
        server.scanBindQr(server.lastBindQrCode());
        waitFor(() -> "绑定成功".equals(text(centre, "yd_userinfo_qrimg_msg")));

        assertTrue(UserManager.getInstance().getUserInfo().getBindWechat());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The screen is expected to finish a second after the bind succeeds.
        aSecondLater();
        assertTrue(centre.isFinishing());
    }
}
