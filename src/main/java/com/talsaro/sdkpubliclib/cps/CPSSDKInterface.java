package com.talsaro.sdkpubliclib.cps;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talsaro.sdkpubliclib.UserParameter;

import org.json.JSONObject;

/**
 *
 * Cps-sdk
 */

public interface CPSSDKInterface {

    /**
     * Shared tag; SPTools writes every message under it, so all CPS logs filter together.
     */
    String Log_Tag = "数据上报";
    /**
     * Hands over the channel configuration; AbstractCPSImpl keeps it for getCpsBean().
     */
    void applicationInitParams(CPSBean cpsBean);

    void init(Application application);

    void initAct(Activity activity);

    /**
     * The result comes back through the listener's oaid(T) as a DeviceIdCallBack.
     * AbstractCPSImpl's default never calls the listener, so a caller waiting on it waits forever
     * unless a subclass overrides this.
     */
    void initOaid(CPSSDKInterface.CPSCallbackListener<CPSSDKInterface.DeviceIdCallBack> callbackListener);

    /**
     * 激活
     */
    void activateEvent();

    /**
     * 包体启动app
     */
    void startApp(Activity activity);

    /**
     * 包体退出app
     */
    void exitAPP();

    /**
     * 注册事件
     *
     * @param success      注册是否成功
     * @param registerType 注册类型
     * @param account      注册账号
     * @param userParameter    用户注册信息
     * @param extra        额外参数
     */
    void registerEvent(boolean success, @NonNull CPSType.RegisterType registerType, @Nullable String account, UserParameter userParameter, JSONObject extra);

    /**
     * 角色创建事件
     *
     * @param uid           用户id
     * @param roleParameter 用户的角色信息
     */
    void roleCreateEvent(String uid, RoleParameter roleParameter);

    /**
     * 角色升级事件
     *
     * @param level         用户等级
     * @param uid           用户id
     * @param roleParameter 用户的角色信息
     */
    void roleUpgradeEvent(int level, String uid, RoleParameter roleParameter);


    /**
     * 角色数据上报（游戏所有流程完成后调用）
     *
     * @param uid       用户id
     * @param roleParameter 用户角色信息
     */
    void beginGame(String uid, RoleParameter roleParameter);
    /**
     * 角色登陆和创建事件
     *
     * @param uid            用户id
     * @param account        用户账户名
     * @param loginState     登陆状态
     * @param loginParameter 登陆形成的参数
     */
    void loginEvent(String uid, String account, CPSType.LoginState loginState, @Nullable LoginParameter loginParameter);

    /**
     * 用户账号注销事件
     */
    void logoutEvent();

    /**
     * 首次进入创角前选择服务器页面调用
     *
     * @param uid 用户id
     */
    void onSelectServerPage(String uid);

    /**
     * 展示创角页面调用
     *
     * @param uid 用户id
     */
    void onCreateRolePage(String uid);

    /**
     * 充值事件
     * (此充值事件在点击充值开启拉取支付界面时调用)
     *
     * @param orderSn    订单号
     * @param extra      额外参数 传入在充值金额
     * @param payParameter 用户充值信息
     */
    void payTrainEvent(String orderSn, double extra, @Nullable PayParameter payParameter);

    /**
     * 充值发起结果
     *
     * @param orderSn    订单号
     * @param success    充值发起是否成功
     * @param extra      额外参数 传入在充值金额
     * @param payType    充值类型
     * @param payParameter 用户充值信息
     */
    void payResultEvent(String orderSn, boolean success, double extra, CPSType.PayType payType, @Nullable PayParameter payParameter);

    // SDK部分

    void onCreate();

    /**
     * Host lifecycle forwarding. onResume and onPause take the Activity; onCreate and onDestroy do
     * not.
     */
    void onResume(Activity activity);

    void onPause(Activity activity);

    void requestPermissionResult();

    void onDestroy();


    /**
     * 回调接口
     */
    interface DeviceIdCallBack{
        /**
         * Delivers the three device ids in one call, with isSupport alongside them.
         */
        void oaid(String oaid, boolean isSupport, String vaid, String aaid);
    }
    /**
     * Despite the method name oaid, T is whatever result type the caller picks; initOaid uses
     * DeviceIdCallBack.
     */
    interface CPSCallbackListener<T>{
        void oaid(T t);
    }

}
