/*
 * Displays the logged-in user's profile screen with avatar, display name, ID, an auto-login
 * toggle, logout, an optional real-name status row and, on TV only, a WeChat binding entry.
 * onAttach stores the host activity in a static field that the static handler and every listener
 * use, and onActivityCreated finds each view through that activity and wires the listeners.
 * Tapping bind swaps the home panel for the bind panel, and showBindQr posts a signed request
 * whose reply supplies the QR image and starts PollingBindWechat with the static handler. Polling
 * messages then update qrimg_msg. showHome and onDestroy stop the polling through onDestoryBind,
 * and setHAndW must be called before onCreateView because the size is copied into the layout
 * params there.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.view.YdImageView;
import com.solbedor.sdk.union.util.FuncUtils;
import com.solbedor.sdk.union.util.LocalRealnameAuth;
import com.solbedor.sdk.union.util.PollingBindWechat;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserinfoFragment extends BaseFragment {

    /**
     * Static so the static handler below can reach it. Set in onAttach, so it holds the most
     * recently attached activity.
     */
    private static Activity mActivity; //页面上下文

    public ImageView yd_userinfo_backico;
    public ImageView bindqr;
    public TextView useridview;
    public TextView nickview;
    public YdImageView headview;
    /**
     * Static because the static handler writes binding status text into it; assigned in
     * onActivityCreated.
     */
    public static TextView qrimg_msg;
    public TextView bind_text;
    public TextView yd_userinfo_qrimg_text;
    public TextView realnameauth_title;
    public UserInfo userinfo;
    public CheckBox autocheckView;
    public LinearLayout homeLayout;
    public LinearLayout bindLayout;
    public LinearLayout dobindLayout;
    public LinearLayout dorealnameauth;
    public LinearLayout doautoLayout;
    public LinearLayout logoutLayout;
    public ImageView userinfo_realname_auto_on_img;
    public YdImageView bindqrview;
    /**
     * True only while the bind panel is showing, which is when polling may be running; onDestroy
     * reads it to decide whether to stop polling.
     */
    public Boolean hasDoBaind = false;
    public Boolean isTV = false;

    /**
     * Values matched against msg.what in the handler below. showBindQr passes that handler to
     * PollingBindWechat, which is where the messages come from.
     */
    public static final int USERINFO_UPDATE_SUCCESS = 1;
    public static final int USERINFO_UPDATE_PASS = 2;
    public static final int USERINFO_UPDATE_CANCEL = 3;
    public static final int USERINFO_UPDATE_TIMEOUT = 4;
    //匿名内部类，获取消息
    public static Handler handler = new Handler() {
        // Success toasts, shows the text and closes the activity one second later. PASS and CANCEL
        // only show msg.obj in qrimg_msg, and TIMEOUT also toasts it. Because of the "" +
        // concatenation, a null obj is shown as the text null.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERINFO_UPDATE_SUCCESS:
                    Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_LONG).show();
                    qrimg_msg.setVisibility(View.VISIBLE);
                    qrimg_msg.setText("绑定成功");
                    //延迟1秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    }, 1000);
                    break;
                case USERINFO_UPDATE_PASS:
                    qrimg_msg.setVisibility(View.VISIBLE);
                    qrimg_msg.setText("" + msg.obj);
                    break;
                case USERINFO_UPDATE_CANCEL:
                    qrimg_msg.setVisibility(View.VISIBLE);
                    qrimg_msg.setText("" + msg.obj);
                    break;
                case USERINFO_UPDATE_TIMEOUT:
                    Toast.makeText(mActivity, "" + msg.obj, Toast.LENGTH_LONG).show();
                    qrimg_msg.setVisibility(View.VISIBLE);
                    qrimg_msg.setText("" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    // fragment高宽设置
    private int height;
    private int width;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name. Only SCREEN_ORIENTATION_SENSOR_PORTRAIT picks the
        // portrait file; every other orientation value uses the default layout.
        String layout_xml = "iyd_fragment_userinfo";
        int orientation = SdkInfo.getInstance().getOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            layout_xml = "iyd_fragment_userinfo_portrait";
        }
        View view = inflater.inflate(getResources().getIdentifier(layout_xml, "layout",
                activity.getPackageName()), container, false);
        //设置宽高
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        view.setLayoutParams(linearParams);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isTV = SDKManager.getInstance().isRunInTV();
        userinfo = UserManager.getInstance().getUserInfo();
        // Views are looked up on the activity, not on the fragment's own view, so the layout must
        // already be in the activity's hierarchy at this point.
        headview = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_head"));
        yd_userinfo_backico = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_backico"));
        yd_userinfo_backico.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mActivity.finish();
            }
        });
        nickview = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_nick"));
        useridview = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_userid"));
        // Must come after headview, nickview and useridview are assigned, because setInitText
        // writes into all three.
        setInitText();
        homeLayout = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_right_layout"));

        autocheckView = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_autocheck"));
        autocheckView.setOnCheckedChangeListener(autoCheckListener);

        bindLayout = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_right_layout_bind"));
        bindqrview = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_bind_qr"));
        // The QR image shares the bind listener, so tapping it requests a fresh code and restarts
        // polling.
        bindqrview.setOnClickListener(bindClick);
        qrimg_msg = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_qrimg_msg"));
        doautoLayout = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_autologin"));
        doautoLayout.setOnClickListener(autoClick);
        logoutLayout = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_logout"));
        logoutLayout.setOnClickListener(logoutListener);
        dobindLayout = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_bind"));
        bind_text = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_bind_text"));
        yd_userinfo_qrimg_text = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_qrimg_text"));
        yd_userinfo_qrimg_text.setText(Constants.SDK_String.USERINFO_QRIMG_TEXT());
        // The bind row shows only on TV. When the account is already bound, no click listener is
        // attached, so the row only displays the bound text.
        if (!isTV) {
            dobindLayout.setVisibility(View.GONE);
        } else {
            dobindLayout.setVisibility(View.VISIBLE);
            if (userinfo.getBindWechat()) {
                bind_text.setText(Constants.SDK_String.USERINFO_HAS_BIND_TEXT());
            } else {
                bind_text.setText(Constants.SDK_String.USERINFO_BIND_TEXT());
                dobindLayout.setOnClickListener(bindClick);
            }
        }

        dorealnameauth = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_realname_auto_layout"));
        realnameauth_title = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_realname_auto_on_title"));
        userinfo_realname_auto_on_img = mActivity.findViewById(UIManager.getID(mActivity, "yd_userinfo_realname_auto_on_img"));
        // The real-name row is controlled by a global SDK flag. Its title reflects the locally
        // stored auth state at the moment the screen is built.
        if (Constants.SDK_Params.SHOW_USERINFO_AUTH) {
            dorealnameauth.setVisibility(View.VISIBLE);
            if (LocalRealnameAuth.getInstance().getAuth()) {
                realnameauth_title.setText("已实名");
            } else {
                realnameauth_title.setText("未实名");
            }
            dorealnameauth.setOnClickListener(realnameauthClick);
        } else {
            dorealnameauth.setVisibility(View.GONE);
        }
    }

    //高宽设置
    public void setHAndW(int h, int w) {
        this.height = h;
        this.width = w;
    }

    private CompoundButton.OnCheckedChangeListener autoCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Both branches persist the new state. Only unchecking shows the "auto-login
            // cancelled" toast.
            if (isChecked) {
                UnionSDK.getInstance().setAutoLogin(isChecked);
            } else {
                UnionSDK.getInstance().setAutoLogin(isChecked);
                Toast.makeText(mActivity, "已取消自动登录", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void setInitText() {
        // The avatar URL is loaded only when it is non-empty, so the layout's default image stays
        // otherwise.
        String avatar = userinfo.getAvatar();
        if (!avatar.isEmpty()) {
            headview.setImageURL(avatar);
        }
        String loginType = UnionSDK.getInstance().getLoginType();
        // Login type "2" shows a fixed phone-login label. Type "3" prefers the account user name
        // and falls back to the nickname when that is empty. Any other type shows the nickname.
        if (loginType.equals("2")) {
            nickview.setText("手机登录");
        } else if (loginType.equals("3")) {
            if (!userinfo.getUserName().isEmpty() && !userinfo.getUserName().equals("")) {
                nickview.setText(userinfo.getUserName());
            } else {
                nickview.setText(userinfo.getNickName());
            }
        } else {
            nickview.setText(userinfo.getNickName());
        }
        useridview.setText("ID：" + userinfo.getUid());
    }

    //绑定
    private NoDoubleClickListener bindClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Swaps to the bind panel and clears the previous status text before requesting a new
            // QR code. setting hasDoBaind lets onDestroy stop the polling.
            bindLayout.setVisibility(View.VISIBLE);
            dobindLayout.setFocusableInTouchMode(true);
            homeLayout.setVisibility(View.GONE);
            bindLayout.setFocusable(true);
            hasDoBaind = true;
            qrimg_msg.setText("");
            showBindQr();
        }
    };
    //自动登录
    private NoDoubleClickListener autoClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Toggles the checkbox, which fires autoCheckListener, so tapping the row and tapping
            // the box take the same path.
            if (autocheckView.isChecked()) {
                autocheckView.setChecked(false);
            } else {
                autocheckView.setChecked(true);
            }
        }
    };
    //登出
    private NoDoubleClickListener logoutListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            //退出账号
            if (UnionSDK.getInstance().getLogoutAccountCallback() != null) {
                UnionSDK.getInstance().logoutAccount(mActivity);
            }
        }
    };
    //自助实名
    private NoDoubleClickListener realnameauthClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.i("TALSARO", "点击实名模块事件");
            // An authenticated user opens container action 88 with status "table". Otherwise the
            // title is only reset to "未实名".
            if (LocalRealnameAuth.getInstance().getAuth()) {
                Bundle bundle = new Bundle();
                bundle.putString("status", "table");
                ActivityContainer.invokeAction(activity, 88, bundle, null);
            } else {
                realnameauth_title.setText("未实名");
            }
        }
    };

    /**
     * The reverse of bindClick: it restores the home panel, drops the bind focus settings, clears
     * the flag and stops polling.
     */
    public void showHome() {
        Log.i("TALSARO", "showHome()");
        homeLayout.setVisibility(View.VISIBLE);
        bindLayout.setVisibility(View.GONE);
        bindLayout.setFocusable(false);
        dobindLayout.setFocusableInTouchMode(false);
        hasDoBaind = false;
        onDestoryBind();
    }

    private void showBindQr() {
        try {
            String token = UnionSDK.getInstance().getLoginToken();
            // With an empty login token, only a toast is shown and no request is made.
            if (token.equals("")) {
                Toast.makeText(mActivity, "token获取失败，请重新登录", Toast.LENGTH_LONG).show();
            } else {
                JSONObject jsonb = new JSONObject();
                try {
                    // The sign is the MD5 of code + appId + time + secret, in that order. For
                    // example, with code ab12cd34, appId 7 and time 5000, the hashed text is
                    // ab12cd3475000 followed by the secret.
                    String code = FuncUtils.getRandStr(8);
                    String appId = SdkInfo.getInstance().getAppKey();
                    String sdk_secret = "YOUR_SDK_SECRET";
                    Long time = System.currentTimeMillis();
                    String sign = Cryptography.md5(code + appId + time + sdk_secret);
                    jsonb.put("code", code);
                    jsonb.put("appId", appId);
                    jsonb.put("time", time);
                    jsonb.put("sign", sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PostStringBuilder build = OkHttpUtils.postString()
                        .url(COMMON_URL.API_BIND_WX)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonb.toString());
                build.addHeader("Authorization", "Bearer " + token);
                build.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(String jsonData, int id) {
                                try {
                                    Log.d("API_BIND_WX", new Gson().toJson(jsonData));
                                    JSONObject data = new JSONObject(jsonData);
                                    int ret = data.getInt("ret");
                                    if (ret == 1) {
                                        // content arrives as a JSON string and is parsed a second
                                        // time. If "time" is missing, getString throws before the
                                        // image is set, so the QR code is not shown and polling
                                        // does not start.
                                        JSONObject object = new JSONObject(data.getString("content"));
                                        String qrUri = object.getString("qrCodeUrl");
                                        object.getString("time");
                                        bindqrview.setImageURL(qrUri);
                                        // Hands the static handler to the poller so that its
                                        // results reach the message codes above.
                                        PollingBindWechat.setHandler(handler);
                                        PollingBindWechat.getInstance().polling();
                                    } else {
                                        String message = data.getString("message");
                                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("TALSARO", "onDestroy()");
        super.onDestroy();
        // Polling is stopped only if the bind panel was open. The flag is cleared in either case.
        if (hasDoBaind) {
            onDestoryBind();
        }
        hasDoBaind = false;
    }

    public void onDestoryBind() {
        // Called from showHome and onDestroy; the actual stop is delegated to the
        // PollingBindWechat singleton.
        Log.i("TALSARO", "onDestoryBind()");
        PollingBindWechat.getInstance().onDestory();
    }
}
