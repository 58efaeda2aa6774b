/*
 * Tests the float widget shown on the game after a phone login. The widget drags when a touch
 * moves, and a tap opens its menu popup, whose buttons open the user centre or web pages. setUp
 * closes any widget left from an earlier test and sets the TV flag before initSdk. The menu first
 * holds the server's menu_list and later what updateFunctions hands it. In this test, a type 0
 * button opens ActivityContainer with TYPE 65, and types 1 and 2 open WebActivityContainer with
 * TYPE 70 and 69 and their URL in DIY_URL. Closing the widget detaches it, hides the popup and
 * clears the static instance. The shake listener is registered only while the widget shows and is
 * not paused.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.solbedor.sdk.union.SdkTestCase;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** The float widget a login shows on the game, its menu (menu_list) and the pages it opens. */
public class FloatWidgetTest extends SdkTestCase {

    @Before
    public void setUp() {
        // The widget instance is static, so one left from an earlier test is closed before this
        // test's setup.
        UnionSDK.getInstance().onCloseFloatWidget();
        setMeta("YD_RUNIN_TV", "true");
        initSdk();
    }

    @Test
    public void widgetAfterLoginOpensTheMenuAndItsPagesUntilClosed() throws Exception {
        String userId = phoneLogin();
        // The widget appears only after the login answer, so the test waits for the instance.
        waitFor(() -> FloatWindowSmallView.getInstance() != null);
        FloatWindowSmallView widget = FloatWindowSmallView.getInstance();
        assertSame(game, widget.getContext());
        assertTrue(widget.isAttachedToWindow());

        // A move of 20 px or more drags the widget; then a tap where it now is opens the menu.
        game.setContentView(new FrameLayout(game));
        // Dragging from (10, 10) to (110, 210) must move the widget's window x by 110 - 10 = 100.
        touch(widget, 10, 10, 110, 210);
        assertEquals(100, ((WindowManager.LayoutParams) widget.getLayoutParams()).x);
        // Down and up at the same point with no move counts as a tap and opens the popup.
        touch(widget, 110, 210, 110, 210);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        FloatButtonView menu = (FloatButtonView) panel.getContentView();

        // The server's menu_list holds one button, type 0: the user centre.
        List<View> buttons = buttons(menu);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        // Peek, not take, so that next() can still open this intent as the user centre.
        Intent centre = shadowOf(game).peekNextStartedActivity();
        assertEquals(65, centre.getIntExtra("TYPE", 0));
        ActivityContainer userCentre = next(game, ActivityContainer.class);
        assertEquals("ID：" + userId, ((TextView) userCentre.findViewById(UIManager.getID(userCentre, "yd_userinfo_userid"))).getText().toString());

        // A later menu_list (as the login hands it on) with a type 1 and a type 2 page.
        String page1 = server.baseUrl() + "/h5/user?p=1", page2 = server.baseUrl() + "/h5/user?p=2";
        // The menu is replaced with two buttons parsed from JSON: type 1 for page1 and type 2 for
        // page2.
        FloatWindowSmallView.updateFunctions(GsonUtil.gson().<List<FloatButtonView.BtnData>>fromJson(
                "[{\"type\":1,\"url\":\"" + page1 + "\",\"name\":\"客服\"},{\"type\":2,\"url\":\"" + page2 + "\",\"name\":\"活动\"}]",
                new TypeToken<List<FloatButtonView.BtnData>>() {
                }.getType()));
        buttons = buttons(menu);
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        assertWebPage(70, page1);
        // The action button's red dot goes at once: the click redraws the button.
        shadowOf(buttons.get(1)).clearWasInvalidated();
        buttons.get(1).performClick();
        assertTrue(shadowOf(buttons.get(1)).wasInvalidated());
        assertWebPage(69, page2);
        // Clicking the action button records the flag in preferences named with the user id, so
        // each user keeps their own.
        assertTrue(game.getSharedPreferences("FLOAT_BUTTON_SP_NAME" + userId, 0).getBoolean("SPKey_action_Click", false));

        UnionSDK.getInstance().onCloseFloatWidget();
        // One wait pass lets the close finish before the test checks that the instance, window and
        // popup are gone.
        waitFor(() -> true);
        assertNull(FloatWindowSmallView.getInstance());
        assertFalse(widget.isAttachedToWindow());
        assertFalse(panel.isShowing());
    }

    @Test
    public void tapAfterADragOpensTheMenuWhereverItLands() {
        UnionSDK.getInstance().onShowFloatWidget(game);
        FloatWindowSmallView widget = FloatWindowSmallView.getInstance();
        game.setContentView(new FrameLayout(game));
        touch(widget, 10, 10, 110, 210);
        // A tap 30 px from where the drag ended, with no move of its own.
        touch(widget, 140, 240, 140, 240);
        // The tap is 30 px from where the drag ended, yet the menu opens, because a touch with no
        // move event is a tap.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void flipListenerIsOffWhilePausedAndAfterClose() {
        UnionSDK.getInstance().onShowFloatWidget(game);
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        // The listener is registered on show, removed on pause, registered again on resume and
        // removed on close.
        assertTrue(sensors.hasListener(ShakeListener.instance));
        FloatWindowSmallView.onPause();
        assertFalse(sensors.hasListener(ShakeListener.instance));
        FloatWindowSmallView.onResume();
        assertTrue(sensors.hasListener(ShakeListener.instance));
        UnionSDK.getInstance().onCloseFloatWidget();
        assertFalse(sensors.hasListener(ShakeListener.instance));
    }

    /** Logs in by phone on the TV login screen; returns the user id. */
    private String phoneLogin() {
        ActivityContainer.invokeAction(game, 33, null, recorder());
        ActivityContainer login = next(game, ActivityContainer.class);
        // The phone is "139" plus the last eight digits of nanoTime, zero-padded: a time ending in
        // 00012345 gives "13900012345".
        final String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        find(login, "yd_login_phone").performClick();
        ((EditText) find(login, "yd_login_phone_edit")).setText(phone);
        find(login, "yd_login_phone_codeview").performClick();
        // The code is read from what the server recorded for this phone, not from the screen.
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) find(login, "yd_login_code_edit")).setText(server.lastSmsCode(phone));
        ((CheckBox) find(login, "yd_login_p_checkbox")).setChecked(true);
        find(login, "yd_login_phone_submit").performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(0, lastCode());
        // getString throws a checked JSONException; it is wrapped so phoneLogin needs no throws
        // clause.
        try {
            return lastData().getString("userId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void assertWebPage(int type, String url) {
        // The intent is taken, so the next call checks the page opened after this one.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivityContainer.class.getName(), page.getComponent().getClassName());
        assertEquals(type, page.getIntExtra("TYPE", 0));
        assertEquals(url, page.getStringExtra("DIY_URL"));
    }

    /** A touch from (x0, y0) to (x1, y1), moving there if they differ. */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        // Down at now, an optional move at now + 20 ms and up at now + 50 ms form one gesture with
        // a single down time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        // One wait pass lets a popup shown on the main looper appear before the caller checks it.
        waitFor(() -> true);
    }

    /** The menu's buttons, once the grid has laid them out. */
    private static List<View> buttons(FloatButtonView menu) {
        waitFor(() -> true);
        // Width exactly 1000 and height at most 1000, then a layout, so the grid creates a child
        // for each button before they are read.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        List<View> buttons = new ArrayList<>();
        // Each grid child holds its button under the id "floatImageView"; a child without it adds
        // null.
        int id = UIManager.getID(menu.getContext(), "floatImageView");
        for (int i = 0; i < menu.getChildCount(); i++) {
            buttons.add(menu.getChildAt(i).findViewById(id));
        }
        return buttons;
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }
}
