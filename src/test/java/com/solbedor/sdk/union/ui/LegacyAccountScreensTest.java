/*
 * Checks that container types 38 and 40 open the bind-phone and forgot-password screens, and how
 * the forgot-password code button behaves when its request fails. Views are looked up by id name
 * through UIManager and driven directly on the main looper.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.solbedor.sdk.union.SdkTestCase;
import com.solbedor.sdk.union.ui.res.UIManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Container types 38 and 40 open the legacy bind-phone and forgot-password screens. */
public class LegacyAccountScreensTest extends SdkTestCase {

    @Before
    public void setUp() {
        // Inits the SDK before each test.
        initSdk();
    }

    @Test
    public void types38And40OpenTheirScreensAndTheResetCodeRequestEndsInTheNetworkError() {
        ActivityContainer.invokeAction(game, 38, null, recorder());
        // next returns the container that type 38 started, so the screen can be checked before
        // type 40 is invoked.
        ActivityContainer bind = next(game, ActivityContainer.class);
        assertTrue(find(bind, "yd_bind_phone_btn_ok").isShown());

        ActivityContainer.invokeAction(game, 40, null, recorder());
        ActivityContainer forget = next(game, ActivityContainer.class);
        Button getCode = (Button) find(forget, "yd_jh_forgetpwd_btn_verify_code");
        assertTrue(getCode.isShown());

        // The legacy request URL is blank: the request fails (170) and the button is freed.
        ((EditText) find(forget, "yd_jh_forgetpwd_edit_text_tel")).setText("13800138000");
        getCode.performClick();
        // The wait ends when the button's label switches to the resend text. The toast must then
        // be the network-error message, and the button must accept taps again.
        waitFor(() -> "重新发送".contentEquals(getCode.getText()));
        assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void doneOnThePasswordFieldTwiceLeavesNoCountdownRunning() {
        ActivityContainer.invokeAction(game, 40, null, recorder());
        ActivityContainer forget = next(game, ActivityContainer.class);
        Button getCode = (Button) find(forget, "yd_jh_forgetpwd_btn_verify_code");
        ((EditText) find(forget, "yd_jh_forgetpwd_edit_text_tel")).setText("13800138000");
        EditText password = (EditText) find(forget, "yd_jh_forgetpwd_edit_text_new_password");
        // Pressing Done twice on the new-password field sends the code request twice.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitFor(() -> "重新发送".contentEquals(getCode.getText()));
        // Three more seconds on the main looper pass with the label unchanged, which shows that
        // neither request left a countdown running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("重新发送", getCode.getText().toString());
    }

    /**
     * Unlike view in LoginTestCase, this does no null check, so a wrong id name fails later with a
     * NullPointerException.
     */
    private static View find(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }
}
