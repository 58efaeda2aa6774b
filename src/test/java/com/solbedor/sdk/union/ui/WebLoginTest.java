/*
 * Tests the web login page opened with web action 33. openLoginPage checks that the WebView loaded
 * URL_LOGIN and marks the page loaded; the test then sends bridge messages as the page would. A
 * "login" message with an auth token makes the SDK query anti-addiction with that token, store it
 * as the login token and answer 0 with user and real-name fields. A message with a blank auth is
 * ignored. While the page shows, a new login request starts nothing, and Back answers 2 with no
 * data.
 */
package com.solbedor.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.WebPageTestCase;
import com.solbedor.sdk.union.account.UserManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The web login page (web type 33) logs in through the JS bridge; Back cancels with 2. */
public class WebLoginTest extends WebPageTestCase {

    @Before
    public void setUp() {
        initSdk();
    }

    @Test
    public void pageLoginThroughTheBridgeAnswersZeroWithTheLoginResponse() throws Exception {
        ActivityController<WebActivityContainer> page = openLoginPage();
        JSONObject content = pageSignsUp();
        String userId = content.getJSONObject("user").getString("userId");
        String auth = content.getString("auth");
        // The server marks this user as not needing real-name auth, which matches is_bind_ID_card
        // "1", is_adult "0" and the empty auth fields expected below.
        server.setNeedAuth(userId, false);

        // The bridge message is built from the sign-up response, so its auth and authorizeCode are
        // the ones later compared.
        pageCalls(pageView(page.get()), "login", loginMessage(content), null);
        waitFor(() -> !results.isEmpty());

        assertEquals(0, lastCode());
        JSONObject answer = lastData();
        assertEquals(userId, answer.getString("userId"));
        assertEquals(content.getJSONObject("user").getString("userName"), answer.getString("userName"));
        assertEquals(content.getString("authorizeCode"), answer.getString("authorizeCode"));
        assertEquals("1", answer.getString("is_bind_ID_card"));
        assertEquals("0", answer.getString("is_adult"));
        for (String key : new String[]{"auth_realname", "auth_idcard", "auth_pi"}) {
            assertEquals(key, "", answer.getString(key));
        }
        // The page's auth must be sent as the Bearer header of the anti-addiction query and then
        // become the SDK's login token.
        assertEquals("Bearer " + auth, server.lastHeaders(COMMON_URL.API_ANTI_QUERY).get("Authorization").get(0));
        assertEquals(auth, UnionSDK.getInstance().getLoginToken());
        assertEquals(userId, UserManager.getInstance().getUserInfo().getUid());
        assertTrue(page.get().isFinishing());
        closeIfFinished(page);
    }

    @Test
    public void loginWithoutAuthIsIgnoredAndBackCancelsWithTwo() throws Exception {
        ActivityController<WebActivityContainer> page = openLoginPage();
        WebView view = pageView(page.get());
        Map<String, Object> login = loginMessage(pageSignsUp());
        // Only auth is blanked; everything else in the message stays valid, so the blank auth
        // alone makes the login be ignored.
        login.put("auth", "");
        int queries = server.requestCount(COMMON_URL.API_ANTI_QUERY);

        pageCalls(view, "login", login, null);
        // One wait pass lets any queued handling run before the test asserts that nothing
        // happened.
        waitFor(() -> true);
        assertTrue(results.isEmpty());
        assertEquals(queries, server.requestCount(COMMON_URL.API_ANTI_QUERY));

        // While the page shows, another login request is dropped.
        WebActivityContainer.invokeAction(game, 33, (Bundle) null, recorder());
        assertNull(shadowOf(game).getNextStartedActivity());

        page.get().onBackPressed();
        assertEquals(1, results.size());
        assertEquals(2, lastCode());
        assertNull(lastData());
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());
        closeIfFinished(page);

        // Once the page has closed, the same request starts a screen again, so the block lasts
        // only while the page shows.
        WebActivityContainer.invokeAction(game, 33, (Bundle) null, recorder());
        assertTrue(shadowOf(game).getNextStartedActivity() != null);
    }

    private ActivityController<WebActivityContainer> openLoginPage() {
        WebActivityContainer.invokeAction(game, 33, (Bundle) null, recorder());
        ActivityController<WebActivityContainer> page = open(game, WebActivityContainer.class);
        WebView view = pageView(page.get());
        assertEquals(COMMON_URL.URL_LOGIN, shadowOf(view).getLastLoadedUrl());
        pageLoaded(view);
        return page;
    }
}
