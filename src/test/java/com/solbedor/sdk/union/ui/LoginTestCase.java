package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solbedor.sdk.union.SdkTestCase;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The login screens as a player uses them: the SDK inited on the game activity and logged out,
 * the windows the SDK starts opened from its intents, views found by id name, clicked and typed
 * into. Windows that finished are destroyed before the next one opens, as the system would.
 */
public abstract class LoginTestCase extends SdkTestCase {

    protected static final String AGREE = "继续游戏前，需要您阅读并同意《用户协议》及《隐私政策》";
    private static final Random RANDOM = new Random();

    private final List<ActivityController<? extends Activity>> windows = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> destroyed = new ArrayList<>();

    @Before
    public void startLoggedOut() {
        initSdk();
        // UnionSDK is a singleton: the login of an earlier test would be sent as Bearer.
        UnionSDK.getInstance().setLoginToken("", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeWindows() {
        for (ActivityController<? extends Activity> window : windows) {
            destroy(window);
        }
    }

    /** Opens the window `from` started last (checking its class), after closing finished ones. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        closeFinished();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no window started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> window = Robolectric.buildActivity(type, intent).setup();
        windows.add(window);
        return window.get();
    }

    /** Destroys the windows that finished. */
    protected void closeFinished() {
        for (ActivityController<? extends Activity> window : windows) {
            if (window.get().isFinishing()) {
                destroy(window);
            }
        }
    }

    private void destroy(ActivityController<? extends Activity> window) {
        if (!destroyed.contains(window)) {
            destroyed.add(window);
            window.pause().stop().destroy();
        }
    }

    /** The game asks for the login screen (type 33). */
    protected ActivityContainer openLoginScreen() {
        closeFinished();
        ActivityContainer.invokeAction(game, 33, null, recorder());
        return open(game, ActivityContainer.class);
    }

    protected static View view(Activity screen, String id) {
        View view = screen.findViewById(UIManager.getID(screen, id));
        assertNotNull(id, view);
        return view;
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected static boolean shown(Activity screen, String id) {
        return view(screen, id).getVisibility() == View.VISIBLE;
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    protected static void tick(Activity screen, String id) {
        ((CheckBox) view(screen, id)).setChecked(true);
    }

    /** A tap; a second passes first, since NoDoubleClickListener drops taps within a second. */
    protected static void click(Activity screen, String id) {
        idleFor(1000);
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (delayed posts, countdowns). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The account page: account, password, agreement ticked, "登录". */
    protected static void submitAccount(ActivityContainer login, String account, String password) {
        click(login, "yd_login_account_index");
        type(login, "yd_login_account", account);
        type(login, "yd_login_password", password);
        tick(login, "yd_login_a_checkbox");
        click(login, "yd_login_account_submit");
    }

    /** The phone page: types the phone, taps "获取验证码" and returns the code the server sent. */
    protected static String getSmsCode(ActivityContainer login, String phone) {
        type(login, "yd_login_phone_edit", phone);
        click(login, "yd_login_phone_codeview");
        waitFor(() -> text(login, "yd_login_phone_codeview").endsWith("秒"));
        return server.lastSmsCode(phone);
    }

    /** The phone page: code typed, agreement ticked, "登录". */
    protected static void submitPhone(ActivityContainer login, String code) {
        type(login, "yd_login_code_edit", code);
        tick(login, "yd_login_p_checkbox");
        click(login, "yd_login_phone_submit");
    }

    /** The data of a login without real-name check: the user, an authorize code, the rest "0"/"". */
    protected static void assertLoginData(JSONObject data, String userId, String userName) throws Exception {
        assertEquals(userId, data.getString("userId"));
        assertEquals(userName, data.getString("userName"));
        assertTrue(data.getString("authorizeCode").startsWith("ac-"));
        assertEquals("0", data.getString("is_bind_ID_card"));
        assertEquals("0", data.getString("is_adult"));
        assertEquals("", data.getString("auth_realname"));
        assertEquals("", data.getString("auth_idcard"));
        assertEquals("", data.getString("auth_pi"));
    }

    protected static String newPhone() {
        return "13" + (100000000 + RANDOM.nextInt(900000000));
    }

    protected static String newAccount() {
        return String.format("t%09d", RANDOM.nextInt(1000000000));
    }

    // ---- another device, straight to the server (setup only) ----

    /** Registers an account; returns the reply content. */
    protected static JSONObject registerOnServer(String account, String password) throws Exception {
        return post(COMMON_URL.API_REGIST_ACCOUNT, accountBody(account, password));
    }

    /** Logs a phone in with its SMS code (a new user with that phone); returns the reply content. */
    protected static JSONObject phoneUserOnServer(String phone) throws Exception {
        long time = System.currentTimeMillis();
        post(COMMON_URL.API_VERIFY_CODE, new JSONObject().put("phone", phone).put("time", time)
                .put("sign", Cryptography.md5(phone + time + "YOUR_SDK_SECRET")));
        String code = server.lastSmsCode(phone);
        JSONObject body = new JSONObject().put("phone", phone).put("captcha", code).put("deviceId", "other")
                .put("appId", "game-1").put("channelId", "100004").put("time", time)
                .put("sign", Cryptography.md5(phone + code + "other" + "game-1" + "100004" + time + "YOUR_SDK_SECRET"));
        return post(COMMON_URL.API_LOGIN_PHONE, body);
    }

    /** Account login; returns the whole reply. */
    protected static JSONObject accountLoginOnServer(String account, String password) throws Exception {
        return postToServer(COMMON_URL.API_LOGIN_ACCOUNT, accountBody(account, password), null);
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        JSONObject reply = postToServer(url, body, null);
        assertEquals(reply.toString(), 1, reply.getInt("ret"));
        return reply.optJSONObject("content");
    }
}
