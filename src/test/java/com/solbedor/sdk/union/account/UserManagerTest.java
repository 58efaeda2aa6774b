package com.solbedor.sdk.union.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solbedor.sdk.union.AccountTestCase;
import com.solbedor.sdk.union.database.PersonService;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.ActivityTVLoginFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;


/** What a login stores — the user row (one per name), the latest account, the prefs. */
public class UserManagerTest extends AccountTestCase {

    @Test
    public void loginReplacesTheUserRowAndWritesThePrefs() throws Exception {
        initSdk();
        // Two devices give two players; the first device logging in again must replace its row
        // rather than add one, so the table ends with two rows.
        String device = unique("device");
        guestLogin(device);
        guestLogin(unique("device"));
        JSONObject again = guestLogin(device);
        String name = again.getJSONObject("user").getString("userName");

        List<Map<String, Object>> rows = new PersonService(game).checkUserInfo("user", "name", name);
        assertEquals(1, rows.size());
        // The row must hold the third login's id and token, which shows it was replaced.
        assertEquals(again.getString("user_id"), rows.get(0).get("id"));
        assertEquals(again.getString("auth"), rows.get(0).get("token"));
        assertEquals(2, new PersonService(game).checkUserInfo("user", null, null).size());

        Bundle latest = UserManager.getInstance().getStoredUSerInfo(game);
        assertEquals(name, latest.getString("user_name"));
        assertEquals(again.getString("user_id"), latest.getString("userId"));
        assertEquals(again.getString("auth"), latest.getString("token"));

        SharedPreferences prefs = game.getSharedPreferences("TalsaroConfig", 0);
        assertEquals(again.getString("auth"), prefs.getString("last_token", null));
        // Token type "0" is the login type that guestLogin passes to loginHandler.
        assertEquals("0", prefs.getString("last_token_type", null));
        assertEquals(again.getString("auth"), prefs.getString("token_yk", null));
        assertTrue(prefs.getBoolean("yd_auto_login", false));
        // The default here is true, so this passes only if the login wrote false.
        assertFalse(prefs.getBoolean("yd_open_pollanti", true));
    }

    /**
     * A guest login as the SDK does it (the API_LOGIN reply's content through loginHandler); the
     * same device logs the same player in again with a new token.
     */
    private JSONObject guestLogin(String deviceId) throws Exception {
        JSONObject content = guestOnServer(deviceId);
        // The container is invoked first with the recorder, the callback that waitFor then watches
        // for the login answer.
        ActivityContainer.invokeAction(game, 33, null, recorder());
        ActivityTVLoginFragment.loginHandler(content.toString(), "0", game);
        waitFor(() -> !results.isEmpty());
        results.clear();
        return content;
    }
}
