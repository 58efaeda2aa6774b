/*
 * Declares what a channel SDK adapter must supply: login, exit, payment and order checks, role
 * events, and the forwarding of Activity lifecycle, intent, permission and configuration
 * callbacks. Results flow back through ICallback. Real-name results arrive through
 * RealNameCallback and anti-addiction triggers through AntiIndulgenceCallback, each registered by
 * its own setter before the channel can use it.
 */
package com.talsaro.sdkpubliclib.isdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talsaro.sdkpubliclib.cps.RoleParameter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The functions a channel SDK adapter offers; AbstractSDKFunction gives their defaults.
 */
public interface ISDKFunction {

    /**
     * Receives a channel's real-name result.
     */
    interface RealNameCallback {
        /**
         * Has the same shape as ICallback.onFinished, but it is a separate type, so it can only be
         * passed to setRealNameCallbackListener.
         */
        void onFinished(int retCode, JSONObject data);
    }

    void login(Activity activity, ICallback callback);

    /**
     * Reports a boolean as well as answering through the callback; the interface leaves the
     * meaning of that boolean to each implementation.
     */
    boolean exit(Activity activity, ICallback callback);

    void setRealNameCallbackListener(ISDKFunction.RealNameCallback callback);

    void setTrigAntiIndulgenceCallback(AntiIndulgenceCallback antiIndulgenceCallback);

    String getAPPKEY();

    void gameInit(Activity activity);

    void initYSDK(Activity activity, ICallback iCallback);

    String getAppid(Context context);

    void setParams(HashMap<String, String> params);

    void login(Activity activity, Fragment fragment, ICallback callback);

    /**
     * Unlike the other two login overloads, this one takes neither an Activity nor a callback.
     */
    void login(int isChangeLogin);

    void getMapThirdSdk(ICallback iCallback);

    void setNoContainerLoginCallback(ICallback callback);

    void quitGameCallback();

    /**
     * Takes the order as a JSONObject, together with a timestamp string, a signature, an isCurr
     * flag, optional image bytes and an extra JSON string; the outcome goes to callback.
     */
    void recharge(Activity activity, JSONObject jarr, String ts, String sign, boolean isCurr, byte[] picByte, String extJson, ICallback callback);

    /**
     * Lifecycle hooks come in two sets, the onSDK* methods and the plain on* methods, declared
     * side by side.
     */
    void onSDKCreate(Activity activity);

    void onCreate(Activity activity);

    void onSDKResume(Activity activity);

    void onSDKPause(Activity activity);

    void onSDKStop(Activity activity);

    void onSDKDestroy(Activity activity);

    void handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void savePlayerInfo(HashMap<String, String> uinfo);

    void logout();

    void checkOrder(Context activity, ICallback callback, String order);

    void getOrdersInfo(JSONObject jsonObject);

    void ysdkInnerPurchaseFunctionSuc(Activity activity, String orderSn, String payChannelId, String payChannelName, ICallback callback);

    void completionPayment(String orders);

    void innerPurchase(Context context);

    JSONObject payChannelArgs(Activity context, JSONObject jsonObject);

    void setActivity(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onSDKRestart(Activity activity);

    /**
     * The role events all take the uid and a RoleParameter; only roleUpgradeEvent also takes the
     * new level.
     */
    void roleCreateEvent(String uid, RoleParameter param);

    void roleUpgradeEvent(int level, String uid, RoleParameter param);

    void beginGame(String uid, RoleParameter param);

    void onSelectServerPage(String uid, RoleParameter param);

    void onCreateRolePage(String uid, RoleParameter param);

    boolean floatWidget(Activity activity, ICallback callback);
}
