package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbedor.sdk.union.ui.ActivityContainer;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Init answers 64 with channelConf and applies the server's settings; protocols come first. */
public class UnionSDKInitTest extends SdkTestCase {

    @Test
    public void initAnswers64WithChannelConfAndAppliesSettings() throws Exception {
        // channelConf is given as a JSON string; the data of init's answer is expected to carry
        // its payWays field.
        server.setChannelConf("{\"payWays\":\"wx\"}");
        server.setHeartbeatInterval(30);
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());

        assertEquals(64, lastCode());
        assertEquals("wx", lastData().getString("payWays"));
        // Init writes the server's interval into this static field; 30 shows that the value came
        // from the reply.
        assertEquals(30, Constants.SDK_Params.HEARTBEAT_INTERVAL);
        JSONObject sent = new JSONObject(server.lastBody(COMMON_URL.API_INIT_PRARM));
        // The sign is md5 of the app key, the package name, the time from the same body and the
        // secret, so the test rebuilds it from the recorded body rather than from its own clock.
        assertEquals(Cryptography.md5("game-1" + game.getPackageName() + sent.getLong("time") + "YOUR_SDK_SECRET"),
                sent.getString("sign"));
        assertEquals(2, sent.getInt("platform"));
    }

    @Test
    public void protocolUrlsOpenTheConsentPageUntilAgreed() {
        server.setProtocols(server.baseUrl() + "/h5/user", "u2", "u3");
        UnionSDK.init(game, recorder());
        // Waits on started activities rather than results, because no answer comes before consent.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), page.getComponent().getClassName());
        assertEquals(98, page.getIntExtra("TYPE", 0));
        assertTrue(results.isEmpty());

        // Stores consent under the preference key init reads; commit writes it at once, so the
        // second init sees it and answers 64.
        game.getSharedPreferences("TalsaroConfig", 0).edit().putBoolean("yd_init_protocol_agree", true).commit();
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());
        assertEquals(64, lastCode());
    }

    @Test
    public void initAnswers64WithoutAReplyAndOnAMalformedOne() throws Exception {
        // The SDK's shared client is saved so that the finally block can put it back; otherwise
        // later tests in the same JVM would keep running through the last interceptor.
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        try {
            // Three replies: no connection, a body without ret, and ret 1 with a non-numeric
            // heartbeatInterval. Each still yields 64, and the last still passes channelConf on.
            assertEquals(64, initWithReply(client, null));
            assertEquals(64, initWithReply(client, "{\"content\":{}}"));
            assertEquals(64, initWithReply(client,
                    "{\"ret\":1,\"content\":{\"heartbeatInterval\":\"soon\",\"channelConf\":{\"payWays\":\"wx\"}}}"));
            assertEquals("wx", lastData().getString("payWays"));
        } finally {
            OkHttpUtils.initClient(client);
        }
    }

    /** Inits while the network answers with the body (null: no connection); the code init answers. */
    private int initWithReply(OkHttpClient client, String body) {
        // newBuilder keeps the client's settings, and the added interceptor answers every request
        // without touching the network.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            if (body == null) {
                // An IOException thrown from the interceptor reaches the SDK as a failed call.
                throw new IOException("offline");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());
        // Cleared so that lastCode reads this init's answer and not an earlier one.
        results.clear();
        UnionSDK.init(game, recorder());
        waitFor(() -> !results.isEmpty());
        return lastCode();
    }
}
