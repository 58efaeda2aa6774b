package com.solbedor.sdk.union.jsbrdige;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.iapi.JsHandle;
import com.solbedor.sdk.union.pay.PayFactory;
import com.solbedor.sdk.union.pay.PayManager;
import com.solbedor.sdk.union.ui.BaseFragment;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.iapi.IBackPress;
import com.solbedor.sdk.union.ui.webview.JavaInterface;
import com.solbedor.sdk.union.ui.webview.WebViewBase;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Util;

import org.json.JSONObject;

/**
 * The handlers a page of WebActivityContainer calls through the bridge, chosen by the page type:
 * "login" (33, 80), "getUniqueId" (80), "antiResult" (73), "getPayParams" and "pay" (37), "close"
 * (all). Tells the page "onResume" / "onPause" with the host's lifecycle.
 */
public class JsWebviewInterface {
    private final int type;
    private final Fragment host;
    private final WebViewBase webView;
    private final String uniqueId;
    /** A pay started by the page awaits its result. */
    private boolean paying = false;

    public JsWebviewInterface(int type, Fragment host, final JsHandle jsHandle, WebViewBase webView) {
        this.type = type;
        this.host = host;
        this.webView = webView;
        Bundle extra = BaseFragment.getExtra();
        uniqueId = extra == null ? null : extra.getString(WebActivityContainer.LOGIN_UNIQUEID);

        if (type == 33 || type == 80) {
            webView.registerHandler("login", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    jsHandle.handle(data);
                }
            });
        }
        if (type == 80) {
            webView.registerHandler("getUniqueId", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    function.onCallBack(uniqueId);
                }
            });
        }
        if (type == 73) {
            webView.registerHandler("antiResult", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    jsHandle.handleAnti(data);
                }
            });
        }
        if (type == 37) {
            webView.registerHandler("getPayParams", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    function.onCallBack(JavaInterface.getPayParams());
                }
            });
            webView.registerHandler("pay", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    pay(data, function);
                }
            });
        }
        webView.registerHandler("close", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                close();
            }
        });
    }

    /**
     * Pays the order of JavaInterface with the page's {"payType": int, "payWay": String (optional)}
     * and gives the result code to the game, then to the page, and closes the cashier.
     */
    private void pay(String data, final CallBackFunction function) {
        try {
            JSONObject request = new JSONObject(data);
            int payType = request.getInt("payType");
            String payWay = request.optString("payWay", PayFactory.getInstance().getPayWay(payType));
            JSONObject params = new JSONObject(JavaInterface.getPayParams());
            paying = true;
            PayManager.getInstance().invokePay(host.getActivity(), payType, payWay, params, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject result) {
                    if (paying) {
                        paying = false;
                        payResult(retCode, result, function);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JsWebviewInterface pay: " + e.getMessage());
            paying = false;
            payResult(33, Util.jsonData(e.getMessage()), function);
        }
    }

    private void payResult(int retCode, JSONObject result, CallBackFunction function) {
        ICallback payCallback = PayManager.getInstance().getPayCallback();
        if (payCallback != null) {
            payCallback.onFinished(retCode, result);
        }
        function.onCallBack(String.valueOf(retCode));
        Activity activity = host.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Closes the page as Back does, so the game gets the page's cancel code; the anti-addiction
     * page refuses Back, so it is finished directly.
     */
    private void close() {
        Activity activity = host.getActivity();
        if (type != 73 && activity instanceof IBackPress) {
            ((IBackPress) activity).onBackPress();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void onGameResume() {
        // The pay app returns to the cashier, not to the game: the pay result is queried here.
        if (paying) {
            PayManager.getInstance().onResume(host.getActivity());
        }
        webView.callHandler("onResume", "", null);
    }

    public void onGamePause() {
        webView.callHandler("onPause", "", null);
    }
}
