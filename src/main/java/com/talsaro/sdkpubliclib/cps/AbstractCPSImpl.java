/*
 * Gives a CPS reporting channel a base that stores the CPSBean passed to applicationInitParams and
 * gives the other implemented callbacks empty bodies, so a subclass overrides only the events it
 * reports. Subclasses must still implement init, initAct, registerEvent, loginEvent, logoutEvent,
 * payTrainEvent and payResultEvent, which get no body here.
 */
package com.talsaro.sdkpubliclib.cps;

import android.app.Activity;

public abstract class AbstractCPSImpl implements CPSSDKInterface {


    /**
     * 获取cps渠道的配置信息
     */
    private CPSBean cpsBean;

    @Override
    public void applicationInitParams(CPSBean cpsBean) {
        this.cpsBean = cpsBean;
    }

    /**
     * Returns null until applicationInitParams has run; subclasses read their channel
     * configuration through this.
     */
    public CPSBean getCpsBean() {
        return cpsBean;
    }

    @Override
    public void initOaid(CPSCallbackListener<DeviceIdCallBack> callbackListener) {

    }


    @Override
    public void activateEvent() {

    }

    @Override
    public void startApp(Activity activity) {

    }

    @Override
    public void exitAPP() {

    }

    @Override
    public void roleCreateEvent(String uid, RoleParameter roleParameter) {

    }

    @Override
    public void roleUpgradeEvent(int level, String uid, RoleParameter roleParameter) {

    }

    @Override
    public void beginGame(String uid, RoleParameter roleParameter) {

    }

    @Override
    public void onSelectServerPage(String uid) {

    }

    @Override
    public void onCreateRolePage(String uid) {

    }

    @Override
    public void onCreate() {

    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void requestPermissionResult() {

    }

    @Override
    public void onDestroy() {

    }
}
