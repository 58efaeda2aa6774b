/*
 * Shows a consent screen for the init-time protocols. A WebView loads the protocol page, and the
 * agree button stores consent, reports it through the SDK callbacks and finishes the screen. The
 * refuse button only opens a second confirmation layer, whose OK path reports the refusal and
 * kills the process. The host must call setHAndW before the view is created, because onCreateView
 * forces the root layout to those sizes. Results leave through callbacks held by UnionSDK, not
 * through return values.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.webview.WebViewBase;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

public class ActivityInitProtocolsFragment extends BaseFragment {
    /**
     * Static, so every instance shares it and it keeps the last attached activity; the click
     * handlers use it to store the preference and finish the screen.
     */
    private static Activity mActivity;
    private static WebViewBase webView;
    private Button  yd_button_agree, yd_button_refuse;
    private RelativeLayout yd_init_protocols_confirm;
    private TextView yd_button_confirm_fail, yd_button_confirm_ok;
    /**
     * Both stay 0 until setHAndW runs; onCreateView applies them as they are, so unset values give
     * a zero-sized view.
     */
    private int width, height;
    private String url;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_init_protocols", "layout", activity.getPackageName()), container, false);
        // The cast needs container to be a FrameLayout: inflating with attachToRoot false takes
        // the layout params from container.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数
        layoutParams.width = width;// 控件的宽强制设成
        layoutParams.height = height;// 控件的高强制设成
        view.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
        webView = (WebViewBase) view.findViewById(getResources().getIdentifier("yd_web_iframe", "id", activity.getPackageName()));
        // All three callbacks are empty, so scrolling the protocol page has no effect.
        webView.setOnScrollChangeListener(new WebViewBase.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
            }
            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
            }
        });
        // 移除系统注入的 JS 接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Runs only on API 11 to 16; the try keeps a failed removal from stopping the rest of
            // the view setup.
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fixed text zoom of 100 keeps the page from following the system font-size setting.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        // Both calls exist only from API 21 on; the mixed-content mode lets an https page load
        // http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        //访问页面
        url = Constants.SDK_String.ys_url1;
        webView.loadUrl(url);


        yd_button_refuse = (Button) view.findViewById(getResources().getIdentifier("yd_button_refuse", "id", activity.getPackageName()));
        yd_button_refuse.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The confirm layer is looked up later in this method, but clicks only arrive
                // after the view is returned, so the field is set by then.
                yd_init_protocols_confirm.setVisibility(View.VISIBLE);
            }
        });

        yd_button_agree = (Button) view.findViewById(getResources().getIdentifier("yd_button_agree", "id", activity.getPackageName()));
        yd_button_agree.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                // The agreement is stored in the "TalsaroConfig" preferences before any callback
                // runs.
                SharedPreferences sp = mActivity.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
                // apply writes to disk asynchronously, but later reads through these preferences
                // already see the new value.
                sp.edit().putBoolean("yd_init_protocol_agree", true).apply();
                // The init callback gets code 64 with SDKManager.channelConf, then the protocols
                // callback gets 1 with an empty object; either one is skipped if it is not
                // registered.
                ICallback initCallback = UnionSDK.getInstance().getInitCallback();
                if (initCallback != null) {
                    initCallback.onFinished(64,SDKManager.channelConf);
                }
                // 回调
                ICallback protocolsCallback = UnionSDK.getInstance().getInitProtocolsCallback();
                if (protocolsCallback != null) {
                    protocolsCallback.onFinished(1, new JSONObject());
                }
                // Only the hosting activity is finished; the process keeps running, unlike the
                // confirm-OK path.
                mActivity.finish();
            }
        });
        //********************二次弹窗处理****************************
        yd_init_protocols_confirm = (RelativeLayout) view.findViewById(getResources().getIdentifier("yd_init_protocols_confirm", "id", activity.getPackageName()));
        yd_button_confirm_fail = (TextView) view.findViewById(getResources().getIdentifier("yd_button_confirm_fail", "id", activity.getPackageName()));
        yd_button_confirm_ok = (TextView) view.findViewById(getResources().getIdentifier("yd_button_confirm_ok", "id", activity.getPackageName()));


        // The layer starts hidden; the cancel button hides it again and returns the user to the
        // protocol page.
        yd_init_protocols_confirm.setVisibility(View.GONE);
        yd_button_confirm_fail.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                yd_init_protocols_confirm.setVisibility(View.GONE);
            }
        });

        yd_button_confirm_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 回调
                ICallback protocolsCallback = UnionSDK.getInstance().getInitProtocolsCallback();
                if (protocolsCallback != null) {
                	JSONObject data = new JSONObject();
                    // Code 0 is sent on this refuse path, and 1 on the agree path.
                    protocolsCallback.onFinished(0, data);
                }

                // The SDK's init context activity is finished here, not mActivity. Then the app's
                // own process is killed, so nothing after this runs.
                UnionSDK.getInstance().getInitContext().finish();
                int pid = android.os.Process.myPid();
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }
        });
        //********************二次弹窗处理结束****************************
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // callback is inherited from BaseFragment and is filled from ActivityContainer's login
        // callback once the activity exists.
        callback = ActivityContainer.getLoginCallback();
    }
    /**
     * Takes height first, then width. Call it before the view is created, or the sizes are not
     * applied.
     */
    public void setHAndW(int h, int w) {
        height = h;
        width = w;
    }
}
