// Stands in for com.talsaro.initsdk.sdk.ThirdPartySDKImpl, the channel-SDK adapter a channel build
// supplies: the default channel, with no channel SDK behind it. Its pay answers unpaid.
package com.talsaro.initsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.Log;
import com.talsaro.sdkpubliclib.isdk.AbstractSDKFunction;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter of the default channel: every hook of AbstractSDKFunction stays a no-op, there
 * is no channel login and no channel billing.
 */
public class ThirdPartySDKImpl extends AbstractSDKFunction {

    private static final String TAG = "ThirdPartySDKImpl";
    /** System property, and manifest meta-data, that turns the channel pay route on. */
    private static final String KEY_THIRD_PAY = "yd.third.pay";

    private static final ThirdPartySDKImpl INSTANCE = new ThirdPartySDKImpl();

    private ThirdPartySDKImpl() {
    }

    public static ThirdPartySDKImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Whether pay goes through the channel (server pre-order, then pay). Read from the system
     * property yd.third.pay, else the manifest meta-data yd.third.pay; false when neither is set.
     */
    public static boolean isThirdPay() {
        String value = System.getProperty(KEY_THIRD_PAY);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        try {
            Context context = UnionSDK.getInstance().getInitContext();
            if (context != null) {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null && appInfo.metaData.containsKey(KEY_THIRD_PAY)) {
                    return Boolean.parseBoolean(String.valueOf(appInfo.metaData.get(KEY_THIRD_PAY)));
                }
            }
        } catch (Exception e) {
            Log.e("isThirdPay: " + e.getMessage());
        }
        return false;
    }

    /**
     * Channel pay of the pre-ordered order. There is no channel billing here: answers unpaid (33).
     */
    public void pay(Activity activity, String orderJson, ICallback callback) {
        Log.d(TAG, "pay: no channel billing, order " + orderJson);
        JSONObject data = new JSONObject();
        try {
            data.put("msg", "渠道支付不可用");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onFinished(33, data);
    }

    /**
     * Channel login. There is no channel account here: answers failure (1).
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        Log.d(TAG, "login: no channel login");
        JSONObject data = new JSONObject();
        try {
            data.put("msg", "渠道登录不可用");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onFinished(1, data);
    }
}
