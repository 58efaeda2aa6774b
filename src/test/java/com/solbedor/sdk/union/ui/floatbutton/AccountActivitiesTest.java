/*
 * Tests the legacy bind-phone and reset-password screens after a web login in setUp. Each screen
 * is built straight from its class, shows the logged-in user name, is filled in and submitted. The
 * only expected result is the network-error toast, with the screen left open. Views are found by
 * id name through UIManager.getID.
 */
package com.solbedor.sdk.union.ui.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbedor.sdk.union.WebPageTestCase;
import com.solbedor.sdk.union.ui.res.UIManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The legacy bind-phone and change-password screens send through UserAction (blank URL). */
public class AccountActivitiesTest extends WebPageTestCase {

    private String userName;

    @Before
    public void setUp() throws Exception {
        initSdk();
        // The user name from the login response is kept so each screen's account label can be
        // compared with it.
        userName = webLogin().getJSONObject("user").getString("userName");
    }

    @Test
    public void bindTelAndUnionResetPasswordAnswer170() {
        // The screen is built without an intent; its label must still show the user from the web
        // login.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("您的账号：" + userName, text(bind, "yd_float_btn_account_bind_phone_user_name"));
        type(bind, "yd_float_btn_account_bind_phone_number", "13800138000");
        type(bind, "yd_float_btn_account_bind_phone_code", "123456");
        // The send is expected to fail with the network-error toast and leave the screen open.
        clickAndWaitForToast(bind, "yd_float_btn_account_bind_phone_send");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        assertEquals("您的账号：" + userName, text(reset, "yd_float_btn_account_reset_pass_user_name"));
        type(reset, "yd_float_btn_account_reset_pass_old_pass", "old12345");
        type(reset, "yd_float_btn_account_reset_pass_new_pass", "new12345");
        type(reset, "yd_float_btn_account_reset_pass_new_pass_two", "new12345");
        clickAndWaitForToast(reset, "yd_float_btn_account_reset_pass_send");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    private static void clickAndWaitForToast(Activity activity, String id) {
        // The toast count is taken before the click, so the wait ends only on a toast caused by
        // this click, not an older one.
        int toasts = ShadowToast.shownToastCount();
        find(activity, id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    private static View find(Activity activity, String id) {
        // Ids are looked up by name at run time, so a missing name gives a null view and fails at
        // the cast or click.
        return activity.findViewById(UIManager.getID(activity, id));
    }
}
