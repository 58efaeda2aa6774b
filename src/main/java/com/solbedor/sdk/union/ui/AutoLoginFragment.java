/*
 * Shows an "auto-logging in" screen. If auto-login is on and a last token is saved, it waits three
 * seconds and then posts a signed login request using the token stored for the last login type.
 * The switch-account button sets the static isClickSA flag, reports code 2 to callback and closes
 * the activity. Both the delayed runnable and the response handler check that flag, so a press
 * during the wait or during the request abandons the login. A success passes through
 * LoginMaintainActivity and then ActivityLoginFragment.loginHandler, and failures report code 1
 * with an empty JSON object before finishing.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.TokenManager;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.SdkInfo;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginFragment extends BaseFragment {

    /**
     * Static and set in onAttach; the network callbacks use it to toast and to finish the
     * activity.
     */
    private static Activity mActivity;
    private TextView tv_text;
    private static Button btn_as;
    /**
     * Set when switch-account is pressed and checked before and after the login request. It is
     * reset to false each time the view is created.
     */
    private static boolean isClickSA = false;
    /**
     * A one-shot request set from outside this class. If it is true when the view is built, it is
     * cleared and a switch-account press is simulated.
     */
    public static boolean isClickbtn = false;
    private static String name;
    /**
     * Created on the thread that builds the fragment. It holds the delayed login runnable, which
     * onDestroy removes.
     */
    private Handler handler = new Handler();

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("yd_fragment_auto_login", "layout",
                activity.getPackageName()), container, false);
        btn_as = view.findViewById(getResources().getIdentifier("yd_auto_login_btn_as", "id",
                activity.getPackageName()));
        tv_text = view.findViewById(getResources().getIdentifier("yd_auto_login_text", "id",
                activity.getPackageName()));

        btn_as.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                Log.d("TALSARO", "切换账号");
                setIsClickSA(true);
                Log.d("TALSARO", "取消登录回调");
                callback.onFinished(2, null);
                Log.d("TALSARO", "finish Activity");
                mActivity.finish();
            }
        });


        // The reset has to come before the simulated click below; in the other order the reset
        // would erase the press.
        setIsClickSA(false);
        if (isClickbtn) {
            isClickbtn = false;
            btn_as.performClick();
        }

        tv_text.setText("自动登录中");
        btn_as.setFocusable(true);

        return view;
    }

    public static Boolean getIsClickSA() {
        return isClickSA;
    }

    public static void setIsClickSA(Boolean isClickSA) {
        AutoLoginFragment.isClickSA = isClickSA;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Marks the login UI as showing in ActivityContainer.
        ActivityContainer.setLoginUIStatus(true);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Boolean isAutoLogin = UnionSDK.getInstance().getAutoLogin();
        if (isAutoLogin) {
            final String token = TokenManager.getInstance().getLastToken(mActivity);
            if (token != null && !token.equals("")) {
                // Auto-login is turned off before the attempt runs, and nothing in this class
                // turns it back on. With a null or empty token nothing is scheduled and the screen
                // stays as it is.
                UnionSDK.getInstance().setAutoLogin(false);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getIsClickSA()) {
                            Log.d("TALSARO", "已取消自动登录");
                        } else {
                            // Types "0" to "3" pick the saved token for guest, WeChat, phone or
                            // account login. Any other type falls back to the last token.
                            String type = UnionSDK.getInstance().getLoginMap("last_token_type");
                            Log.d("TALSARO", "启动自动登录" + type);
                            switch (type) {
                                case "0":
                                    //游客
                                    autoLogin(UnionSDK.getInstance().getLoginMap("token_yk"), type);
                                    break;
                                case "1":
                                    //微信
                                    autoLogin(UnionSDK.getInstance().getLoginMap("token_wx"), type);
                                    break;
                                case "2":
                                    //手机
                                    autoLogin(UnionSDK.getInstance().getLoginMap("token_ph"), type);
                                    break;
                                case "3":
                                    //账号
                                    autoLogin(UnionSDK.getInstance().getLoginMap("token_ac"), type);
                                    break;
                                default:
                                    autoLogin(token, type);
                                    break;
                            }
                        }
                    }
                };
                // The three-second delay gives the user time to press switch account, which the
                // runnable checks before sending anything.
                handler.postDelayed(runnable, 3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so that a screen closed within three seconds never starts a
        // login.
        handler.removeCallbacksAndMessages(null);
    }

    public void autoLogin(final String token, final String loginType) {
        Log.d("TALSARO", "autoLogin" + loginType);
        //请求数据
        JSONObject jsonb = new JSONObject();
        try {
            String appId = SdkInfo.getInstance().getAppKey();
            String channel = SDKManager.getInstance().getChannelId();
            String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
            String sdkVersion = SDKManager.getInstance().getSdkVersion();
            // Platform is 1 on TV and 2 otherwise.
            int platform = 2;
            if (SDKManager.getInstance().isRunInTV()) {
                platform = 1;
            }

            String sdk_secret = "YOUR_SDK_SECRET";
            Long time = System.currentTimeMillis();

            jsonb.put("appId", appId);
            jsonb.put("channelId", channel);
            JSONObject device = new JSONObject();
            // Device details are sent only when there is no token. With a token, an empty device
            // object is sent.
            if (token.equals("")) {
                device = SDKManager.getInstance().getDevices();
            }
            jsonb.put("device", device);
            jsonb.put("time", time);
            jsonb.put("platform", platform);
            jsonb.put("deviceId", deviceId);
            jsonb.put("sdkVersion", sdkVersion);
            // The sign is the MD5 of deviceId + appId + channel + time + secret. For example,
            // deviceId d, appId 7, channel c1 and time 5000 hash as d7c15000 followed by the
            // secret.
            String sign = Cryptography.md5(deviceId + appId + channel + time + sdk_secret);
            jsonb.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final PostStringBuilder build = OkHttpUtils.postString()
                    .url(COMMON_URL.API_LOGIN)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonb.toString());
            // The bearer header is added only for a non-empty token.
            if (!token.equals("")) {
                build.addHeader("Authorization", "Bearer " + token);
            }

            build.build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, final Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, "自动登录失败", Toast.LENGTH_LONG).show();
                            callback.onFinished(1, new JSONObject());
                            mActivity.finish();
                        }

                        @Override
                        public void onResponse(String jsonData, int requestCode) {
                            try {
                                Log.d("API_LOGIN", jsonData);
                                // A switch press during the request only clears auto-login here,
                                // because the button has already reported code 2 and finished the
                                // activity.
                                if (getIsClickSA()) {
                                    //取消自动登录
                                    Log.d("API_LOGIN", "自动登录被取消");
                                    UnionSDK.getInstance().setAutoLogin(false);
                                } else {
                                    final JSONObject data = new JSONObject(jsonData);
                                    int ret = data.getInt("ret");
                                    Log.d("ret", "" + ret);
                                    if (ret == 1) {
                                        // On ret 1, LoginMaintainActivity receives the full
                                        // response. Its callback ignores retCode and passes the
                                        // content string to loginHandler.
                                        LoginMaintainActivity.invokeAction(mActivity, true, data, new ICallback() {
                                            @Override
                                            public void onFinished(int retCode, JSONObject result) {
                                                try {
                                                    ActivityLoginFragment.loginHandler(data.getString("content"), loginType, mActivity);
                                                    mActivity.finish();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    callback.onFinished(1, new JSONObject());
                                                    mActivity.finish();
                                                }
                                            }
                                        });
                                    } else {
                                        // Shows the server message, or the default failure text
                                        // when there is none, then reports code 1 and closes.
                                        Toast.makeText(mActivity, data.optString("message", "自动登录失败"), Toast.LENGTH_LONG).show();
                                        UnionSDK.getInstance().setAutoLogin(false);
                                        callback.onFinished(1, new JSONObject());
                                        mActivity.finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFinished(1, new JSONObject());
                                mActivity.finish();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
