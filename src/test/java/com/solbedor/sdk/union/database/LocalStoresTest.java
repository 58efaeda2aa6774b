/*
 * Exercises three SQLite stores through their public calls, each built on the test activity
 * `game`. The person store lists its rows newest first and can update and delete by name. The
 * token store keeps a row whose type changes when a second token is set. The order store keeps
 * orders until they are deleted one at a time or cleared.
 */
package com.solbedor.sdk.union.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solbedor.sdk.union.SdkTestCase;
import com.solbedor.sdk.union.util.Time;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The SQLite stores PersonService, TokenService and YsdkOrderService. */
public class LocalStoresTest extends SdkTestCase {

    @Test
    public void personServiceListsNewestFirstUpdatesAndDeletes() {
        PersonService people = new PersonService(game);
        // A fixed millisecond time lets the test compare the stored values exactly; bob is saved
        // 60000 ms later, so he lists first.
        long time = 1700000000123L;
        // alice is saved with a token and a null password; bob is saved with no token, which reads
        // back as an empty string.
        people.save("1", "alice", null, 0, time, "", "tok-a");
        people.save("2", "bob", "p", 0, time + 60000, "", null);

        // With a null column and value, checkUserInfo returns every row of the user table.
        List<Map<String, Object>> all = people.checkUserInfo("user", null, null);
        assertEquals("bob", all.get(0).get("name"));
        assertEquals("", all.get(0).get("token"));
        // time reads back as the decimal string of the saved millis, 1700000000123, and time_2 as
        // Time.formatTime of the same value.
        assertEquals(String.valueOf(time), all.get(1).get("time"));
        assertEquals(Time.formatTime(time), all.get(1).get("time_2"));

        // Sets column normalPass to secret on the rows whose name equals alice.
        people.update("normalPass", "secret", "name", "alice");
        assertEquals("secret", people.checkUserInfo("user", "name", "alice").get(0).get("normalPass"));
        people.delete("alice");
        assertTrue(people.checkUserInfo("user", "name", "alice").isEmpty());
        assertEquals(1, people.checkUserInfo("user", null, null).size());
    }

    @Test
    public void tokenServiceKeepsTheMillisecondTimeWhole() {
        TokenService tokens = new TokenService(game);
        // Reading the clock before and after the save proves the stored time comes back as the
        // whole millisecond Long.
        long before = System.currentTimeMillis();
        tokens.save("t", "t0", null, null);
        long after = System.currentTimeMillis();

        Map<String, Object> row = tokens.find();
        long time = (Long) row.get("time");
        assertTrue(time >= before && time <= after);
        // A save without a second token reads back as type "0" with an empty token1.
        assertEquals("0", row.get("type"));
        assertEquals("", row.get("token1"));

        // The new token comes first and the second token next; afterwards type reads "1".
        tokens.updateToken1("t2", "t1");
        row = tokens.find();
        assertEquals("t2", row.get("token"));
        assertEquals("t1", row.get("token1"));
        assertEquals("1", row.get("type"));
        tokens.delete();
        // After delete, find answers null rather than an empty map.
        assertNull(tokens.find());
    }

    @Test
    public void ysdkOrderServiceKeepsTheUnreportedOrders() {
        YsdkOrderService orders = new YsdkOrderService(game);
        orders.save("SO1", "600", "6.00");
        orders.save("SO2", "3000", "30.00");
        // Deleting SO1 leaves only SO2, with amt and money kept as the strings given.
        orders.delete("SO1");

        List<Map<String, String>> left = orders.get();
        assertEquals(1, left.size());
        assertEquals("SO2", left.get(0).get("order_sn"));
        assertEquals("3000", left.get(0).get("amt"));
        assertEquals("30.00", left.get(0).get("money"));
        orders.clear();
        assertTrue(orders.get().isEmpty());
    }
}
