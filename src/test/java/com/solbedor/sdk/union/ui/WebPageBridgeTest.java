/*
 * Tests how pages in WebActivityContainer reach the SDK through the JS bridge and how their links
 * are handled. The cashier test opens a page from PayManager.invokePay and reads the order back
 * through getPayParams. It then pays, and answer 36 goes both to the game's callback and to the
 * page's response for the same callback id. The anti-addiction test checks that Back closes a page
 * opened over that page, while the anti-addiction page itself refuses Back with a toast. The link
 * test sets three pay schemes in the metadata and checks which URLs launch an app, which stay in
 * the WebView and which only toast when no app is installed.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solbedor.sdk.union.WebPageTestCase;
import com.solbedor.sdk.union.pay.PayManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

/** Pages of WebActivityContainer reach the SDK's handlers through the bridge; app links. */
public class WebPageBridgeTest extends WebPageTestCase {

    @Before
    public void setUp() {
        initSdk();
    }

    @Test
    public void cashierPageGetsThePayParamsAndPaysThroughTheBridge() throws Exception {
        webLogin();
        results.clear();
        HashMap<String, Object> order = new HashMap<>();
        // The numbers go in as integers but come back as strings: 1001 becomes "1001" and 600
        // becomes "600".
        order.put("productId", 1001);
        order.put("fee", 600);
        order.put("orderNo", "web" + System.nanoTime());
        PayManager.getInstance().invokePay(game, order, recorder(), 0);
        ActivityController<WebActivityContainer> cashier = open(game, WebActivityContainer.class);
        WebView view = pageView(cashier.get());
        pageLoaded(view);
        // What the SDK sent before the page had loaded the bridge script arrives after it.
        assertEquals("onResume", lastMessageToPage(view).getString("handlerName"));

        // The page supplies "cb_1_1" as its callback id; the SDK's reply must echo it as
        // responseId.
        pageCalls(view, "getPayParams", null, "cb_1_1");
        JSONObject answer = lastMessageToPage(view);
        assertEquals("cb_1_1", answer.getString("responseId"));
        // The expected reply lists the fields in the order fee, orderNo, productId, with every
        // value quoted.
        assertEquals("{\"fee\":\"600\",\"orderNo\":\"" + order.get("orderNo") + "\",\"productId\":\"1001\"}",
                answer.getString("responseData"));

        // The legacy order request has a blank URL: the game and then the page get 36.
        pageCalls(view, "pay", Collections.singletonMap("payType", 1), "cb_2_1");
        waitFor(() -> !results.isEmpty());
        assertEquals(36, lastCode());
        // The page gets the same code as the game, as the string "36", under the pay call's own
        // id.
        answer = lastMessageToPage(view);
        assertEquals("cb_2_1", answer.getString("responseId"));
        assertEquals("36", answer.getString("responseData"));
        assertTrue(cashier.get().isFinishing());
        closeIfFinished(cashier);
    }

    @Test
    public void backClosesAPageOpenedOverTheAntiAddictionPage() {
        // The anti-addiction page opens first; action 0 then opens a second page on top of it.
        WebActivityContainer.showTrigAntiIndulgence(game, server.baseUrl() + "/h5/bulletin", recorder());
        ActivityController<WebActivityContainer> anti = open(game, WebActivityContainer.class);
        WebActivityContainer.invokeAction(game, 0, server.baseUrl() + "/h5/bulletin");
        ActivityController<WebActivityContainer> page = open(game, WebActivityContainer.class);
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        closeIfFinished(page);
        anti.get().onBackPressed();
        // Back on the anti-addiction page only toasts and does not finish it.
        assertEquals("请选择其他操作", ShadowToast.getTextOfLatestToast());
        assertFalse(anti.get().isFinishing());
        // This page never finishes, so the test destroys it itself.
        anti.pause().stop().destroy();
    }

    @Test
    public void payAppLinksLaunchOrFollowTheNoAppRulesAndWebLinksStayInTheView() throws Exception {
        // Each metadata key gives one pay scheme: paya, payb and payc.
        setMeta("wpK", "paya://");
        setMeta("qaqaq", "payb://");
        setMeta("aliPStr", "payc://");
        WebActivityContainer.invokeAction(game, 0, server.baseUrl() + "/h5/bulletin");
        ActivityController<WebActivityContainer> page = open(game, WebActivityContainer.class);
        WebView view = pageView(page.get());
        pageLoaded(view);

        // A link to the server's own pages is left to the WebView: the override returns false and
        // nothing is started.
        assertFalse(pageNavigates(view, server.baseUrl() + "/h5/user"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // A paya link is taken over: it starts ACTION_VIEW with the exact URL and tells the page
        // closeOrderFrame with data "1".
        assertTrue(pageNavigates(view, "paya://pay?prepayid=p1&sign=s"));
        Intent launched = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("paya://pay?prepayid=p1&sign=s", launched.getDataString());
        JSONObject toPage = lastMessageToPage(view);
        assertEquals("closeOrderFrame", toPage.getString("handlerName"));
        assertEquals("1", toPage.getString("data"));
        // A WebView before Android 7 asks with the URL alone; a pay link without a query opens too.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "paya://pay"));
        assertEquals("paya://pay", shadowOf(game).getNextStartedActivity().getDataString());

        // No app takes the links from here on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no app, payb returns false with its toast; payc returns true without any new toast;
        // an unknown scheme returns false with the generic toast.
        assertFalse(pageNavigates(view, "payb://open?x=1"));
        assertEquals("未安装QQ，请检查", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        assertTrue(pageNavigates(view, "payc://open?x=1"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(pageNavigates(view, "other://open?x=1"));
        assertEquals("无法打开超链接，请检查是否安装对应app", ShadowToast.getTextOfLatestToast());

        // A paya link reaching onLoadResource with no app installed toasts and finishes the page.
        shadowOf(view).getWebViewClient().onLoadResource(view, "paya://pay?prepayid=p2");
        assertEquals("未安装微信，请检查", ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());
        closeIfFinished(page);
    }
}
