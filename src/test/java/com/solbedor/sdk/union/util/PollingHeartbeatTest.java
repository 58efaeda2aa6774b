package com.solbedor.sdk.union.util;

import static org.junit.Assert.assertEquals;

import com.solbedor.sdk.union.AccountTestCase;
import com.solbedor.sdk.union.UnionSDK;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Test;

/** The heartbeat a login starts when the init reply sets heartbeatInterval. */
public class PollingHeartbeatTest extends AccountTestCase {

    @Test
    public void loginBeatsWithItsTokenUntilLogout() throws Exception {
        server.setHeartbeatInterval(30);
        initSdk();
        speedUp(PollingHeartbeat.getInstance());
        JSONObject content = newAccount();
        int before = beats();

        logIn(content);
        waitFor(() -> beats() >= before + 2); // 5 s after the login, then every 30 s
        assertEquals("Bearer " + content.getString("auth"),
                server.lastHeaders(COMMON_URL.API_HEARTBEAT).get("Authorization").get(0));

        UnionSDK.getInstance().setLoginToken("", null); // logout, as LogoutFragment does
        assertNoBeats();
    }

    @Test
    public void noHeartbeatWithoutIntervalOrLogin() throws Exception {
        server.setHeartbeatInterval(30);
        initSdk();
        speedUp(PollingHeartbeat.getInstance());
        UnionSDK.getInstance().setLoginToken("", null);
        PollingHeartbeat.getInstance().pollingStart();
        assertNoBeats();

        server.setHeartbeatInterval(0);
        initSdk();
        logIn(newAccount());
        assertNoBeats();
    }

    private static int beats() {
        return server.requestCount(COMMON_URL.API_HEARTBEAT);
    }

    /** No beat comes in the next 70 s of the sped-up scheduler (a beat under way may still end). */
    private static void assertNoBeats() throws InterruptedException {
        waitFor(() -> true); // runs what the login posted
        Thread.sleep(100);
        settle();
        int before = beats();
        Thread.sleep(700);
        assertEquals(before, beats());
    }
}
