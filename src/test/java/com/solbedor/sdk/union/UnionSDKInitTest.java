package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbedor.sdk.union.ui.ActivityContainer;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.utils.Cryptography;

import org.json.JSONObject;
import org.junit.Test;

/** J1: init answers 64 with channelConf and applies the server's settings; protocols come first. */
public class UnionSDKInitTest extends SdkTestCase {

    @Test
    public void initAnswers64WithChannelConfAndAppliesSettings() throws Exception {
        server.setChannelConf("{\"payWays\":\"wx\"}");
        server.setHeartbeatInterval(30);
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());

        assertEquals(64, lastCode());
        assertEquals("wx", lastData().getString("payWays"));
        assertEquals(30, Constants.SDK_Params.HEARTBEAT_INTERVAL);
        JSONObject sent = new JSONObject(server.lastBody(COMMON_URL.API_INIT_PRARM));
        assertEquals(Cryptography.md5("game-1" + game.getPackageName() + sent.getLong("time") + "YOUR_SDK_SECRET"),
                sent.getString("sign"));
        assertEquals(2, sent.getInt("platform"));
    }

    @Test
    public void protocolUrlsOpenTheConsentPageUntilAgreed() {
        server.setProtocols(server.baseUrl() + "/h5/user", "u2", "u3");
        UnionSDK.init(game, recorder());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), page.getComponent().getClassName());
        assertEquals(98, page.getIntExtra("TYPE", 0));
        assertTrue(results.isEmpty());

        game.getSharedPreferences("TalsaroConfig", 0).edit().putBoolean("yd_init_protocol_agree", true).commit();
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());
        assertEquals(64, lastCode());
    }
}
