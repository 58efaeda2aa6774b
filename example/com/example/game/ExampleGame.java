/*
 * Drives the SDK through one chain of callbacks: the end of the splash calls UnionSDK.init, the
 * init answer requests action 33 with loginCallback, and a successful login reports the role,
 * whose answer then starts the payment. onResume and onPause pass the activity's lifecycle on to
 * the float widget, and onResume also passes it to PayManager.
 */
package com.example.game;

import android.graphics.Color;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.XiziSdkSplashActivity;
import com.solbedor.sdk.union.model.LogModel;
import com.solbedor.sdk.union.pay.PayManager;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The example game's launcher: after the SDK's splash it starts the SDK, opens the login screen,
 * and once the player is in reports the role and asks for a payment. It prints every answer the
 * SDK gives.
 */
public class ExampleGame extends XiziSdkSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onSplashStop() {
        UnionSDK.init(this, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                print("init", retCode, data);
                // The init retCode is not checked here, so the login action is requested on any
                // init answer.
                ActivityContainer.invokeAction(ExampleGame.this, 33, null, loginCallback);
            }
        });
    }

    private final ICallback loginCallback = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            print("login", retCode, data);
            // Any nonzero code ends the chain, so there is no role report and no payment.
            if (retCode != 0) {
                return;
            }
            HashMap<String, String> role = new HashMap<>();
            role.put("server_id", "1");
            role.put("server_name", "S1");
            role.put("role_id", "r-1");
            role.put("role_name", "Hero");
            role.put("level", "1");
            SDKManager.getInstance().updateRoleInfo(role, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    print("role report", retCode, data);
                    // The payment starts only from this answer, whatever code the role report
                    // returned.
                    pay();
                }
            });
            // This runs as soon as updateRoleInfo returns and does not wait for its callback, so
            // the report can go out before "role report" is printed.
            LogModel.logReport(634, role, ExampleGame.this);
        }
    };

    private void pay() {
        // Values are Objects here: productId and fee go in as boxed Integers and orderNo as a
        // String.
        HashMap<String, Object> order = new HashMap<>();
        order.put("productId", 1);
        order.put("fee", 600);
        // The millisecond timestamp gives runs started in different milliseconds different order
        // numbers.
        order.put("orderNo", "game-order-" + System.currentTimeMillis());
        PayManager.getInstance().invokePay(this, order, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                print("pay", retCode, data);
            }
        }, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindowSmallView.onResume();
        // Both the float widget and PayManager hear of each resume, but only the float widget
        // hears of pauses.
        PayManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindowSmallView.onPause();
    }

    /**
     * Prints lines such as "[game] pay: 0 {...}", and a null data prints as "null".
     */
    private static void print(String what, int code, JSONObject data) {
        System.out.println("[game] " + what + ": " + code + " " + data);
    }
}
