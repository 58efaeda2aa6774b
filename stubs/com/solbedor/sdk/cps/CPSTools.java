// Stands in for com.solbedor.sdk.cps.CPSTools, the CPS aggregation module that CpsSDKPlugin loads by
// reflection: it only takes the calls, records the last one and logs it.
package com.solbedor.sdk.cps;

import android.app.Activity;
import android.app.Application;

import com.talsaro.sdkpubliclib.UserParameter;
import com.talsaro.sdkpubliclib.cps.AbstractCPSImpl;
import com.talsaro.sdkpubliclib.cps.CPSType;
import com.talsaro.sdkpubliclib.cps.LoginParameter;
import com.talsaro.sdkpubliclib.cps.PayParameter;
import com.talsaro.sdkpubliclib.cps.SPTools;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * CPS channel with no channel behind it. The hooks AbstractCPSImpl already implements stay no-ops.
 */
public class CPSTools extends AbstractCPSImpl {

    /** Name of the last method called. */
    public static volatile String lastMethod;
    /** Arguments of the last call. */
    public static volatile Object[] lastArgs;

    private static final CPSTools INSTANCE = new CPSTools();

    public static CPSTools getInstance() {
        return INSTANCE;
    }

    private static void record(String method, Object... args) {
        lastArgs = args;
        lastMethod = method;
        SPTools.d("CPSTools." + method + Arrays.toString(args));
    }

    @Override
    public void init(Application application) {
        record("init", application);
    }

    @Override
    public void initAct(Activity activity) {
        record("initAct", activity);
    }

    @Override
    public void registerEvent(boolean success, CPSType.RegisterType registerType, String account, UserParameter userParameter, JSONObject extra) {
        record("registerEvent", success, registerType, account, userParameter, extra);
    }

    @Override
    public void loginEvent(String uid, String account, CPSType.LoginState loginState, LoginParameter loginParameter) {
        record("loginEvent", uid, account, loginState, loginParameter);
    }

    @Override
    public void logoutEvent() {
        record("logoutEvent");
    }

    @Override
    public void payTrainEvent(String orderSn, double extra, PayParameter payParameter) {
        record("payTrainEvent", orderSn, extra, payParameter);
    }

    @Override
    public void payResultEvent(String orderSn, boolean success, double extra, CPSType.PayType payType, PayParameter payParameter) {
        record("payResultEvent", orderSn, success, extra, payType, payParameter);
    }
}
