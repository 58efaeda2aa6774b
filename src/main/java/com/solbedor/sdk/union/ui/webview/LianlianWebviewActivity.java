/*
 * Shows a single WebView in a full-screen window with no title bar, then opens the page the intent
 * names. Links starting with http stay in the WebView. Any other scheme becomes an ACTION_VIEW
 * intent, with a toast when no app takes it. Back closes the screen instead of moving through the
 * page's history.
 */
package com.solbedor.sdk.union.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solbedor.sdk.union.common.Log;

/**
 * Full-screen pay page of WebPay: posts PARAMS to PARAM_URL (or loads it when PARAMS is empty) and
 * hands app links to their apps. The result is queried when the payer returns (WebPay.onResume).
 */
public class LianlianWebviewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself.
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    // If no installed app handles the scheme, this throws, and the catch shows the
                    // toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.i(e.getMessage());
                    Toast.makeText(LianlianWebviewActivity.this, "无法打开超链接，请检查是否安装对应app", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        String url = getIntent().getStringExtra("PARAM_URL");
        String params = getIntent().getStringExtra("PARAMS");
        if (!TextUtils.isEmpty(params)) {
            // postUrl sends the bytes as a POST body; getBytes uses the platform default charset,
            // which is UTF-8 on Android.
            webView.postUrl(url, params.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are freed along with
        // the activity.
        webView.destroy();
        super.onDestroy();
    }
}
