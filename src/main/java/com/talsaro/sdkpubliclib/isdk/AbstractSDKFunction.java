/*
 * Supplies do-nothing defaults for channel SDK functions, so a subclass overrides only what its
 * channel needs. onSDKCreate, onSDKResume, onSDKPause, onSDKStop, onSDKDestroy and onSDKRestart
 * each forward to the matching plain lifecycle hook. The fragment form of login forwards to
 * login(activity, callback). Getters return null or false, and payChannelArgs returns an empty
 * JSON object. setNoContainerLoginCallback stores its callback in a protected field for
 * subclasses, and exitGameProcess is a static helper that finishes the activity and ends the
 * process.
 */
package com.talsaro.sdkpubliclib.isdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talsaro.sdkpubliclib.cps.RoleParameter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类名：AbstractSDKFunction<br>
 * 功能：SDK功能抽象类 提供基本的SDK功能<br>
 */
public abstract class AbstractSDKFunction implements ISDKFunction

{

    /**
     * Finishes the activity, kills this process by pid, then calls System.exit(0) as a second
     * stop. Any exception, such as the NullPointerException from a null activity, is printed and
     * swallowed, so the process may keep running.
     */
    public static void exitGameProcess(Activity activity) {
        // 退出游戏进程
        try {
            activity.finish();
            int id = android.os.Process.myPid();
            if (id != 0) {
                android.os.Process.killProcess(id);
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出接口
     *
     * @param callback
     */
    @Override
    public boolean exit(Activity activity, final ICallback callback) {
       // Returns false and never calls the callback; a subclass with its own exit flow overrides
       // both.
       return  false;

    }

    /**
     * 设置实名信息
     */
    @Override
    public void setRealNameCallbackListener(ISDKFunction.RealNameCallback callback) {

    }

    @Override
    public void setTrigAntiIndulgenceCallback(AntiIndulgenceCallback antiIndulgenceCallback) {
    }
    @Override
    public String getAPPKEY() {
        // Returns null here; callers get a key only from a subclass that overrides this.
        return null;
    }

    @Override
    public void gameInit(Activity activity) {

    }

    @Override
    public void initYSDK(Activity activity, ICallback iCallback) {

    }

    @Override
    public String getAppid(Context context) {
        return null;
    }

    @Override
    public void setParams(HashMap<String, String> params) {
    }

    @Override
    public void login(Activity activity, Fragment fragment, ICallback callback) {
        // Drops the fragment and forwards to login(activity, callback), so a subclass that
        // overrides only that method also serves callers that pass a fragment.
        login(activity, callback);
    }

    @Override
    public void login(int isChangeLogin) {

    }

    @Override
    public void getMapThirdSdk(ICallback iCallback) {

    }

    @Override
    public void setNoContainerLoginCallback(ICallback callback) {
        // Stores the callback for a subclass to invoke later. A second call replaces the first,
        // and passing null clears it.
        this.noContainerLoginCallback = callback;
    }

    /**
     * 免容器登陆的callback回调;
     */
    protected ICallback noContainerLoginCallback;

    @Override
    public void quitGameCallback() {

    }

    @Override
    public void recharge(Activity activity, JSONObject jarr, String ts, String sign, boolean isCurr, byte[] picByte, String extJson, ICallback callback) {

    }

    @Override
    public void onSDKCreate(Activity activity) {
        // Each onSDK method forwards to its plain hook, so a subclass overrides onCreate, onResume
        // and the like rather than these wrappers.
        onCreate(activity);
    }

    /**
     * @ 初创
     */
    @Override
    public void onCreate(Activity activity) {


    }
    /**
     * @ 恢复
     */
    @Override
    public void onSDKResume(Activity activity) {
        onResume(activity);
    }

    /**
     * @ 暂停
     */
    @Override
    public void onSDKPause(Activity activity) {
        onPause(activity);
    }

    /**
     * @ 停止
     */
    @Override
    public void onSDKStop(Activity activity) {
        onStop(activity);
    }

    /**
     * @ 销毁
     */
    @Override
    public void onSDKDestroy(Activity activity) {
        onDestroy(activity);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * @ activityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * @ 权限回调
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    /**
     * @ 向cp传递角色信息
     */
    @Override
    public void savePlayerInfo(HashMap<String, String> uinfo) {

    }

    @Override
    public void logout() {

    }

    /**
     * 检查订单，只作记录用
     */
    @Override
    public void checkOrder(Context activity, ICallback callback, String order) {

    }

    /**
     * 把Ysdk需要的信息存到Sk
     */
    @Override
    public void getOrdersInfo(JSONObject jsonObject) {

    }

    /**
     * 内购时调用的ysdk充值函数成功后回调触发SK通知服务器
     */
    @Override
    public void ysdkInnerPurchaseFunctionSuc(Activity activity, String orderSn, String payChannelId, String payChannelName, ICallback callback) {

    }

    /**
     * 完成支付结果通知服务器
     */
    @Override
    public void completionPayment(String orders) {

    }

    @Override
    public void innerPurchase(Context context) {

    }

    /**
     * Returns a new empty object instead of the input, so the caller's jsonObject contents are not
     * carried over unless a subclass copies them.
     */
    @Override
    public JSONObject payChannelArgs(Activity context, JSONObject jsonObject) {
        // 需要关注沙盒环境的渠道,需重写此方法
        return new JSONObject();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onSDKRestart(Activity activity) {
        onRestart(activity);
    }

    @Override
    public void roleCreateEvent(String uid, RoleParameter param) {

    }

    @Override
    public void roleUpgradeEvent(int level, String uid, RoleParameter param) {

    }

    @Override
    public void beginGame(String uid, RoleParameter param) {

    }

    @Override
    public void onSelectServerPage(String uid, RoleParameter param) {

    }

    @Override
    public void onCreateRolePage(String uid, RoleParameter param) {

    }

    @Override
    public boolean floatWidget(Activity activity, ICallback callback) {
        return false;
    }
}
