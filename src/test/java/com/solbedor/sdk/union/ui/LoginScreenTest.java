/*
 * Runs the SDK login page as a player would, through the helpers in LoginTestCase. The tests cover
 * page routing and Back, the TV variant, guest login, input that is rejected before any request is
 * sent, a refused login, and the list of earlier accounts. Request counts on the shared server are
 * read before and after, to prove when nothing was sent.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Routing, Back and login history, guest login, and the mistakes the login screen checks for. */
public class LoginScreenTest extends LoginTestCase {

    @Test
    public void type33OpensThePhoneScreenOrOnTvTheTvScreenAndBackOnHomeCancels() {
        ActivityContainer login = openLoginScreen();
        // Type 33 puts ActivityLoginFragment in the main frame and shows the home layout. A second
        // 33 while it is open starts nothing.
        assertEquals(ActivityLoginFragment.class, screen(login).getClass());
        assertTrue(shown(login, "yd_linearLayout1"));
        ActivityContainer.invokeAction(game, 33, null, recorder());
        assertNull("a second login screen is dropped", shadowOf(game).getNextStartedActivity());

        click(login, "yd_login_phone");
        login.onBackPressed();
        assertTrue("Back on a sub-page goes home", shown(login, "yd_linearLayout1"));
        assertFalse(shown(login, "yd_login_phonelayout"));
        assertTrue(results.isEmpty());

        // Back on the home page cancels the login. It answers 2 with null data, shows the cancel
        // toast and closes.
        login.onBackPressed();
        assertEquals(1, results.size());
        assertEquals(2, lastCode());
        assertNull(lastData());
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // With the TV meta flag set, the same type 33 loads ActivityTVLoginFragment, which hides
        // the guest button.
        setMeta("YD_RUNIN_TV", "true");
        ActivityContainer tv = openLoginScreen();
        assertEquals(ActivityTVLoginFragment.class, screen(tv).getClass());
        assertFalse("no guest login on TV", shown(tv, "yd_login_visitor"));
    }

    @Test
    public void guestLoginFromThePhoneScreenAnswers0() throws Exception {
        ActivityContainer login = openLoginScreen();
        assertTrue("the phone screen offers guest login", shown(login, "yd_login_visitor"));
        click(login, "yd_login_visitor");
        waitFor(() -> !results.isEmpty());

        assertEquals(0, lastCode());
        String userId = lastData().getString("userId");
        // A guest's userName is "yk" followed by its userId.
        assertLoginData(lastData(), userId, "yk" + userId);
        // No Authorization header, because startLoggedOut cleared the token left over from earlier
        // tests.
        assertNull("no token yet, no Bearer", server.lastHeaders(COMMON_URL.API_LOGIN).get("Authorization"));
        // A guest login records token type "0" and also stores the new token under token_yk.
        assertEquals("0", UnionSDK.getInstance().getLoginMap("last_token_type"));
        assertEquals(UnionSDK.getInstance().getLoginToken(), UnionSDK.getInstance().getLoginMap("token_yk"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsShortPhoneAndUntickedAgreementSendNothing() {
        // Counts are read first because the server is shared. Unchanged counts at the end prove
        // that none of the taps below sent a request.
        int accountLogins = server.requestCount(COMMON_URL.API_LOGIN_ACCOUNT);
        int codes = server.requestCount(COMMON_URL.API_VERIFY_CODE);
        int phoneLogins = server.requestCount(COMMON_URL.API_LOGIN_PHONE);
        ActivityContainer login = openLoginScreen();

        click(login, "yd_login_account_index");
        type(login, "yd_login_account", "");
        click(login, "yd_login_account_submit");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, "yd_login_account", newAccount());
        click(login, "yd_login_account_submit");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, "yd_login_password", "secret1");
        click(login, "yd_login_account_submit");
        // With the fields filled but the agreement not ticked, the agreement prompt is shown
        // instead of a request.
        assertEquals(AGREE, ShadowToast.getTextOfLatestToast());
        assertEquals(accountLogins, server.requestCount(COMMON_URL.API_LOGIN_ACCOUNT));

        click(login, "yd_login_a_gophone");
        // A ten-digit phone is refused. The code button keeps its label and no countdown starts,
        // and submitting shows the same prompt as an empty phone field.
        type(login, "yd_login_phone_edit", "1380013800");
        click(login, "yd_login_phone_codeview");
        assertEquals("获取验证码", text(login, "yd_login_phone_codeview"));
        click(login, "yd_login_phone_submit");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, "yd_login_phone_edit", newPhone());
        click(login, "yd_login_phone_submit");
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(login, "yd_login_code_edit", "123456");
        click(login, "yd_login_phone_submit");
        assertEquals(AGREE, ShadowToast.getTextOfLatestToast());
        assertEquals(codes, server.requestCount(COMMON_URL.API_VERIFY_CODE));
        assertEquals(phoneLogins, server.requestCount(COMMON_URL.API_LOGIN_PHONE));
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedLoginIsShownForFiveSecondsAndTheScreenStays() {
        ActivityContainer login = openLoginScreen();
        submitAccount(login, newAccount(), "secret1");
        // A new random account is unknown to the server. The refusal appears in the message view
        // and, with a prefix, in a toast.
        waitFor(() -> !text(login, "yd_login_account_msg2").isEmpty());

        assertEquals("账号不存在", text(login, "yd_login_account_msg2"));
        assertEquals("登录失败:账号不存在", ShadowToast.getTextOfLatestToast());
        // After 5000 ms on the main looper the message view is empty again. The screen stays open,
        // and no result is sent.
        idleFor(5000);
        assertEquals("", text(login, "yd_login_account_msg2"));
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAccountPageListsTheAccountsLoggedInBeforeNewestFirst() throws Exception {
        String[] names = new String[2];
        // Logs two new phone users in one after the other, waiting each time for the window to
        // finish, and keeps their user names.
        for (int i = 0; i < 2; i++) {
            ActivityContainer login = openLoginScreen();
            click(login, "yd_login_phone");
            submitPhone(login, getSmsCode(login, newPhone()));
            waitFor(() -> login.isFinishing());
            names[i] = lastData().getString("userName");
        }
        ActivityContainer login = openLoginScreen();
        click(login, "yd_login_account_index");
        ListView list = (ListView) view(login, "yd_login_unfold_list");
        assertTrue(list.isShown());
        // Rows are newest first: the second login is row 0.
        assertEquals(names[1], rowName(list, 0));
        assertEquals(names[0], rowName(list, 1));

        // Tapping a row copies its name into the account field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(names[0], text(login, "yd_login_account"));

        // The first clear tap leaves one row, the older account, which is also what
        // getStoredUSerInfo now returns. The second tap hides the list.
        click(login, "yd_login_unfold_clear");
        assertEquals(1, list.getChildCount());
        assertEquals(names[0], rowName(list, 0));
        assertEquals(names[0], UserManager.getInstance().getStoredUSerInfo(login).getString("user_name"));
        click(login, "yd_login_unfold_clear");
        assertFalse(list.isShown());
    }

    private static String rowName(ListView list, int row) {
        // Reads the user-name view inside one row of the list, with the id resolved by name from
        // the list's context.
        return ((TextView) list.getChildAt(row).findViewById(UIManager.getID(list.getContext(), "yd_login_unfold_user_name"))).getText().toString();
    }

    private static Fragment screen(ActivityContainer container) {
        // Returns the fragment currently in the container's main frame. The routing test uses it
        // to tell the phone page from the TV page.
        return container.getFragmentManager().findFragmentById(UIManager.getID(container, "yd_container_layout_main_frame"));
    }
}
