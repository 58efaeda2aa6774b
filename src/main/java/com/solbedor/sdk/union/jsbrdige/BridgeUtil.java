/*
 * Holds the URL prefix, queue function name and scripts that the bridge's view and client share,
 * and runs scripts in a page. A script read from an asset is evaluated whole; a failed read is
 * logged and nothing runs.
 */
package com.solbedor.sdk.union.jsbrdige;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.solbedor.sdk.union.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Constants and helpers of the yy:// bridge protocol.
 */
public class BridgeUtil {
    /**
     * BridgeWebView strips this prefix before splitting the function name from its data.
     */
    static final String YY_RETURN_DATA = "yy://return/";
    static final String FETCH_QUEUE = "_fetchQueue";
    static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    /**
     * The %s receives a message's JSON object; the guard makes the call do nothing while the page
     * script is not yet injected.
     */
    static final String JS_HANDLE_MESSAGE = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /**
     * Runs the script in assets/{@code path} in the page.
     */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String js = assetFile2Str(view.getContext(), path);
        if (js != null) {
            runJs(view, js);
        }
    }

    /**
     * Runs a script in the page; must be called on the main thread.
     */
    static void runJs(WebView view, String js) {
        // evaluateJavascript exists from API 19; older WebViews run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(js, null);
        } else {
            view.loadUrl("javascript:" + js);
        }
    }

    private static String assetFile2Str(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("JsBridge: cannot read asset " + path + ": " + e.getMessage());
            // Null makes webViewLoadLocalJs skip running anything.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
