/*
 * Tests the real-name form opened with action 88 in its "table" and "dialog" variants, chosen by
 * the "status" extra. Before each test, LocalRealnameAuth.isAuth is cleared and the SDK's
 * real-name callback is set to the recorder. A verified submit is therefore answered there with
 * code 40, while the callback passed with action 88 must stay empty. The table tests cover a
 * submit sent with the login token, storage of the result in preferences, masking of a stored id,
 * and validation messages that block any request. The dialog variant only offers exit, which
 * finishes the game and kills the process.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.util.LocalRealnameAuth;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The real-name form (88), "table" and "dialog". */
public class RealnameFormTest extends ScreenTestCase {

    /**
     * Collects answers to the callback given with action 88; a verified submit must leave it
     * empty.
     */
    private final List<Object[]> typeCallback = new ArrayList<>();

    @Before
    public void notVerified() {
        // The static flag is reset so a verification from an earlier test cannot carry over into
        // this one.
        LocalRealnameAuth.isAuth = false;
        UnionSDK.getInstance().setRealNameCallback(recorder());
    }

    private ActivityContainer openForm(String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        ActivityContainer.invokeAction(game, 88, params, (code, data) -> typeCallback.add(new Object[]{code, data}));
        return open(game);
    }

    /** Types and submits; the server's answer waits on the main looper until the test idles it. */
    private static void fill(ActivityContainer form, String name, String idCard) {
        ((EditText) view(form, "yd_bind_readname_edit")).setText(name);
        ((EditText) view(form, "yd_bind_card_edit")).setText(idCard);
        view(form, "yd_realname_auth_submit").performClick();
    }

    @Test
    public void tableFormVerifiesAndAnswers40() throws Exception {
        initSdk();
        login();
        ActivityContainer form = openForm("table");
        assertTrue(shown(form, "yd_bind_homeLayout"));

        // A name in Chinese characters and an 18-character id pass the form's checks, so a request
        // is sent.
        fill(form, "张三", "110101199001011234");
        waitFor(() -> !results.isEmpty());

        assertEquals(40, lastCode());
        JSONObject data = lastData();
        assertEquals("1", data.getString("is_adult"));
        assertEquals("张三", data.getString("auth_realname"));
        assertEquals("110101199001011234", data.getString("auth_idcard"));
        assertEquals("Bearer " + UnionSDK.getInstance().getLoginToken(),
                server.lastHeaders(COMMON_URL.API_ANTI_CERTIFICATION).get("Authorization").get(0));
        // The result must be saved in the "TalsaroConfig" preferences: a true flag and the
        // submitted id.
        SharedPreferences sp = game.getSharedPreferences("TalsaroConfig", 0);
        assertTrue(sp.getBoolean("yd_loc_realname_auth", false));
        assertEquals("110101199001011234", sp.getString("yd_loc_realname_card", ""));
        assertTrue(LocalRealnameAuth.getInstance().getAuth());
        assertEquals("实名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertTrue("the type-88 callback is not the one answered", typeCallback.isEmpty());
    }

    @Test
    public void tableFormShowsTheStoredIdMasked() {
        initSdk();
        LocalRealnameAuth.setAuth(game, "张三", "11010119900101123X", true);
        ActivityContainer form = openForm("table");
        // The stored id is shown with its first four and last four characters kept:
        // "11010119900101123X" becomes "1101****123X".
        assertEquals("1101****123X", text(form, "yd_bind_card_edit"));
        // The first form is finished and destroyed before the second opens, so the second is read
        // from a fresh screen.
        form.finish();
        settle();
        LocalRealnameAuth.setAuth(game, "张三", "110101900101123", true);
        // A 15-character id is masked the same way: "110101900101123" becomes "1101****1123".
        assertEquals("1101****1123", text(openForm("table"), "yd_bind_card_edit"));
    }

    @Test
    public void invalidEntriesAreRefusedAndTheFormStays() throws Exception {
        initSdk();
        login();
        ActivityContainer form = openForm("table");
        int sent = server.requestCount(COMMON_URL.API_ANTI_CERTIFICATION);

        // A name in Latin letters with a space is refused with a message and nothing is sent.
        fill(form, "zhang san", "110101199001011234");
        assertEquals("真实名字有误", text(form, "yd_bind_card_message"));

        ((EditText) view(form, "yd_bind_card_edit")).setText("12345");
        assertEquals("an edit clears the message", "", text(form, "yd_bind_card_message"));
        // The second submit comes a second later, so the repeat-click guard does not swallow it.
        aSecondLater();
        fill(form, "张三", "12345");
        assertEquals("身份证有误", text(form, "yd_bind_card_message"));
        // The wall-clock sleep plus a second of main-looper time let any late request arrive; the
        // count must still equal the one taken before.
        Thread.sleep(500);
        aSecondLater();
        assertEquals("nothing invalid is sent", sent, server.requestCount(COMMON_URL.API_ANTI_CERTIFICATION));
        assertEquals("身份证有误", text(form, "yd_bind_card_message"));

        // Back on the unverified form only toasts, keeps the form open, sends no answer and leaves
        // the local auth unset.
        form.onBackPressed();
        assertEquals("请点击确认退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(results.isEmpty());
        assertFalse(LocalRealnameAuth.getInstance().getAuth());
    }

    @Test
    public void dialogVariantOnlyLetsThePlayerExit() {
        initSdk();
        ActivityContainer form = openForm("dialog");
        assertTrue(shown(form, "yd_realname_auth_authMsg"));
        assertFalse(shown(form, "yd_bind_homeLayout"));

        // A known pid is set so the test can check that exit killed exactly this process.
        ShadowProcess.setPid(4343);
        click(form, "yd_realname_auth_exit");
        assertTrue(form.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4343));
        assertTrue(results.isEmpty());
    }
}
