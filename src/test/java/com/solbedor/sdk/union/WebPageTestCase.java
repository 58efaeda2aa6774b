package com.solbedor.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.webview.WebViewBase;
import com.talsaro.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the SDK's web pages. Under Robolectric a WebView runs no JavaScript, so what the bridge
 * script (assets/yd_WebViewJavascriptBridge.js) would send reaches the view's client as the same
 * yy:// URLs, and what a page asks of the server is asked over HTTP.
 */
public abstract class WebPageTestCase extends SdkTestCase {

    /** JSON.stringify's output for plain objects and strings. */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Like next(), keeping the controller so a finished screen can be destroyed as Android would. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Destroys the screen if it finished. */
    protected static void closeIfFinished(ActivityController<?> controller) {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    protected static WebViewBase pageView(Activity container) {
        return (WebViewBase) container.findViewById(UIManager.getID(container, "yd_login_webview"));
    }

    /** The page finished loading: the client injects the bridge script and sends what waited. */
    protected static void pageLoaded(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * WebViewJavascriptBridge.callHandler(handler, data, callback) on the page: the script queues
     * {handlerName, data, callbackId} and signals yy://__QUEUE_MESSAGE__/; the SDK fetches the
     * queue, which the script returns as yy://return/_fetchQueue/encodeURIComponent(JSON).
     *
     * @param data       a String, or a Map for an object
     * @param callbackId the id the script gives a callback, or null without one
     */
    protected static void pageCalls(WebView view, String handler, Object data, String callbackId) throws Exception {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("handlerName", handler);
        message.put("data", data);
        if (callbackId != null) {
            message.put("callbackId", callbackId);
        }
        assertTrue(pageNavigates(view, "yy://__QUEUE_MESSAGE__/"));
        String queue = JSON.toJson(Collections.singletonList(message));
        assertTrue(pageNavigates(view, "yy://return/_fetchQueue/" + encodeURIComponent(queue)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page navigates to the URL (a link or the bridge's frame); true if the client keeps it. */
    protected static boolean pageNavigates(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
    }

    /** The last message the SDK delivered to the page through _handleMessageFromNative. */
    protected static JSONObject lastMessageToPage(WebView view) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        String call = "_handleMessageFromNative(";
        assertTrue("nothing sent to the page: " + js, js != null && js.contains(call));
        return new JSONObject(js.substring(js.indexOf(call) + call.length(), js.lastIndexOf(')')));
    }

    /** Signs up a new account at the server as the login page does; returns the reply's content. */
    protected static JSONObject pageSignsUp() throws Exception {
        String account = "pg" + System.nanoTime() % 1000000000L;
        JSONObject reply = postToServer(COMMON_URL.API_REGIST_ACCOUNT, accountBody(account, "pw123456"), null);
        assertEquals(reply.toString(), 1, reply.getInt("ret"));
        return reply.getJSONObject("content");
    }

    /** What the login page sends to the "login" handler for the server's login reply. */
    protected static Map<String, Object> loginMessage(JSONObject content) throws Exception {
        JSONObject user = content.getJSONObject("user");
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("userId", user.getString("userId"));
        login.put("userName", user.getString("userName"));
        login.put("auth", content.getString("auth"));
        login.put("authorizeCode", content.getString("authorizeCode"));
        login.put("loginType", "0");
        login.put("nick", user.getString("nick"));
        login.put("head", user.getString("head"));
        login.put("phone", user.getString("phone"));
        login.put("bindWechat", user.getBoolean("bindWechat"));
        return login;
    }

    /**
     * Logs in through the web login page for tests that need a login; the game's answer is
     * left in results. Returns the server's login content.
     */
    protected JSONObject webLogin() throws Exception {
        int before = results.size();
        WebActivityContainer.invokeAction(game, 33, (Bundle) null, recorder());
        ActivityController<WebActivityContainer> page = open(game, WebActivityContainer.class);
        WebView view = pageView(page.get());
        pageLoaded(view);
        JSONObject content = pageSignsUp();
        pageCalls(view, "login", loginMessage(content), null);
        waitFor(() -> results.size() > before);
        closeIfFinished(page);
        return content;
    }

    /** encodeURIComponent of JavaScript. */
    protected static String encodeURIComponent(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return !url.startsWith("yy://");
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return !url.startsWith("yy://");
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
