/*
 * Tests the pay path used when channel pay is on. PayManager asks the server for a signed
 * pre-order at API_PAY_CHANNEL and passes its content to the channel implementation. The @Before
 * turns channel pay on for every test. Each test then starts the SDK, logs in and calls pay, and
 * reads the last code and data the game's callback got. Every result in these tests ends in code
 * 33; the data tells the refusals apart.
 */
package com.solbedor.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbedor.sdk.union.AccountTestCase;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Channel pay (yd.third.pay on) with the server pre-order. */
public class PayManagerChannelPayTest extends AccountTestCase {

    @Before
    public void channelPay() {
        payThroughChannel();
    }

    @Test
    public void preOrderIsSignedAndItsContentGoesToTheChannelPay() throws Exception {
        initSdk();
        JSONObject content = newAccount();
        logIn(content);
        String orderNo = unique("order");

        pay(orderNo, "600", "7");

        assertEquals(33, lastCode()); // the channel of this build has no billing: unpaid
        JSONObject sent = new JSONObject(server.lastBody(COMMON_URL.API_PAY_CHANNEL));
        // The sign is the MD5 of appkey, channel 100004, the request's own time, SDK version
        // 1.5.8, the order number, the fee and the configured secret, joined with no separator.
        // The time is read back from the body so that the test can rebuild the sign.
        assertEquals(Cryptography.md5("game-1" + "100004" + sent.getLong("time") + "1.5.8" + orderNo + "600"
                + "YOUR_SDK_SECRET"), sent.getString("sign"));
        assertEquals("7", sent.getJSONObject("orderData").getString("productId"));
        assertEquals(0, sent.getJSONObject("payChannelArgs").length());
        assertEquals("Bearer " + content.getString("auth"),
                server.lastHeaders(COMMON_URL.API_PAY_CHANNEL).get("Authorization").get(0));
        // The channel implementation logs the order it got under tag ThirdPartySDKImpl. Its last
        // message must hold the game's orderNo and a server orderId starting with SO.
        List<ShadowLog.LogItem> channel = ShadowLog.getLogsForTag("ThirdPartySDKImpl");
        String order = channel.get(channel.size() - 1).msg;
        assertTrue(order, order.contains("\"orderNo\":\"" + orderNo + "\"") && order.contains("\"orderId\":\"SO"));
    }

    @Test
    public void antiAddictionRefusalsOpenTheirPageOtherRefusalsAToast() throws Exception {
        initSdk();
        JSONObject content = newAccount();
        String token = content.getString("auth");
        logIn(content);
        // Each row pairs a certified age and a fee with the refusal code the server answers and
        // the quit_type the page opens with; for example age 5 paying 100 gets ret 1032 and
        // quit_type 6.
        int[][] cases = {{5, 100, 1032, 6}, {12, 6000, 1033, 7}, {17, 20000, 1034, 4}}; // age, fee, ret, quit_type
        for (int[] refusal : cases) {
            // Certifying again before each pay changes the age the server checks the fee against.
            certify(token, refusal[0]);
            pay(unique("order"), String.valueOf(refusal[1]), "7");
            assertEquals(33, lastCode());
            assertEquals(refusal[2], lastData().getInt("ret"));
            // These refusals open WebActivityContainer with TYPE 73 at ANTIAD_PAYMENT, with the
            // quit_type and a t parameter appended.
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(WebActivityContainer.class.getName(), page.getComponent().getClassName());
            assertEquals(73, page.getIntExtra("TYPE", 0));
            assertTrue(page.getStringExtra("DIY_URL").startsWith(COMMON_URL.ANTIAD_PAYMENT + "?quit_type=" + refusal[3] + "&t="));
        }

        pay(unique("order"), "0", "7"); // refused by the server for its amount
        assertEquals(33, lastCode());
        // A refusal without an anti-addiction code opens no page and shows only this toast.
        assertEquals("预下单失败 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badParamsOrNoLoginAnswer33WithoutPreOrder() {
        initSdk();
        UnionSDK.getInstance().setLoginToken("", null); // logged out
        int sent = server.requestCount(COMMON_URL.API_PAY_CHANNEL);

        // The checks run in order: a non-numeric productId gives code 1000 and a fee that is not a
        // whole number gives 1001. Only valid params reach the empty-token check.
        pay("o1", "600", "x7");
        assertEquals(1000, lastData().optInt("code"));
        pay("o1", "6.5", "7");
        assertEquals(1001, lastData().optInt("code"));
        pay("o1", "600", "7");
        assertEquals("用户Token为空，请重新登陆", lastData().optString("msg"));

        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertEquals(33, result[0]);
        }
        // None of the three calls sent a pre-order request.
        assertEquals(sent, server.requestCount(COMMON_URL.API_PAY_CHANNEL));
    }
}
