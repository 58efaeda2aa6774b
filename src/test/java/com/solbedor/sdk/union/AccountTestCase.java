package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solbedor.sdk.union.pay.PayManager;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.ActivityTVLoginFragment;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;

/**
 * SdkTestCase with a player: accounts made on the stand-in and logged in through the SDK's login
 * completion (ActivityTVLoginFragment.loginHandler) with the server's own login reply, as the login
 * screen does. Also runs the order and heartbeat schedulers faster, and the channel pay route.
 */
public abstract class AccountTestCase extends SdkTestCase {

    private static final AtomicInteger serial = new AtomicInteger();
    /** Scheduled time runs this many times faster under speedUp: 60 s pass in 0.6 s. */
    private static final long SPEED = 100;

    private final Map<Object, ScheduledExecutorService> schedulers = new HashMap<>();
    private String thirdPay;
    private boolean thirdPaySet;

    /** A name no other test of the JVM uses (the server is shared). */
    protected static String unique(String prefix) {
        return "tA_" + prefix + serial.incrementAndGet();
    }

    /** Registers a new account on the stand-in and returns the content of its account-login reply. */
    protected static JSONObject newAccount() throws Exception {
        String account = unique("acct"), password = "pass123";
        assertEquals(1, postToServer(COMMON_URL.API_REGIST_ACCOUNT, accountBody(account, password), null).getInt("ret"));
        return postToServer(COMMON_URL.API_LOGIN_ACCOUNT, accountBody(account, password), null).getJSONObject("content");
    }

    /** Certifies the player's real name on the stand-in with the id card of someone that old. */
    protected static void certify(String token, int age) throws Exception {
        String birth = LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE);
        JSONObject body = new JSONObject().put("realName", "张三").put("idCard", "110101" + birth + "1234");
        assertEquals(1, postToServer(COMMON_URL.API_ANTI_CERTIFICATION, body, token).getJSONObject("content").getInt("authStatus"));
    }

    /**
     * The game opens the login (type 33, which keeps its callback) and the login reply reaches
     * loginHandler as from the account login; returns what the game's login callback got.
     */
    protected JSONObject logIn(JSONObject content) {
        ActivityContainer.invokeAction(game, 33, null, recorder());
        shadowOf(game).getNextStartedActivity(); // the screen itself is not used
        int before = results.size();
        ActivityTVLoginFragment.loginHandler(content.toString(), "3", game);
        waitFor(() -> results.size() > before);
        assertEquals(0, lastCode());
        return lastData();
    }

    /** The game pays through PayManager (web cashier flag 0) and waits for the pay callback. */
    protected void pay(String orderNo, String fee, String productId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        params.put("fee", fee);
        params.put("orderNo", orderNo);
        int before = results.size();
        PayManager.getInstance().invokePay(game, params, recorder(), 0);
        waitFor(() -> results.size() > before);
    }

    /** Turns the channel pay route on (system property yd.third.pay) until the test ends. */
    protected void payThroughChannel() {
        if (!thirdPaySet) {
            thirdPay = System.getProperty("yd.third.pay");
            thirdPaySet = true;
        }
        System.setProperty("yd.third.pay", "true");
    }

    /**
     * Gives the owner (PollingTTOrder, PollingHeartbeat) a scheduler of its own kind whose clock
     * runs SPEED times faster, for this test: the code's delays and intervals stay as written.
     */
    protected void speedUp(Object owner) throws Exception {
        Field field = owner.getClass().getDeclaredField("singleThreadScheduledPool");
        field.setAccessible(true);
        schedulers.put(owner, (ScheduledExecutorService) field.get(owner));
        field.set(owner, new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
                return super.scheduleAtFixedRate(task, unit.toMillis(delay) / SPEED, unit.toMillis(period) / SPEED,
                        TimeUnit.MILLISECONDS);
            }
        });
    }

    /** Waits until no request of the SDK is on its way, and their answers are handled. */
    protected static void settle() {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
    }

    @After
    public void restore() throws Exception {
        for (Map.Entry<Object, ScheduledExecutorService> entry : schedulers.entrySet()) {
            Field field = entry.getKey().getClass().getDeclaredField("singleThreadScheduledPool");
            field.setAccessible(true);
            ((ScheduledExecutorService) field.get(entry.getKey())).shutdownNow();
            field.set(entry.getKey(), entry.getValue());
        }
        if (thirdPaySet) {
            if (thirdPay == null) {
                System.clearProperty("yd.third.pay");
            } else {
                System.setProperty("yd.third.pay", thirdPay);
            }
        }
    }
}
