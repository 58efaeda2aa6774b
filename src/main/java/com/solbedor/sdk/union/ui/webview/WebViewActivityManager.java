/*
 * Forwards each request to WebActivityContainer.invokeAction, passing the activity, type, params
 * and callback through unchanged.
 */
package com.solbedor.sdk.union.ui.webview;

import android.app.Activity;
import android.os.Bundle;

import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.talsaro.sdkpubliclib.isdk.ICallback;

/**
 * Opens web pages of the SDK in WebActivityContainer.
 */
public class WebViewActivityManager {
    /**
     * The instance is created when the class loads, so getInstance needs no locking.
     */
    private static final WebViewActivityManager instance = new WebViewActivityManager();

    private WebViewActivityManager() {
    }

    public static WebViewActivityManager getInstance() {
        return instance;
    }

    public void startWebViewActivity(Activity activity, int type, Bundle params, ICallback callback) {
        WebActivityContainer.invokeAction(activity, type, params, callback);
    }
}
