/*
 * Builds the TV login screen inside an activity and offers four ways in: a WeChat QR code, phone
 * number with SMS code, account login or registration, and a guest button. A home panel switches
 * between the phone and account panels. Each path builds a JSON body with app, channel, device and
 * time fields plus an MD5 sign, posts it with OkHttpUtils, and on success passes the server's
 * content string to the static loginHandler. loginHandler stores the token and user, reports CPS
 * events and fires the login callback held by ActivityContainer. Static fields such as mActivity,
 * the QR views and handler are shared with those static paths, so onAttach or setmActivity must
 * run before any of them.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.plugin.CpsSDKPlugin;
import com.solbedor.sdk.union.ui.floatwidget.FloatButtonView;
import com.solbedor.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.view.YdImageView;
import com.solbedor.sdk.union.util.AntiAddiction;
import com.solbedor.sdk.union.util.FuncUtils;
import com.solbedor.sdk.union.util.GsonUtil;
import com.solbedor.sdk.union.util.LocalRealnameAuth;
import com.solbedor.sdk.union.util.PollingLoginWechat;
import com.talsaro.sdkpubliclib.UserParameter;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.cps.CPSSDKInterface;
import com.talsaro.sdkpubliclib.cps.CPSType;
import com.talsaro.sdkpubliclib.cps.LoginParameter;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 专用于TV登录
 */
public class ActivityTVLoginFragment extends BaseFragment{

    /**
     * Set by onAttach and setmActivity and read by the static handler, loginHandler and every
     * listener for toasts, preferences and finish(). Because it is static, the most recently
     * attached activity wins for all instances.
     */
    private static Activity mActivity;

    /**
     * 二维码登陆状态
     */
    public static final int  WXLOGIN_CONTINUE = 0;// 继续轮询
    /**
     * These four values are the msg.what codes the handler switches on. Codes 0 and 2 leave
     * PollingLoginWechat.click true so polling may go on, and codes 1 and 3 set it false.
     */
    public static final int  WXLOGIN_UPDATE_SUCCESS = 1;// 登陆成功，更新
    public static final int  WXLOGIN_UPDATE_PASS = 2;// 扫码中-刷新显示，可继续轮询
    public static final int  WXLOGIN_FAIL = 3;// 登陆失败，显示信息，不调用轮询

    /**
     * The QR image and its status text are static so the static handler and callbacks can reach
     * them. They hold the views of the most recently created view and stay null until onCreateView
     * has run.
     */
    public static YdImageView yd_tvlogin_qrimg;
    public static TextView yd_tvlogin_qrimg_msg;
    private static RelativeLayout yd_tvlogin_qrimg_box;
    /**
     * Instance-only label, filled once in onCreateView with the fixed QR hint text from Constants.
     */
    private TextView yd_tvlogin_qrimg_text;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that runs this class's static initialization. Every branch sets PollingLoginWechat.click
     * first, which is the switch the handler uses to start or stop QR polling.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once ActivityContainer reports the login UI closed, each message only turns polling
            // off and returns. Late results therefore never touch views or finish an activity.
            if(!ActivityContainer.isLoginUIShowed()){
                Log.i("ActivityTVLogin", "登录框已关闭，不再处理消息");
                PollingLoginWechat.click=false;//控制轮询开关
                return;
            }
            switch (msg.what) {
                case WXLOGIN_CONTINUE:// 继续轮询
                    PollingLoginWechat.click=true;
                    break;
                // msg.obj is expected to be the login JSON string; it goes to loginHandler with
                // type "1" and then the activity closes. If msg.obj is null, toString throws
                // inside the try, the exception is printed and the activity stays open.
                case WXLOGIN_UPDATE_SUCCESS:// 登陆成功，更新
                    PollingLoginWechat.click=false;//控制轮询开关
                    try{
                        loginHandler(msg.obj.toString(),"1",mActivity);
                        mActivity.finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case WXLOGIN_UPDATE_PASS:// 扫码中-刷新显示，可继续轮询
                    PollingLoginWechat.click=true;
                    Toast.makeText(mActivity,"收到消息2："+msg.obj,Toast.LENGTH_LONG).show();
                    break;
                // On failure the reason is shown under the QR code; "" + msg.obj prints "null" for
                // a null object. Making the box focusable lets a TV remote reach it, and its click
                // listener calls showWxLoginQr for a fresh code.
                case WXLOGIN_FAIL:// 登陆失败，显示信息，不调用轮询
                    PollingLoginWechat.click=false;
                    yd_tvlogin_qrimg_msg.setVisibility(View.VISIBLE);
                    yd_tvlogin_qrimg_msg.setText("" + msg.obj);
                    yd_tvlogin_qrimg_box.setFocusable(true);// 可重试
                    break;
            }
        }
    };

    private ImageView yd_login_phone;
    private ImageView yd_login_visitor;

    private LinearLayout yd_linearLayout1;
    /**
     * SMS request gate. It is 0 when a code may be requested, set to 1 after the server accepts a
     * request, and reset to 0 when the 60-second countdown ends.
     */
    private Integer codeNumber = 0;

    /**
     * True while the home panel is shown; showHome sets it true and the phone and account
     * listeners set it false.
     */
    public Boolean hasShowHome = true;

    private CheckBox yd_login_a_checkbox;
    private TextView yd_login_a_gofind;
    private TextView yd_login_a_gologin;
    private TextView yd_login_a_gophone;
    private TextView yd_login_a_goreg;
    private TextView yd_login_a_xy;
    private TextView yd_login_a_yhxy;
    private TextView yd_login_a_yszc;
    private EditText yd_login_account;
    private ImageView yd_login_account_backico;
    private ImageView yd_login_account_index;
    private TextView yd_login_account_msg2;
    private Button yd_login_account_regist;
    private Button yd_login_account_submit;
    private LinearLayout yd_login_accountlayout;
    private LinearLayout yd_login_accountlayout_input3;
    private TextView yd_login_accountlayout_title;
    private EditText yd_login_code_edit;
    private CheckBox yd_login_p_checkbox;
    private TextView yd_login_p_gologin;
    private TextView yd_login_p_yhxy;
    private TextView yd_login_p_yszc;
    private EditText yd_login_password;
    private EditText yd_login_password2;
    private ImageView yd_login_phone_backico;
    private TextView yd_login_phone_codeview;
    private EditText yd_login_phone_edit;
    private TextView yd_login_phone_msg1;
    private Button yd_login_phone_submit;
    private LinearLayout yd_login_phonelayout;
    private TextView yd_login_pwdshow;

    // true：账号登录模式，false：账号注册模式
    private boolean modeLogin = true;
    // 60 手机登录，61 账号登录，62 首页
    private int typeLogin = 62;
    /**
     * Last account text typed while in login mode. It starts from the stored value of
     * getAccountNumber and is written back into the field each time changModeAccount enters login
     * mode.
     */
    private String account_savestr = "";

    /**
     * Must be called before onCreateView, because onCreateView copies these fields into the root
     * layout params. The argument order is height first: setHAndW(720, 1280) gives a 1280-wide,
     * 720-tall root. Left unset, both fields stay 0 and the root gets zero size.
     */
    public void setHAndW(int h,int w){
        height=h;
        width=w;
    }

    private int height,width;
    /**
     * Records the activity for the static paths and marks the login UI as shown. The handler
     * checks that flag before acting on any message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        ActivityContainer.setLoginUIStatus(true);
    }

    /**
     * Lets code outside the fragment lifecycle set the activity used by the static handler and
     * loginHandler without an attach.
     */
    public static void setmActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Inflates the layout by name through getIdentifier on the package of BaseFragment's activity
     * field. Some views are found with UIManager.getID and others with getIdentifier, both by
     * resource name. The cast of the root params needs a container that produces
     * FrameLayout.LayoutParams, as a FrameLayout does. The method ends by calling showWxLoginQr,
     * so a QR code is requested as soon as the view exists.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String pagename = activity.getPackageName();
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_tv_login", "layout", pagename),container, false);

        //Fragment 根据不同尺寸，手动设置大小
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams(); //取根布局当前的布局参数
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams); //使设置好的布局参数应用到根布局

        // The BaseFragment callback field is filled here from ActivityContainer; the account login
        // and register error paths call it with code 1.
        callback = ActivityContainer.getLoginCallback();

        /**
         * 游客登陆控制
         */
        yd_login_visitor = (ImageView)view.findViewById(UIManager.getID(mActivity, "yd_login_visitor"));
        // The guest button gets its click listener but starts hidden, so visitorCallback only runs
        // if the view is made visible again.
        yd_login_visitor.setOnClickListener(visitorCallback);
        yd_login_visitor.setVisibility(View.GONE);
        yd_login_phone = (ImageView)view.findViewById(UIManager.getID(mActivity, "yd_login_phone"));
        yd_login_phone.setOnClickListener(phoneCallback);
        //微信扫码登录
        yd_tvlogin_qrimg = (YdImageView)view.findViewById(UIManager.getID(mActivity, "yd_tvlogin_qrimg"));
        yd_tvlogin_qrimg_msg = (TextView)view.findViewById(getResources().getIdentifier("yd_tvlogin_qrimg_msg", "id", pagename));
        yd_tvlogin_qrimg_msg.setText("");
        // A click on the status box requests a new QR code and restarts polling.
        // NoDoubleClickListener is used so that repeated presses do not fire repeated requests.
        yd_tvlogin_qrimg_box = (RelativeLayout)view.findViewById(UIManager.getID(mActivity, "yd_tvlogin_qrimg_box"));// 登陆状态显示，可点击重试
        yd_tvlogin_qrimg_box.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showWxLoginQr();
            }
        });
        yd_tvlogin_qrimg_text = (TextView)view.findViewById(getResources().getIdentifier("yd_tvlogin_qrimg_text", "id", pagename));
        yd_tvlogin_qrimg_text.setText(Constants.SDK_String.TVLOGIN_QRIMG_TEXT());

        yd_linearLayout1 = (LinearLayout)view.findViewById(UIManager.getID(mActivity, "yd_linearLayout1"));
        /**
         * =============================手机登录==============================
         */
        yd_login_phonelayout = (LinearLayout)view.findViewById(UIManager.getID(mActivity, "yd_login_phonelayout"));// 手机登录模块
        yd_login_phone_edit = (EditText) view.findViewById(getResources().getIdentifier("yd_login_phone_edit", "id", pagename));//手机号
        yd_login_code_edit = (EditText) view.findViewById(getResources().getIdentifier("yd_login_code_edit", "id", pagename));//验证码
        yd_login_phone_codeview = (TextView) view.findViewById(getResources().getIdentifier("yd_login_phone_codeview", "id", pagename));//验证码按钮
        yd_login_phone_codeview.setOnClickListener(codeCallback);
        yd_login_phone_submit = (Button)view.findViewById(getResources().getIdentifier("yd_login_phone_submit", "id", pagename));// 手机登陆提交
        yd_login_phone_submit.setOnClickListener(phoneSubmitCallback);
        yd_login_phone_backico = (ImageView)view.findViewById(getResources().getIdentifier("yd_login_phone_backico", "id", pagename));// 返回
        yd_login_phone_backico.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showHome();
            }
        });
        yd_login_phone_msg1 = (TextView)view.findViewById(getResources().getIdentifier("yd_login_phone_msg1", "id", pagename));// 手机登陆提示文字

        /**
         * ================================账号登录====================================
         */
        yd_login_account_backico = (ImageView)view.findViewById(getResources().getIdentifier("yd_login_account_backico", "id", pagename));// 返回
        // The lookup may return null, so the listener is only set when the view exists. In
        // register mode the back arrow returns to login mode; in login mode it goes to the home
        // panel.
        if(yd_login_account_backico!=null) yd_login_account_backico.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(!modeLogin) {
                    modeLogin = true;
                    changModeAccount();
                }else showHome();
            }
        });

        yd_login_account_index = (ImageView)view.findViewById(UIManager.getID(mActivity, "yd_login_account_index"));// 切换到账号登录
        yd_login_account_index.setOnClickListener(accountCallback);
        yd_login_phone.setOnClickListener(phoneCallback);
        yd_login_accountlayout = (LinearLayout)view.findViewById(UIManager.getID(mActivity, "yd_login_accountlayout"));// 账号登录模块
        yd_login_accountlayout_input3 = (LinearLayout)view.findViewById(UIManager.getID(mActivity, "yd_login_accountlayout_input3"));
        yd_login_account = (EditText) view.findViewById(getResources().getIdentifier("yd_login_account", "id", pagename));//账号
        // Loads the stored account before the TextWatcher is attached. The field itself is filled
        // later, when changModeAccount enters login mode.
        account_savestr = getAccountNumber();
        yd_login_account.addTextChangedListener(accountStrChange);// 输入框变动监听
        yd_login_password = (EditText) view.findViewById(getResources().getIdentifier("yd_login_password", "id", pagename));//密码
        yd_login_pwdshow = (TextView) view.findViewById(getResources().getIdentifier("yd_login_pwdshow", "id", pagename));//密码显示
        yd_login_account_msg2 = (TextView)view.findViewById(getResources().getIdentifier("yd_login_account_msg2", "id", pagename));// 提示文字
        if(yd_login_pwdshow!=null) yd_login_pwdshow.setOnClickListener(pwdshowCallback);
        yd_login_account_submit = (Button)view.findViewById(getResources().getIdentifier("yd_login_account_submit", "id", pagename));// 账号登录提交
        if(yd_login_account_submit!=null) yd_login_account_submit.setOnClickListener(accountSubmitCallback);//登录
        yd_login_account_regist = (Button)view.findViewById(getResources().getIdentifier("yd_login_account_regist", "id", pagename));//账号注册
        if(yd_login_account_regist!=null) yd_login_account_regist.setOnClickListener(accountRegistCallback);//注册
        yd_login_accountlayout_title = (TextView)view.findViewById(getResources().getIdentifier("yd_login_accountlayout_title", "id", pagename));//账号登录、账号注册 title控制
        /**
         * 链接
         */
        // 服务条款
        yd_login_a_yhxy = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_yhxy", "id", pagename));
        yd_login_a_yhxy.setOnClickListener(ysUrl2Listener);
        // 隐私政策
        yd_login_a_yszc = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_yszc", "id", pagename));
        yd_login_a_yszc.setOnClickListener(ysUrl3Listener);
        // 前往手机
        yd_login_a_gophone = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_gophone", "id", pagename));
        // 前往登录
        yd_login_a_gologin = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_gologin", "id", pagename));
        // 前往 注册
        yd_login_a_goreg = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_goreg", "id", pagename));
        // 前往 找回密码
        yd_login_a_gofind = (TextView) view.findViewById(getResources().getIdentifier("yd_login_a_gofind", "id", pagename));
        // 阅读
        yd_login_a_checkbox = (CheckBox) view.findViewById(getResources().getIdentifier("yd_login_a_checkbox", "id", pagename));

        // 监听
        yd_login_a_gophone.setOnClickListener(phoneCallback);
        yd_login_a_gologin.setOnClickListener(accountReg2LogCallback);
        yd_login_a_goreg.setOnClickListener(accountLog2RegCallback);
        yd_login_a_gofind.setOnClickListener(gofindCallback);
        // Every new view starts the account panel in login mode, whatever mode a previous view was
        // in.
        modeLogin = true;
        // 阅读
        yd_login_p_checkbox = (CheckBox) view.findViewById(getResources().getIdentifier("yd_login_p_checkbox", "id", pagename));
        // 服务条款
        yd_login_p_yhxy = (TextView) view.findViewById(getResources().getIdentifier("yd_login_p_yhxy", "id", pagename));
        yd_login_p_yhxy.setOnClickListener(ysUrl2Listener);
        // 隐私政策
        yd_login_p_yszc = (TextView) view.findViewById(getResources().getIdentifier("yd_login_p_yszc", "id", pagename));
        yd_login_p_yszc.setOnClickListener(ysUrl3Listener);

        // 前往登录
        yd_login_p_gologin = (TextView) view.findViewById(getResources().getIdentifier("yd_login_p_gologin", "id", pagename));
        yd_login_p_gologin.setOnClickListener(accountCallback);

        //扫二维码通用调用
        showWxLoginQr();
        return view;
    }

    /**
     * Each call makes a new 8-character random code, sends it with the QR request and, on success,
     * hands the same code to PollingLoginWechat. Every refresh therefore polls for a new code. The
     * sign is the MD5 of deviceId, appId, channel, time and the fixed key string joined with no
     * separators: deviceId "d1", appId "a", channel "c" and time 42 give md5("d1ac42" + key).
     */
    private void showWxLoginQr(){
        try {

            Log.d("TALSARO","加载刷新二维码");
            JSONObject jsonb = new JSONObject();
            String code = FuncUtils.getRandStr(8);// 接口发出后的字符串
            try {
                Long time = System.currentTimeMillis();
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();
                String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
                String sdkVersion = SDKManager.getInstance().getSdkVersion();
                // Platform is sent as 1 when the SDK runs on a TV and 2 otherwise; the same rule
                // is used in every request builder below.
                int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
                String sdksecrect = "YOUR_SDK_SECRET";
                jsonb.put("appId", appId);
                jsonb.put("channelId", channel);
                jsonb.put("device", SDKManager.getInstance().getDevices());
                jsonb.put("time", time);
                jsonb.put("platform", platform);
                jsonb.put("deviceId", deviceId);
                jsonb.put("sdkVersion", sdkVersion);
                jsonb.put("code", code);
                String sign = Cryptography.md5(deviceId + appId + channel + time + sdksecrect);
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PostStringBuilder build = OkHttpUtils
                    .postString()
                    .url(COMMON_URL.API_LOGIN_QR)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonb.toString());
            // The request runs asynchronously. The toasts and view updates in these callbacks rely
            // on OkHttpUtils delivering them on the main thread.
            build.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String jsonData, int id) {
                    try {
                        JSONObject data = new JSONObject(jsonData);
                        int ret = data.getInt("ret");
                        // A ret value of 1 means success. content is itself a JSON string and is
                        // parsed a second time to read qrCodeUrl.
                        if(ret == 1){// 处理结果
                            JSONObject content = new JSONObject(data.getString("content"));
                            String qrUri = content.getString("qrCodeUrl");// 请求到的二维码
                            String qrTime = content.getString("time");
                            yd_tvlogin_qrimg.setImageURL(qrUri);// 请求到的二维码
                            // The old status text is cleared before polling starts on the code
                            // sent in this request.
                            yd_tvlogin_qrimg_msg.setText("");
                            // 开启轮询
                            PollingLoginWechat.getInstance(). pollingLogin(code);
                        }else{
                            // Any ret other than 1 shows the server's message; a missing message
                            // key throws and lands in the catch below.
                            String message = data.getString("message");
                            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换账号登录/注册模式
     */
    private void changModeAccount(){
        // Callers set modeLogin before calling this method. Login mode refills the account field
        // from account_savestr. Register mode empties the field while modeLogin is already false,
        // so the TextWatcher does not overwrite the saved text with an empty string. Register mode
        // also makes the password visible and labels the toggle "隐藏". Both modes clear the
        // password and move focus to the account field.
        if (modeLogin) {
            Log.d("TALSARO","登录模式");
            yd_login_account_submit.setVisibility(View.VISIBLE);
            yd_login_account_regist.setVisibility(View.GONE);
            yd_login_a_goreg.setVisibility(View.VISIBLE);
            yd_login_a_gofind.setVisibility(View.VISIBLE);
            yd_login_accountlayout_title.setText("账号登录");
            yd_login_account.setText(account_savestr);
        } else {
            Log.d("TALSARO","注册模式");
            yd_login_account_submit.setVisibility(View.GONE);
            yd_login_account_regist.setVisibility(View.VISIBLE);
            yd_login_a_goreg.setVisibility(View.GONE);
            yd_login_a_gofind.setVisibility(View.GONE);
            yd_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            yd_login_pwdshow.setText("隐藏");
            yd_login_accountlayout_title.setText("账号注册");
            yd_login_account.setText("");
        }
        yd_login_password.setText("");
        yd_login_account.setFocusable(true);
        yd_login_account.requestFocus();
    }

    /**
     * 跳转登陆首页
     */
    public void showHome(){
        // Shows the home panel, hides both login panels and puts focus on the phone button so
        // D-pad navigation starts there. typeLogin returns to 62.
        Log.d("TALSARO","showHome()");
        hasShowHome = true;
        yd_linearLayout1.setVisibility(View.VISIBLE);
        yd_login_phonelayout.setVisibility(View.GONE);
        yd_login_accountlayout.setVisibility(View.GONE);
        yd_login_phone.setFocusable(true);
        yd_login_phone.requestFocus();
        typeLogin = 62;
    }

    /**
     * Runs only for a first login of a new user. It reads the snake_case keys user_name, user_id
     * and password, while loginHandler reads camelCase keys from the same object. Name and
     * password go to SignUpPromptFragment. A register event carrying the raw user object is sent
     * through the CPS plugin once the listener receives a non-null CPSSDKInterface.
     */
    public static void registHandler(JSONObject user_obj) {
        com.solbedor.sdk.union.common.Log.i("registHandler---> start");
        try {
            final String userName = user_obj.optString("user_name");
            final String userID = user_obj.optString("user_id");

            SignUpPromptFragment.signUpInfo(userName,user_obj.optString("password"));

            CpsSDKPlugin.getCpsSdkNoEmpty(new CpsSDKPlugin.NoEmptyUseListener() {
                @Override
                public void noEmpty(@NonNull CPSSDKInterface cps) {
                    UserParameter parameter = new UserParameter();
                    parameter.setUserId(userID);
                    parameter.setUserName(userName);
                    parameter.setJh_channel(SDKManager.getInstance().getChannelId());
                    parameter.setImei(SDKManager.getInstance().getIMEI());


                    cps.registerEvent(true, CPSType.RegisterType.mobile, null, parameter, user_obj);
                }
            });
            com.solbedor.sdk.union.common.Log.i("registHandler---> END");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理登陆授权
     *
     * @param loginType 登录类型：0游客 1微信扫码 2手机号登录 3账号登录
     */
    public static void loginHandler(final String data,final String loginType,final Activity activity) {
        // The parsed object is final so the CPS listener and the menu step after the main try can
        // use it. Data that is not valid JSON returns here before anything is stored or reported.
        final JSONObject parsed;
        try {
            parsed = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // user, newRegister, realNameCertification and userId are required. If any is missing,
            // a JSONException skips storing and the login callback, but execution still reaches
            // the CPS login event and the menu update after the catch.
            JSONObject user_obj = parsed.getJSONObject("user");

            final Boolean newRegister = parsed.getBoolean("newRegister");// 新用户首次登录
            final Boolean realNameCertification = parsed.getBoolean("realNameCertification");// 是否需要进行实名认证

            if(newRegister) registHandler(user_obj);

            final String userId = user_obj.getString("userId");
            final String userName = user_obj.optString("userName");
            final String nick = user_obj.optString("nick");// 用户昵称
            final String phone = user_obj.optString("phone");// 用户手机号
            final String head = user_obj.optString("head");// 头像
            final Boolean bindWechat = user_obj.optBoolean("bindWechat");// 是否微信绑定

            // A null or empty login type is stored as "0".
            String _loginType = loginType;
            if(_loginType == null || _loginType.equals("")) _loginType = "0";
            final String token = parsed.optString("auth");// 登录头部授权

            final String authorizeCode = parsed.optString("authorizeCode");// 授权码

            // An empty auth value shows a toast and returns from the whole method. Nothing is
            // stored, no callback fires, and the CPS event and menu update are skipped as well.
            if(token==null||token.equals("")){
                Toast.makeText(mActivity, "获取身份认证失败！", Toast.LENGTH_LONG).show();
                return;
            }

            // 登陆成功后设置
            UnionSDK.getInstance().setLoginToken(token,_loginType);
            // The token and login type are stored before the user record. Auto login is turned on
            // for later starts.
            UnionSDK.getInstance().setAutoLogin(true);

            // 缓存用户信息
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(userId);
            userInfo.setUserName(userName);
            userInfo.setNickName(nick);
            userInfo.setAvatar(head);
            userInfo.setToken(token);
            userInfo.setBindWechat(bindWechat);
            // The user record is cached through UserManager with the same token that was just
            // stored.
            UserManager.getInstance().storeUserInfo(activity,userInfo,null);

            // When real-name checking is required, the login callback fires only after
            // AntiAddiction.authQuery answers. The result is built from the query's fields.
            // is_bind_ID_card "0" is cached as not bound and any other value, even an empty one,
            // as bound; "1" gives true and "0" gives false.
            if(realNameCertification){
                /**开启防沉迷、实名认证*/
                Constants.SDK_Params.SHOW_USERINFO_AUTH = true;
                AntiAddiction.getInstance().authQuery(token, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // 实名认证成功后相关缓存
                        String is_bind_card = data.optString("is_bind_ID_card") ;//是否绑定身份证
                        String is_adult = data.optString("is_adult") ;//是否成年
                        String realname = data.optString("auth_realname") ;//实名认证姓名
                        String idcard = data.optString("auth_idcard") ;//实名认证身份证号
                        String pi = data.optString("auth_pi") ;//实名认证pi
                        LocalRealnameAuth.getInstance().setAuth(UnionSDK.getInstance().getInitContext(),realname,idcard,!"0".equals(is_bind_card));//缓存认证信息
                        ActivityContainer.getLoginCallback().onFinished(
                                0,
                                UserInfo.makeLoginResponse(userId, userName,authorizeCode,is_bind_card,is_adult,realname,idcard,pi)
                        );
                    }
                }, activity);
            /**关闭防沉迷、实名认证*/
            }else {
                // 关闭防沉迷功能
                activity.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE).edit().putBoolean("yd_open_pollanti", false).apply();
                // Without real-name checking, the anti-addiction polling preference is stored as
                // false. The callback then receives "0" for both the card and adult flags and
                // empty strings for name, ID number and pi.
                ActivityContainer.getLoginCallback().onFinished(
                        0,
                        UserInfo.makeLoginResponse(userId, userName,authorizeCode,"0","0","","","")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 登陆cps事件
        CpsSDKPlugin.getCpsSdkNoEmpty(new CpsSDKPlugin.NoEmptyUseListener() {
            @Override
            public void noEmpty(@NonNull CPSSDKInterface cps) {
                // The CPS login event reads user_id from the top level of the parsed data, not the
                // user object's userId, so it sends an empty string when that key is absent.
                LoginParameter loginParameter = new LoginParameter();
                loginParameter.setImei(SDKManager.getInstance().getIMEI());
                loginParameter.setJh_channel(SDKManager.getInstance().getChannelId());

                cps.loginEvent(parsed.optString("user_id"),  null,
                        CPSType.LoginState.Success, loginParameter);
            }
        });
        // The float-window menu is optional: a missing menu_list throws a JSONException that is
        // ignored and leaves the menu unchanged. When present, Gson reads it as a list of
        // FloatButtonView.BtnData.
        try{
            String menu_list = parsed.getString("menu_list");
            FloatWindowSmallView.updateFunctions(
                    GsonUtil.gson().fromJson(menu_list, new TypeToken<List<FloatButtonView.BtnData>>() {
                    }.getType()));
        }catch (JSONException e){}
    }

    /**
     * Returns false only when the user object's phone is an empty string or the text "null";
     * optString gives "" when the key is missing. It returns true in every other case, including
     * content that cannot be parsed or has no user object. The callers bind a phone only on false.
     */
    public Boolean hasBandPhoneDialog(String data){
        try {
            JSONObject user_obj = new JSONObject(data).getJSONObject("user");
            if(user_obj!=null){
                String phone = user_obj.optString("phone");
                if(phone.equals("") || phone==null || phone.equals("null"))
                    return false;
            }
        } catch (JSONException e) {
        }
        return true;
    }


    /**
     * Shows the phone panel, hides home and account, focuses the number field and sets typeLogin
     * to 60.
     */
    NoDoubleClickListener phoneCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.d("TALSARO", "选择手机登录");
            hasShowHome = false;
            yd_linearLayout1.setVisibility(View.GONE);
            yd_login_phonelayout.setVisibility(View.VISIBLE);
            yd_login_accountlayout.setVisibility(View.GONE);
            yd_login_phone_edit.setFocusable(true);
            yd_login_phone_edit.requestFocus();
            typeLogin = 60;
        }
    };

    /**
     * Opens the account panel and always starts it in login mode, so a register form left open is
     * reset. typeLogin becomes 61.
     */
    NoDoubleClickListener accountCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.d("TALSARO", "选择账号登录");
            hasShowHome = false;
            yd_linearLayout1.setVisibility(View.GONE);
            yd_login_phonelayout.setVisibility(View.GONE);
            yd_login_accountlayout.setVisibility(View.VISIBLE);
            yd_login_accountlayout.setFocusable(true);
            modeLogin = true;
            changModeAccount();
            typeLogin = 61;
        }
    };

    /**
     * Switches the account panel to register mode. modeLogin is set first so changModeAccount and
     * the TextWatcher see the new mode.
     */
    NoDoubleClickListener accountLog2RegCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.d("TALSARO", "切换到注册模块");
            modeLogin = false;
            changModeAccount();
        }
    };

    /**
     * Switches back to login mode, which restores account_savestr into the account field.
     */
    NoDoubleClickListener accountReg2LogCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.d("TALSARO", "切换到账号登录模块");
            modeLogin = true;
            changModeAccount();
        }
    };

    /**
     * Hands the forgot-password flow to ActivityContainer as action 99, using BaseFragment's
     * activity rather than mActivity.
     */
    NoDoubleClickListener gofindCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Log.d("TALSARO", "忘记密码模块");
            ActivityContainer.invokeAction(BaseFragment.activity, 99, null, null);
        }
    };

    /**
     * Hides the soft keyboard for the clicked view's window; nothing happens if no
     * InputMethodManager is returned.
     */
    private void hideKeyboard(View view) {
        InputMethodManager localInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(localInputMethodManager != null){
            localInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Works only while codeNumber is 0; otherwise it shows a "too frequent" toast. A number
     * shorter than 11 characters just refocuses the field without a message, a looser check than
     * FuncUtils.isPhoneLegal in phoneSubmitCallback. The sign is md5(phone + time + key).
     */
    NoDoubleClickListener codeCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (codeNumber == 0) {
                try {
                    JSONObject jsonb = new JSONObject();
                    Long time = System.currentTimeMillis();
                    String phone = yd_login_phone_edit.getText().toString();
                    if (phone == null || phone.equals("") || phone.length() < 11) {
                        yd_login_phone_edit.setFocusable(true);
                        return;
                    }
                    String sign = Cryptography.md5(phone + time + "YOUR_SDK_SECRET");
                    jsonb.put("phone", phone);
                    jsonb.put("time", time);
                    jsonb.put("sign", sign);
                    PostStringBuilder build = OkHttpUtils
                            .postString()
                            .url(COMMON_URL.API_VERIFY_CODE)
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .content(jsonb.toString());
                    build.build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String jsonData, int id) {
                            try {
                                Log.d("API_LOGIN", new Gson().toJson(jsonData));
                                JSONObject data = new JSONObject(jsonData);
                                int ret = data.getInt("ret");

                                if (ret != 1) {
                                    String message = data.getString("message");
                                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                } else {
                                    // The gate closes only after the server accepts the request.
                                    // The countdown runs 60000 ms in 1000 ms ticks and shows whole
                                    // seconds: a tick at 59999 ms left shows 59999 / 1000 = "59秒".
                                    // onFinish reopens the gate and relabels the button.
                                    codeNumber = 1;
                                    new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            yd_login_phone_codeview.setText((millisUntilFinished / 1000) + "秒");
                                        }
                                        @Override
                                        public void onFinish() {
                                            codeNumber = 0;
                                            yd_login_phone_codeview.setText("重获验证码");
                                        }
                                    }.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else Toast.makeText(mActivity, "请勿频繁获取验证码", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Checks in order: a number that FuncUtils.isPhoneLegal accepts, a non-empty SMS code, and the
     * agreement checkbox. Each failed check toasts and stops. The sign joins phone, captcha,
     * deviceId, appId, channel, time and key in that order.
     */
    NoDoubleClickListener phoneSubmitCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            hideKeyboard(v);
            yd_login_phone_submit.findFocus();
            String phone = yd_login_phone_edit.getText().toString();
            if (phone == null || phone.equals("") || !FuncUtils.isPhoneLegal(phone)) {
                Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_LONG).show();
                yd_login_phone_edit.findFocus();
                return;
            }
            String captcha = yd_login_code_edit.getText().toString();
            if (captcha == null || captcha.equals("")) {
                Toast.makeText(mActivity, "请输入短信验证码", Toast.LENGTH_LONG).show();
                yd_login_code_edit.findFocus();
                return;
            }
            if(!yd_login_p_checkbox.isChecked()) {
                Toast.makeText(mActivity, "继续游戏前，需要您阅读并同意《用户协议》及《隐私政策》", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonb = new JSONObject();
            try {
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();
                String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
                String sdkVersion = SDKManager.getInstance().getSdkVersion();
                int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
                String sdksecrect = "YOUR_SDK_SECRET";
                Long time = System.currentTimeMillis();
                jsonb.put("phone", phone);
                jsonb.put("captcha", captcha);
                jsonb.put("appId", appId);
                jsonb.put("channelId", channel);
                jsonb.put("device", SDKManager.getInstance().getDevices());
                jsonb.put("time", time);
                jsonb.put("platform", platform);
                jsonb.put("deviceId", deviceId);
                jsonb.put("sdkVersion", sdkVersion);
                // MD5(phone + captcha + deviceId + appId + channelId + time + 密钥)
                String sign = Cryptography.md5(phone + captcha + deviceId + appId + channel + time + sdksecrect);
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(COMMON_URL.API_LOGIN_PHONE)
                        .mediaType(MediaType.parse("application/json; charset=utf-8;"))
                        .content(jsonb.toString());
                build.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            Log.d("API_LOGIN", new Gson().toJson(jsonData));
                            final JSONObject data = new JSONObject(jsonData);
                            int ret = data.getInt("ret");
                            // The error text stays under the phone form for 5000 ms. The new
                            // Handler binds to the Looper of the thread running this callback.
                            if (ret != 1) {
                                final String message = data.getString("message");
                                Toast.makeText(mActivity, "登录失败:", Toast.LENGTH_LONG).show();
                                yd_login_phone_msg1.setText(message);
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        yd_login_phone_msg1.setText("");
                                    }
                                }, 5000);
                            } else {
                                // On success LoginMaintainActivity runs first. Only in its
                                // callback does loginHandler process the content with type "2",
                                // after which the activity closes.
                                LoginMaintainActivity.invokeAction(mActivity, true, data, new ICallback() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject result) {
                                        try {
                                            ActivityTVLoginFragment.loginHandler(data.getString("content"),"2",mActivity);
                                            mActivity.finish();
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
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Guest login. When no login token is stored, the device field carries the full device info;
     * when a token exists it sends an empty object and adds a Bearer Authorization header. The
     * sign uses the same field order as the QR request. Success goes through
     * LoginMaintainActivity, then loginHandler with type "0".
     */
    NoDoubleClickListener visitorCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            String token = UnionSDK.getInstance().getLoginToken();
            JSONObject jsonb = new JSONObject();
            try {
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();
                String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
                String sdkVersion = SDKManager.getInstance().getSdkVersion();
                int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
                String sdksecrect = "YOUR_SDK_SECRET";
                Long time = System.currentTimeMillis();
                jsonb.put("appId", appId);
                jsonb.put("channelId", channel);
                jsonb.put("device", token==null||token.equals("")?SDKManager.getInstance().getDevices():new JSONObject());
                jsonb.put("time", time);
                jsonb.put("platform", platform);
                jsonb.put("deviceId", deviceId);
                jsonb.put("sdkVersion", sdkVersion);
                // MD5(deviceId + appId+ channel+ time + 密钥)
                String sign = Cryptography.md5(deviceId + appId + channel + time + sdksecrect);
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(COMMON_URL.API_LOGIN)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonb.toString());
                if(!token.equals("")) {
                    build.addHeader("Authorization", "Bearer " + token);
                }
                build.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            Log.d("API_LOGIN", new Gson().toJson(jsonData));
                            final JSONObject data = new JSONObject(jsonData);
                            int ret = data.getInt("ret");
                            if (ret != 1) {
                                Toast.makeText(mActivity, data.optString("message", "登录失败"), Toast.LENGTH_LONG).show();
                            } else {
                                LoginMaintainActivity.invokeAction(mActivity, true, data, new ICallback() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject result) {
                                        try {
                                            ActivityTVLoginFragment.loginHandler(data.getString("content"),"0",mActivity);
                                            mActivity.finish();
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
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compares the exact input type. Any type other than visible text, including whatever the
     * layout set first, switches to visible and "隐藏"; visible switches back to a masked password
     * and "显示".
     */
    NoDoubleClickListener pwdshowCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (yd_login_password.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                yd_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                yd_login_pwdshow.setText("隐藏");
            } else {
                yd_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                yd_login_pwdshow.setText("显示");
            }
        }
    };

    /**
     * Checks in order: account, password, then the agreement checkbox. The sign is md5(account +
     * password + appId + channel + time + key). A network error also reports code 1 with null data
     * to BaseFragment.callback, so the caller learns the attempt failed.
     */
    NoDoubleClickListener accountSubmitCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            hideKeyboard(v);
            yd_login_account_submit.findFocus();
            String account = yd_login_account.getText().toString();
            if (account == null || account.equals("")) {
                Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_LONG).show();
                yd_login_account.findFocus();
                return;
            }
            String password = yd_login_password.getText().toString();
            if (password == null || password.equals("")) {
                Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_LONG).show();
                yd_login_password.findFocus();
                return;
            }
            if(!yd_login_a_checkbox.isChecked()) {
                Toast.makeText(mActivity, "继续游戏前，需要您阅读并同意《用户协议》及《隐私政策》", Toast.LENGTH_LONG).show();
                yd_login_a_checkbox.findFocus();
                return;
            }
            JSONObject jsonb = new JSONObject();
            try {
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();
                String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
                String sdkVersion = SDKManager.getInstance().getSdkVersion();
                int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
                String sdksecrect = "YOUR_SDK_SECRET";
                Long time = System.currentTimeMillis();
                jsonb.put("account", account);
                jsonb.put("password", password);
                jsonb.put("appId", appId);
                jsonb.put("channelId", channel);
                jsonb.put("device", SDKManager.getInstance().getDevices());
                jsonb.put("time", time);
                jsonb.put("platform", platform);
                jsonb.put("deviceId", deviceId);
                jsonb.put("sdkVersion", sdkVersion);
                // MD5(account + password + appId + channelId + time + 密钥)
                String sign = Cryptography.md5(account + password + appId + channel + time + sdksecrect);
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(COMMON_URL.API_LOGIN_ACCOUNT)
                        .mediaType(MediaType.parse("application/json; charset=utf-8;"))
                        .content(jsonb.toString());
                build.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                        BaseFragment.callback.onFinished(1, null);
                    }
                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            Log.d("API_LOGIN", new Gson().toJson(jsonData));
                            final JSONObject data = new JSONObject(jsonData);
                            int ret = data.getInt("ret");
                            if (ret != 1) {
                                String message = data.getString("message");
                                Toast.makeText(mActivity, "登录失败:" + message, Toast.LENGTH_LONG).show();
                                yd_login_account_msg2.setText(message);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        yd_login_account_msg2.setText("");
                                    }
                                }, 5000);
                            } else {
                                // The account is saved only after the server returns ret 1, so a
                                // failed login does not replace the stored account name.
                                saveAccountNumber(yd_login_account.getText().toString());
                                LoginMaintainActivity.invokeAction(mActivity, true, data, new ICallback() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject result) {
                                        try {
                                            // 已绑定手机号直接登录，否则先进入绑定手机号
                                            if (hasBandPhoneDialog(data.getString("content"))) {
                                                ActivityTVLoginFragment.loginHandler(data.getString("content"), "3",mActivity);
                                            } else {
                                                ICallback callbackbandPhoneAfter = new ICallback() {
                                                    @Override public void onFinished(int retCode, JSONObject bindResult) {
                                                        if (retCode == 1) {
                                                            try {
                                                                ActivityTVLoginFragment.loginHandler(data.getString("content"), "3",mActivity);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                };
                                                Bundle params = new Bundle();
                                                try {
                                                    JSONObject content = new JSONObject(data.getString("content"));
                                                    params.putString("token",content.optString("auth"));
                                                }catch (Exception e){

                                                }

                                                ActivityContainer.invokeAction(UnionSDK.getInstance().getInitContext(),97,params,callbackbandPhoneAfter);
                                            }
                                            mActivity.finish();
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
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registration uses the same fields and sign as account login but posts to the register URL.
     * An empty account or password only moves focus with no toast; only the agreement check shows
     * a message. A network error reports code 1 to BaseFragment.callback.
     */
    NoDoubleClickListener accountRegistCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            hideKeyboard(v);
            yd_login_account_submit.findFocus();
            String account = yd_login_account.getText().toString();
            if (account == null || account.equals("")) {
                yd_login_account.findFocus();
                return;
            }
            String password = yd_login_password.getText().toString();
            if (password == null || password.equals("")) {
                yd_login_password.findFocus();
                return;
            }
            if(!yd_login_a_checkbox.isChecked()) {
                Toast.makeText(mActivity, "继续游戏前，需要您阅读并同意《用户协议》及《隐私政策》", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonb = new JSONObject();
            try {
                String appId = SdkInfo.getInstance().getAppKey();
                String channel = SDKManager.getInstance().getChannelId();
                String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
                String sdkVersion = SDKManager.getInstance().getSdkVersion();
                int platform = SDKManager.getInstance().isRunInTV() ? 1 : 2;
                String sdksecrect = "YOUR_SDK_SECRET";
                Long time = System.currentTimeMillis();
                jsonb.put("account", account);
                jsonb.put("password", password);
                jsonb.put("appId", appId);
                jsonb.put("channelId", channel);
                jsonb.put("device", SDKManager.getInstance().getDevices());
                jsonb.put("time", time);
                jsonb.put("platform", platform);
                jsonb.put("deviceId", deviceId);
                jsonb.put("sdkVersion", sdkVersion);
                // MD5(account + password + appId + channelId + time + 密钥)
                String sign = Cryptography.md5(account + password + appId + channel + time + sdksecrect);
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(COMMON_URL.API_REGIST_ACCOUNT)
                        .mediaType(MediaType.parse("application/json; charset=utf-8;"))
                        .content(jsonb.toString());
                build.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
                        BaseFragment.callback.onFinished(1, null);
                    }
                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            Log.d("API_REGIST", new Gson().toJson(jsonData));
                            final JSONObject data = new JSONObject(jsonData);
                            int ret = data.getInt("ret");
                            if (ret != 1) {
                                String message = data.getString("message");
                                Toast.makeText(mActivity, "注册失败："+message, Toast.LENGTH_LONG).show();
                                yd_login_account_msg2.setText(message);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        yd_login_account_msg2.setText("");
                                    }
                                }, 5000);
                            } else {
                                // After a successful registration the account is saved and
                                // "注册并登录成功" shows for 1000 ms. The phone check, binding route and
                                // closing of the activity then follow the same steps as account
                                // login.
                                saveAccountNumber(yd_login_account.getText().toString());
                                LoginMaintainActivity.invokeAction(mActivity, true, data, new ICallback() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject result) {
                                        try {
                                            yd_login_account_msg2.setText("注册并登录成功");
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    yd_login_account_msg2.setText("");
                                                }
                                            }, 1000);
                                            // 已绑定手机号直接登录，否则先进入绑定手机号
                                            if(hasBandPhoneDialog(data.getString("content"))) {
                                                ActivityTVLoginFragment.loginHandler(data.getString("content"),"3",mActivity);
                                            }else{
                                                ICallback callbackbandPhoneAfter = new ICallback() {
                                                    @Override public void onFinished(int retCode, JSONObject bindResult) {
                                                      if (retCode == 1) {
                                                          try {
                                                              ActivityTVLoginFragment.loginHandler(data.getString("content"),"3",mActivity);
                                                          } catch (Exception e) {
                                                              e.printStackTrace();
                                                          }
                                                      }
                                                    }
                                                };
                                                Bundle params = new Bundle();
                                                try {
                                                    JSONObject content = new JSONObject(data.getString("content"));
                                                    params.putString("token",content.optString("auth"));
                                                }catch (Exception e){

                                                }

                                                ActivityContainer.invokeAction(UnionSDK.getInstance().getInitContext(),97,params,callbackbandPhoneAfter);
                                            }
                                            mActivity.finish();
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
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the account under last_account in the same private preferences file loginHandler
     * writes to. Any exception, for example from a null mActivity, is swallowed and nothing is
     * stored.
     */
    public void saveAccountNumber(String account){
        try{
            SharedPreferences sp = mActivity.getSharedPreferences("TalsaroConfig", mActivity.MODE_PRIVATE);
            sp.edit().putString("last_account",account).apply();
        }catch (Exception e){

        }
    }

    /**
     * Reads last_account back and returns "" when the key is absent or the read throws.
     */
    public String getAccountNumber(){
        String account = "";
        try{
            SharedPreferences sp = mActivity.getSharedPreferences("TalsaroConfig", mActivity.MODE_PRIVATE);
            account = sp.getString("last_account","");
        }catch (Exception e){

        }
        return account;
    }

    /**
     * Hides the soft keyboard from the window of whichever view loses focus.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    //失去焦点时隐藏键盘
                    imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    };

    /**
     * Only afterTextChanged does any work. It copies the field into account_savestr in login mode
     * only, so text typed in register mode never becomes the remembered login account.
     */
    protected TextWatcher accountStrChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            Log.d("TALSARO", "beforeTextChanged");
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d("TALSARO", "onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable charSequence) {
            Log.d("TALSARO", "afterTextChanged");
            if(modeLogin) {
                account_savestr = yd_login_account.getText().toString();
                Log.d("TALSARO", "account_savestr:" + account_savestr);
            }
        }
    };

    //******* URL LINKS ********//
    NoDoubleClickListener ysUrl2Listener = new NoDoubleClickListener() {
        // Opens Constants.SDK_String.ys_url2 in WebActivityContainer with type 0; both the account
        // and phone panels use this listener for their terms link.
        @Override
        public void onNoDoubleClick(View v) {
            WebActivityContainer.invokeAction(mActivity, 0, Constants.SDK_String.ys_url2);
        }
    };
    /**
     * Opens Constants.SDK_String.ys_url3 the same way; both panels use it for their privacy link.
     */
    NoDoubleClickListener ysUrl3Listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            WebActivityContainer.invokeAction(mActivity, 0, Constants.SDK_String.ys_url3);
        }
    };
}
