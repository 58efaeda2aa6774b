/*
 * Shows a web-based login page in a WebView and turns what the page's JavaScript bridge sends back
 * into a login result for the host. onCreateView builds and configures the WebView, attaches a
 * JsWebviewInterface that uses this fragment as both page loader and message handler, shows a
 * progress dialog and loads the URL taken from the extras. The static webView, mActivity and
 * jsWebviewInterface fields let static callers such as loadJs and onGameResume reach the most
 * recently created page. onAttach and onCreateView set these fields, and onDestroy clears them. A
 * successful login message is stored, checked through an anti-addiction query, reported to the
 * login callback, and then the hosting activity is finished.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.iapi.JsHandle;
import com.solbedor.sdk.union.jsbrdige.JsWebviewInterface;
import com.solbedor.sdk.union.ui.iapi.IPageLoader;
import com.solbedor.sdk.union.ui.webview.WebViewBase;
import com.solbedor.sdk.union.util.AntiAddiction;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginFragment extends BaseFragment implements IPageLoader, JsHandle {

    public static final String TYPE = "type";
    public static final String PARAM_URL = "PARAM_URL";


    ProgressDialog progressDialog;

    /**
     * Static so the static methods can reach it without an instance; it holds the WebView of the
     * most recently created fragment.
     */
    private static WebViewBase webView;
    private String url;

    /**
     * Set in onAttach; loadJs uses it to reach the UI thread, and handle() uses it to finish the
     * screen after login.
     */
    private static Activity mActivity;
    private static JsWebviewInterface jsWebviewInterface;
    /**
     * Passed to setRadius in onCreateView, so setHAndW must run before that; otherwise both stay
     * at the int default 0.
     */
    private int height;
    private int width;

    /**
     * Runs a script in the current page: loadJs("foo()") loads "javascript:foo()" on the UI
     * thread, where WebView calls belong; it does nothing before onCreateView or after onDestroy
     * has cleared webView.
     */
    public static void loadJs(String js) {
        if (webView != null) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.getUrl();
                        webView.loadUrl("javascript:" + js);
                    }
                });
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Forwards to the bridge and is a no-op when no login page has been created.
     */
    public static void onGameResume() {
        if(jsWebviewInterface != null){
            jsWebviewInterface.onGameResume();
        }
    }

    public static void onGamePause(){
        if(jsWebviewInterface != null){
            jsWebviewInterface.onGamePause();
        }
    }

    public void setHAndW(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // Flags the login UI as shown in the container.
        WebActivityContainer.setLoginUIStatus(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("onCreateView, " + getClass().getSimpleName());
        Log.i("savedInstanceState: " + savedInstanceState);

        // The callback is read again from the container here, and again in handleAnti, so each
        // path uses whatever the container holds at that moment.
        callback = WebActivityContainer.getLoginCallback();

        // The layout and view id are looked up by name at runtime, so they resolve against the
        // given package's resources; getIdentifier returns 0 when a name is missing.
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_web_login", "layout", packageName), container, false);
        webView = (WebViewBase)view.findViewById(getResources().getIdentifier("yd_login_webview", "id", activity.getPackageName()));

        webView.initClient( WebActivityContainer.getIimageChosser(), this.mActivity);
        webView.setRadius(width, height, 20);
        webView.setPageLoader(this);
        webView.setOnScrollChangeListener(new WebViewBase.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                Log.i("webview：已经到达最下");
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                Log.i("webview：已经到达最顶部");
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                Log.i("webview：滑动。。。");
            }
        });

        int type = getExtra().getInt(TYPE);

        // This fragment is passed both as the IPageLoader and as the JsHandle, so the bridge
        // drives the progress callbacks and delivers messages to handle and handleAnti.
        jsWebviewInterface = new JsWebviewInterface(type, this, this, webView);

        // On API 11 to 16 this removes these three named JavaScript interfaces from the WebView;
        // any failure is only printed.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式

        webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        // From API 21 on, mixed content runs in compatibility mode and this WebView accepts
        // third-party cookies.
        if(Build.VERSION.SDK_INT>= 21){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        url = getExtra().getString(PARAM_URL);

        // Shown before loadUrl; it is closed in onProgressChanged or in onDestroy.
        progressDialog = new ProgressDialog(mActivity, 0);
        progressDialog.setMessage("努力加载中...");
        progressDialog.show();

        webView.loadUrl(url);

        if (type == 80) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        return view;
    }

    @Override
    public void onProgressChanged(int  progress) {
        // The dialog closes only once progress is above 60: 61 dismisses it and 60 does not; later
        // updates may call dismiss again, and any error there is only logged.
        if (progress > 60){
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.i("dismiss error"+e.getMessage());
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPageFinished() {
    }


    /**
     * Parses msg as JSON and passes it unchanged to the login callback with code 0; malformed JSON
     * or a missing callback only produces a log line.
     */
    @Override
    public void handleAnti(String msg) {
        try {
            JSONObject data = new JSONObject(msg);

            callback = WebActivityContainer.getLoginCallback();
            if (callback != null) {
                callback.onFinished(0, data);
            } else {
                android.util.Log.e("TALSARO", "handleAnti: 未定义callback");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String message) {
        try {
            JSONObject user = new JSONObject(message);
            // getString throws when userId or userName is missing, so the whole login is dropped
            // before anything is stored; the other fields are optional and read as "" when absent.
            String userId = user.getString("userId");
            final String userName = user.getString("userName");
            final Boolean bindWechat = user.optBoolean("bindWechat");
            String loginType = user.optString("loginType");
            String nick = user.optString("nick");
            user.optString("phone");
            String head = user.optString("head");
            // Reduces loginType to "1" or "0"; any other value, including the "" returned when the
            // field is missing, becomes "0".
            if(loginType != null && loginType.equals("1")){
                loginType = "1";
            }else{
                loginType = "0";
            }
            String token = user.optString("auth");
            String authorizeCode = user.optString("authorizeCode");

            UnionSDK.getInstance().setLoginToken(token,loginType);
            UnionSDK.getInstance().setAutoLogin(true);

            final UserInfo userInfo = new UserInfo();
            userInfo.setUid(userId);
            userInfo.setUserName(userName);
            userInfo.setNickName(nick);
            userInfo.setAvatar(head);
            userInfo.setToken(token);
            userInfo.setBindWechat(bindWechat);
            // Saves the user with no completion callback, before the anti-addiction query starts.
            UserManager.getInstance().storeUserInfo(activity, userInfo, null);

            // The login result waits for the anti-addiction query; it combines userId, userName
            // and authorizeCode with the real-name fields (each "" if absent), then finishes the
            // hosting activity.
            AntiAddiction.getInstance().authQuery(token, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    String is_bind_card = data.optString("is_bind_ID_card");
                    String is_adult = data.optString("is_adult");
                    String realname = data.optString("auth_realname");
                    String idcard = data.optString("auth_idcard");
                    String pi = data.optString("auth_pi");
                    Log.i("loginSucc: callback return info");
                    callback.onFinished(0, UserInfo.makeLoginResponse(userId, userName, authorizeCode,is_bind_card,is_adult,realname,idcard,pi));
                    mActivity.finish();
                }
            },activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clears the static references only if no other activity has attached since, so a later
        // page stays reachable from the static methods.
        if (mActivity == getActivity()) {
            webView = null;
            jsWebviewInterface = null;
        }
    }
}
