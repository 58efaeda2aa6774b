/*
 * Tests PollingTTOrder, which checks the logged-in user's stored OrderInfo rows against the
 * server's check-order API. It reports each paid order to CPSTools.payTrainEvent and deletes that
 * order's row. speedUp shortens the scheduler so the polling interval passes quickly in real time.
 * payThroughChannel and pay create local orders that the server treats as unpaid until markPaid.
 * orders reads the LitePal rows by uid to show which orders remain.
 */
package com.solbedor.sdk.union.util;

import static org.junit.Assert.assertEquals;

import com.solbedor.sdk.cps.CPSTools;
import com.solbedor.sdk.union.AccountTestCase;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.cps.CPSSDKInterface;
import com.talsaro.sdkpubliclib.cps.PayParameter;
import com.talsaro.sdkpubliclib.db.OrderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The order polling a login starts reports paid orders to CPS and drops their rows. */
public class PollingTTOrderTest extends AccountTestCase {

    @Test
    public void paidOrderIsReportedToCpsAndItsRowDeletedUnpaidStays() throws Exception {
        initSdk();
        speedUp(PollingTTOrder.getInstance());
        payThroughChannel();
        JSONObject content = newAccount();
        String userId = content.getJSONObject("user").getString("userId");
        logIn(content);
        String paid = unique("order"), unpaid = unique("order");
        pay(paid, "600", "7"); // pre-ordered on the server; the channel answers unpaid
        pay(unpaid, "300", "7");
        // Cleared so the wait below can only be satisfied by a report made after markPaid.
        CPSTools.lastMethod = null;

        server.markPaid(paid);
        waitFor(() -> "payTrainEvent".equals(CPSTools.lastMethod));
        Object[] event = CPSTools.lastArgs;
        int checks = server.requestCount(COMMON_URL.API_CHECK_ORDER);
        // Waiting two more checks gives one more polling round. The asserts then show that round
        // left the unpaid row alone and made no further CPS call.
        waitFor(() -> server.requestCount(COMMON_URL.API_CHECK_ORDER) >= checks + 2); // one more minute
        settle();

        assertEquals(paid, event[0]);
        // The total fee "600" reaches CPS as the amount 600.0, and the PayParameter carries the
        // logged-in user's id.
        assertEquals(600.0, (Double) event[1], 0);
        assertEquals(userId, ((PayParameter) event[2]).getUid());
        assertEquals("payTrainEvent", CPSTools.lastMethod);
        assertEquals("[" + unpaid + "]", orders(userId).toString());
        assertEquals("Bearer " + content.getString("auth"),
                server.lastHeaders(COMMON_URL.API_CHECK_ORDER).get("Authorization").get(0));
    }

    @Test
    public void paidOrderCheckedTwiceAtOnceIsReportedOnce() throws Exception {
        initSdk();
        payThroughChannel();
        JSONObject content = newAccount();
        String userId = content.getJSONObject("user").getString("userId"), token = content.getString("auth");
        logIn(content);
        String paid = unique("order");
        pay(paid, "600", "7");
        server.markPaid(paid);

        // The two deleteAll calls each start a check of the same paid order. Because lastMethod
        // keeps only the latest call, reports are counted from the log instead.
        PollingTTOrder.getInstance().deleteAll(userId, token); // two checks of the order overlap
        PollingTTOrder.getInstance().deleteAll(userId, token);
        settle();

        int reports = 0;
        // The CPSTools stub logs every call through SPTools.d as "CPSTools." plus the method and
        // its argument array. Each payTrainEvent for this order therefore starts with this prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CPSSDKInterface.Log_Tag)) {
            reports += item.msg.startsWith("CPSTools.payTrainEvent[" + paid) ? 1 : 0;
        }
        assertEquals(1, reports);
        assertEquals("[]", orders(userId).toString());
    }

    @Test
    public void deleteAllRemovesTheUsersRowsFromBeforeToday() {
        initSdk();
        String userId = unique("user"), other = unique("user");
        // Create times are epoch seconds, as the now/1000 below shows. 60 s before today's start
        // falls on yesterday.
        long yesterday = Long.parseLong(Time.getTodayStartTime()) - 60;
        save("old", userId, yesterday);
        save("new", userId, System.currentTimeMillis() / 1000);
        save("other", other, yesterday);

        // With an empty token, deleteAll still removes only this user's rows from before today.
        // The row created now stays, and so does the other user's old row.
        PollingTTOrder.getInstance().deleteAll(userId, "");
        settle();

        assertEquals("[new]", orders(userId).toString());
        assertEquals("[other]", orders(other).toString());
    }

    private static void save(String orderNo, String userId, long createTime) {
        OrderInfo order = new OrderInfo();
        order.setOrder_number(orderNo);
        order.setTotal_fee("100");
        order.setUid(userId);
        order.setCreate_time(createTime);
        order.save();
    }

    private static List<String> orders(String userId) {
        List<String> numbers = new ArrayList<>();
        for (OrderInfo order : LitePal.where("uid = ?", userId).find(OrderInfo.class)) {
            numbers.add(order.getOrder_number());
        }
        return numbers;
    }
}
