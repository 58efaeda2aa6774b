/*
 * Tests PayManager.invokePay, whose last argument picks the cashier. With 0 it opens the web
 * cashier, a WebActivityContainer of type 37 that loads URL_PAY. With 1 it opens the native
 * cashier in an ActivityContainer. @Before starts the SDK and each test logs in through the web
 * page helpers; the recorder keeps the game's answers. Cancelling either cashier answers 34, a
 * failed legacy order answers 36, and bad input or a missing login answers 33 before any screen
 * opens.
 */
package com.solbedor.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.WebPageTestCase;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The web cashier (web 37) and the native cashier (37) started by PayManager.invokePay. */
public class PayManagerTest extends WebPageTestCase {

    @Before
    public void setUp() {
        initSdk();
    }

    @Test
    public void webCashierShowsThePayPageAndBackAnswers34() throws Exception {
        webLogin();
        // Drops the answers left by the login, so lastCode and the results count refer only to the
        // payment.
        results.clear();

        PayManager.getInstance().invokePay(game, order(600), recorder(), 0);
        ActivityController<WebActivityContainer> cashier = open(game, WebActivityContainer.class);
        assertEquals(37, cashier.get().getIntent().getIntExtra("TYPE", 0));
        // The page view's last loaded URL shows that the cashier loads URL_PAY itself.
        assertEquals(COMMON_URL.URL_PAY, shadowOf(pageView(cashier.get())).getLastLoadedUrl());

        // Back answers 34 with 取消支付 and finishes the activity; closeIfFinished then takes the
        // controller down.
        cashier.get().onBackPressed();
        assertEquals(34, lastCode());
        assertEquals("取消支付", lastData().getString("msg"));
        assertTrue(cashier.get().isFinishing());
        closeIfFinished(cashier);
    }

    @Test
    public void nativeCashierShowsYuanCancelsWith34AndPaysThroughTheLegacyOrder() throws Exception {
        webLogin();
        results.clear();

        ActivityContainer cashier = openNativeCashier(order(1999));
        // The fee is given in fen and shown in yuan with two decimals: 1999 shows as 19.99元.
        assertEquals("金额：19.99元", ((TextView) view(cashier, "yd_pay_fee")).getText().toString());
        view(cashier, "yd_pay_btn_cancel").performClick();
        assertEquals(34, lastCode());
        assertEquals("取消支付", lastData().getString("msg"));
        assertTrue(cashier.isFinishing());

        // The legacy order URL is blank, so the order request fails: 36 without data.
        cashier = openNativeCashier(order(600));
        // Confirming with Ali finishes the cashier at once, before the order answer comes back.
        // The test therefore waits for the second result.
        view(cashier, "yd_pay_way_ali").performClick();
        view(cashier, "yd_pay_btn_confirm").performClick();
        assertTrue(cashier.isFinishing());
        waitFor(() -> results.size() == 2);
        assertEquals(36, lastCode());
        assertNull(lastData());
        // The failure is also shown as a toast beginning with 信息:.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("信息:"));
    }

    @Test
    public void invalidParamsAndNoLoginAnswer33WithoutACashier() throws Exception {
        // productId must be numeric; gold gives code 1000.
        HashMap<String, Object> badProduct = order(600);
        badProduct.put("productId", "gold");
        PayManager.getInstance().invokePay(game, badProduct, recorder(), 0);
        assertEquals(33, lastCode());
        assertEquals(1000, lastData().getInt("code"));

        HashMap<String, Object> badFee = order(600);
        // fee must be a whole number of fen; the string 6.00 gives 1001, here on the native path
        // (last argument 1).
        badFee.put("fee", "6.00");
        PayManager.getInstance().invokePay(game, badFee, recorder(), 1);
        assertEquals(33, lastCode());
        assertEquals(1001, lastData().getInt("code"));

        // With an empty login token the answer is 33 with the token message, the same text appears
        // as a toast, and no activity starts.
        UnionSDK.getInstance().setLoginToken("", null);
        PayManager.getInstance().invokePay(game, order(600), recorder(), 0);
        assertEquals(33, lastCode());
        assertEquals("用户Token为空，请重新登陆", lastData().getString("msg"));
        assertEquals("用户Token为空，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private ActivityContainer openNativeCashier(HashMap<String, Object> order) {
        PayManager.getInstance().invokePay(game, order, recorder(), 1);
        return next(game, ActivityContainer.class);
    }

    private static android.view.View view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    /**
     * Builds a valid order: the fee is in fen, orderNo is made unique by System.nanoTime, and
     * productId is an Integer.
     */
    private static HashMap<String, Object> order(int fen) {
        HashMap<String, Object> order = new HashMap<>();
        order.put("orderNo", "ord" + System.nanoTime());
        order.put("productId", 1001);
        order.put("productName", "金币");
        order.put("fee", fen);
        return order;
    }
}
