/*
 * Drives an account-binding screen with three panels inside the host activity: a home panel
 * offering two choices, a phone panel that sends a verification code and then submits phone plus
 * code, and a QR panel that fetches a QR image and starts a poller. Each request is a JSON POST
 * through OkHttpUtils that carries the login token as a Bearer header and an MD5 sign built from
 * the payload values, the timestamp and a constant secret. Poller results come back as messages on
 * the static handler, which writes to the static message view and, on success, closes the activity
 * after one second. setHAndW must run before onCreateView, and onActivityCreated must run before
 * any panel switch, since it looks up every view.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.view.YdImageView;
import com.solbedor.sdk.union.util.FuncUtils;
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

public class ActivityBindFragment  extends BaseFragment {
    /**
     * Message codes read by the static handler. USERINFO_UPDATE_SUCCESS finishes the activity; the
     * other three only show msg.obj as text.
     */
    public static final int USERINFO_UPDATE_SUCCESS = 1;
    public static final int USERINFO_UPDATE_PASS = 2;
    public static final int USERINFO_UPDATE_CANCEL = 3;
    public static final int USERINFO_UPDATE_TIMEOUT = 4;
    /**
     * Static so the static handler can write to it. It is assigned in onActivityCreated, so
     * handler messages must arrive only after that has run.
     */
    public static TextView yd_bind_qrimg_msg;
    private  Button yd_bind_back_btn;
    private  EditText yd_bind_phone_edit;
    private  EditText yd_bind_code_edit;
    private  Button yd_bind_phone_submit;
    /**
     * Shared by every instance and handed to PollingBindWechat in showBindQr. It reads mActivity
     * and yd_bind_qrimg_msg, both static, so it acts on whichever activity and view were assigned
     * last.
     */
    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case USERINFO_UPDATE_PASS:
                    // msg.obj + "" turns a null object into the text null instead of throwing.
                    // PASS updates the text but leaves visibility unchanged, unlike CANCEL and
                    // TIMEOUT.
                    Toast.makeText(mActivity, "收到消息2："+msg.obj, Toast.LENGTH_LONG).show();
                    yd_bind_qrimg_msg.setText(msg.obj + "");
                    break;
                case USERINFO_UPDATE_CANCEL:
                    Toast.makeText(mActivity, msg.obj + "", Toast.LENGTH_LONG).show();
                    yd_bind_qrimg_msg.setVisibility(View.VISIBLE);
                    yd_bind_qrimg_msg.setText(msg.obj + "");
                    break;
                case USERINFO_UPDATE_TIMEOUT:
                    Toast.makeText(mActivity, msg.obj + "", Toast.LENGTH_LONG).show();
                    yd_bind_qrimg_msg.setVisibility(View.VISIBLE);
                    yd_bind_qrimg_msg.setText(msg.obj + "");
                    break;
                case USERINFO_UPDATE_SUCCESS:
                    Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_LONG).show();
                    yd_bind_qrimg_msg.setText("绑定成功");
                    // Delays finishing by 1000 ms so the success toast and text are visible before
                    // the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    }, 1000);
                    break;
            }
        }
    };
    private ImageView yd_bind_phone_backico;
    private TextView yd_bind_phone_codeview;
    public CheckBox autocheckView;
    public LinearLayout bind_phonelayout;
    public YdImageView bindqrview;
    public LinearLayout bind_wxlayout;
    public RelativeLayout bind_qrimg_box;
    public TextView bind_text;
    /**
     * Static and set in onAttach. Listeners, network callbacks and the static handler use it for
     * toasts, view lookups and finish().
     */
    private static Activity mActivity;

    /**
     * Size applied in onCreateView. Both stay 0 unless setHAndW is called first.
     */
    private int height;
    private int width;
    private TextView yd_bind_foottext;
    public LinearLayout homeLayout;
    public ImageView bindqr;
    public LinearLayout yd_bind_wechat;
    public LinearLayout yd_bind_phone;
    /**
     * Set when a panel is opened and cleared by showHome and onDestroy. hasDoBaind_wx decides
     * whether the poller must be stopped.
     */
    public Boolean hasDoBaind_wx = false;
    public Boolean hasDoBaind_phone = false;
    public Boolean isTV = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through getIdentifier, so it must exist under
        // that name in the host package. The cast that follows needs the container to produce
        // FrameLayout params.
        View view =inflater.inflate(getResources().getIdentifier("iyd_fragment_bind", "layout", activity.getPackageName()), container, false);
        // force the view to the size given by setHAndW
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        view.setLayoutParams(linearParams);
        return view;
    }

    /**
     * Both branches forward the new state to UnionSDK; only turning it off shows a toast.
     */
    private CompoundButton.OnCheckedChangeListener autoCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                UnionSDK.getInstance().setAutoLogin(isChecked);
            } else {
                UnionSDK.getInstance().setAutoLogin(isChecked);
                Toast.makeText(mActivity, "已取消自动登录", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Swaps the home panel for the phone panel and records that the phone flow was entered.
     */
    private NoDoubleClickListener bindPhoneClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            bind_phonelayout.setVisibility(View.VISIBLE);
            homeLayout.setVisibility(View.GONE);
            bind_phonelayout.setFocusable(true);
            hasDoBaind_phone = true;
        }
    };

    /**
     * Also attached to bind_qrimg_box, so tapping the QR box repeats the whole request and fetches
     * a fresh QR under a new random code.
     */
    private NoDoubleClickListener bindWxClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            bind_wxlayout.setVisibility(View.VISIBLE);
            homeLayout.setVisibility(View.GONE);
            bind_wxlayout.setFocusable(true);
            hasDoBaind_wx = true;
            // Clears any earlier status text before the new request.
            yd_bind_qrimg_msg.setText("");
            showBindQr();
        }
    };


    /**
     * Gate for the code button: 0 allows a request and 1 means a countdown is running. Only the
     * server success path sets 1, and only the timer's onFinish resets it to 0.
     */
    private Integer codeNumber = 0 ;
    /**
     * Kept in a field so onDestroy can cancel a running countdown.
     */
    private CountDownTimer timer;
    NoDoubleClickListener codeCallback =  new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if(codeNumber == 0){
                try {
                    String token = UnionSDK.getInstance().getLoginToken();
                    JSONObject jsonb =new  JSONObject();
                    Long time = System.currentTimeMillis();
                    String phone = yd_bind_phone_edit.getText().toString();
                    // Only emptiness is checked here; the phone format is checked by isPhoneLegal
                    // at submit time. An empty number just moves focus and sends nothing.
                    if(phone != null && !phone.equals("")) {
                        // The sign is the MD5 of phone, timestamp in milliseconds and secret,
                        // concatenated in that order. For example, phone 123 at time 1000 hashes
                        // "1231000" followed by the secret. The same phone and time go in the
                        // body.
                        String sign = Cryptography.md5(phone + time + "YOUR_SDK_SECRET");
                        jsonb.put("phone", phone);
                        jsonb.put("time", time);
                        jsonb.put("sign", sign);
                        PostStringBuilder build = OkHttpUtils.postString()
                                .url(COMMON_URL.API_BIND_VERIFY_CODE)
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .content(jsonb.toString());
                        // The token from UnionSDK is sent as a Bearer Authorization header without
                        // the emptiness check that showBindQr makes.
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
                                            Log.d("API_LOGIN", new Gson().toJson(jsonData));
                                            JSONObject data = new JSONObject(jsonData);
                                            // Any ret other than 1 is a failure, and its message
                                            // is shown. A missing ret or message throws and is
                                            // only logged by the catch below.
                                            if (data.getInt("ret") != 1) {
                                                String message = data.getString("message");
                                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                            } else {
                                                codeNumber = 1;
                                                // A 60-second countdown ticking each second. onTick
                                                // shows whole seconds by integer division, e.g.
                                                // 59999 ms left shows 59.
                                                timer = new CountDownTimer(60000, 1000) {
                                                    public void onTick(long millisUntilFinished) {
                                                        yd_bind_phone_codeview.setText((millisUntilFinished / 1000) + "秒");
                                                    }
                                                    public void onFinish() {
                                                        // Re-enables requests and replaces the countdown
                                                        // text.
                                                        codeNumber = 0;
                                                        yd_bind_phone_codeview.setText("重获验证码");
                                                    }
                                                }.start();
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }else{
                        yd_bind_phone_edit.setFocusable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(mActivity, "请勿频繁获取验证码", Toast.LENGTH_LONG).show();
            }
        }
    };

    NoDoubleClickListener phoneSubmitCallback =  new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            yd_bind_phone_submit.findFocus();
            String phone = yd_bind_phone_edit.getText().toString();

            // An empty or invalid phone focuses the phone field and nothing is sent. Past that
            // check, an empty captcha focuses the code field instead.
            if(phone==null || phone.equals("") || !FuncUtils.isPhoneLegal(phone)){
                yd_bind_phone_edit.requestFocus();
            }else {
                String captcha = yd_bind_code_edit.getText().toString();
                if(captcha== null || captcha.equals("")){
                    yd_bind_code_edit.requestFocus();
                }else {
                    String token = UnionSDK.getInstance().getLoginToken();
                    JSONObject jsonb = new JSONObject();
                    try {
                        Long time = System.currentTimeMillis();
                        jsonb.put("phone", phone);
                        jsonb.put("captcha", captcha);
                        jsonb.put("time", time);
                        // The sign concatenates phone, captcha, timestamp and secret in that order
                        // before hashing.
                        String sign = Cryptography.md5(phone + captcha + time + "YOUR_SDK_SECRET");
                        jsonb.put("sign", sign);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                try {
                    PostStringBuilder build = OkHttpUtils.postString()
                            .url(COMMON_URL.API_BIND_PHONE)
                            .mediaType(MediaType.parse("application/json; charset=utf-8;"))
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
                                        Log.d("API_LOGIN", new Gson().toJson(jsonData));
                                        JSONObject data = new JSONObject(jsonData);
                                        // On failure the server message is shown, falling back to
                                        // a default text when message is absent.
                                        if (data.getInt("ret") != 1) {
                                            Toast.makeText(mActivity, data.optString("message", "登录失败"), Toast.LENGTH_LONG).show();
                                        } else {
                                            data.put("loginType", "2");
                                            // Success shows the result on the submit button and
                                            // finishes the activity after 1000 ms.
                                            yd_bind_phone_submit.setText("绑定成功");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mActivity.finish();
                                                }
                                            }, 1000);
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches the login callback from ActivityContainer into the inherited callback field.
        callback = ActivityContainer.getLoginCallback();
        // Views are looked up in the host activity, not in the fragment's own view, by resource
        // name through either UIManager.getID or getIdentifier. A missing name yields a null view,
        // and the listener setup that follows then throws.
        homeLayout = (LinearLayout) mActivity.findViewById(UIManager.getID(mActivity, "yd_bind_homeLayout"));
        yd_bind_wechat = (LinearLayout) mActivity.findViewById(getResources().getIdentifier("yd_bind_wechat", "id", activity.getPackageName()));
        yd_bind_phone = (LinearLayout) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone", "id", activity.getPackageName()));
        yd_bind_wechat.setOnClickListener(bindWxClick);
        yd_bind_phone.setOnClickListener(bindPhoneClick);
        bind_phonelayout = (LinearLayout) mActivity.findViewById(UIManager.getID(mActivity,"yd_bind_phonelayout"));
        yd_bind_phone_edit = (EditText) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_edit", "id", activity.getPackageName()));
        yd_bind_code_edit = (EditText) mActivity.findViewById(getResources().getIdentifier("yd_bind_code_edit", "id", activity.getPackageName()));

        yd_bind_phone_codeview = (TextView) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_codeview", "id", activity.getPackageName()));
        yd_bind_phone_codeview.setOnClickListener(codeCallback);
        yd_bind_phone_submit = (Button) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_submit", "id", activity.getPackageName()));
        yd_bind_phone_submit.setOnClickListener(phoneSubmitCallback);
        yd_bind_phone_backico = (ImageView) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_backico", "id", activity.getPackageName()));
        // The back icon in the phone panel returns to the home panel.
        yd_bind_phone_backico.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                showHome();
            }
        });

        yd_bind_foottext = (TextView) mActivity.findViewById(getResources().getIdentifier("yd_bind_foottext", "id", activity.getPackageName()));
        yd_bind_foottext.setText(Constants.SDK_String.LOGIN_BIND_FOOT_TEXT());
        yd_bind_back_btn = (Button) mActivity.findViewById(getResources().getIdentifier("yd_bind_back_btn", "id", activity.getPackageName()));
        // Delegates to the activity's own back handling instead of switching panels.
        yd_bind_back_btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mActivity.onBackPressed();
            }
        });
        yd_bind_back_btn.requestFocus();


        bind_wxlayout = (LinearLayout) mActivity.findViewById(UIManager.getID(mActivity,"yd_bind_wxlayout"));
        bindqrview = (YdImageView) mActivity.findViewById(UIManager.getID(mActivity, "yd_bind_wxqr"));
        bind_qrimg_box = (RelativeLayout) mActivity.findViewById(UIManager.getID(mActivity, "yd_bind_qrimg_box"));
        // Tapping the QR box reruns bindWxClick, which requests a new QR.
        bind_qrimg_box.setOnClickListener(bindWxClick);
        yd_bind_qrimg_msg = (TextView) mActivity.findViewById(getResources().getIdentifier("yd_bind_qrimg_msg", "id", activity.getPackageName()));
        // Starts on the home panel with both flow flags cleared.
        showHome();
    }

    /**
     * Must be called before onCreateView to take effect.
     */
    public void setHAndW(int h, int w) {
        height = h;
        width = w;
    }

    /**
     * Shows the home panel, hides both bind panels and makes them unfocusable, stops the poller if
     * the QR flow was entered, then clears both flags. It runs at start-up and from the phone
     * panel's back icon.
     */
    public void showHome() {
        Log.i("TALSARO","showHome()");
        homeLayout.setVisibility(View.VISIBLE);
        bind_phonelayout.setVisibility(View.GONE);
        bind_phonelayout.setFocusable(false);
        bind_wxlayout.setVisibility(View.GONE);
        bind_wxlayout.setFocusable(false);
        yd_bind_back_btn.setFocusable(true);
        // Must run before the flags are cleared, because the check reads hasDoBaind_wx.
        if(hasDoBaind_wx ){
            onDestoryBind();
        }
        hasDoBaind_phone = false;
        hasDoBaind_wx = false;
    }

    /**
     * Requests a binding QR by sending a random 8-character code, the app key, the timestamp and a
     * sign. On success it loads the returned image URL and starts polling with the static handler.
     */
    private void showBindQr() {
        try {
            String token = UnionSDK.getInstance().getLoginToken();
            // An empty token stops here with a toast. A null token throws and is only logged by
            // the outer catch.
            if(token.equals("")){
                Toast.makeText(mActivity, "token获取失败，请重新登录", Toast.LENGTH_LONG).show();
            }else{
                JSONObject jsonb =new  JSONObject();
                try {
                    String code = FuncUtils.getRandStr(8);
                    String appId = SdkInfo.getInstance().getAppKey();
                    String sdk_secret= "YOUR_SDK_SECRET";
                    Long time = System.currentTimeMillis();
                    // The sign concatenates code, appId, timestamp and secret in that order.
                    String sign = Cryptography.md5(code+appId+time+sdk_secret);
                    jsonb.put("code", code);
                    jsonb.put("appId", appId);
                    jsonb.put("time", time);
                    jsonb.put("sign", sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostStringBuilder build = OkHttpUtils.postString()
                        .url(COMMON_URL.API_BIND_WX)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonb.toString());
                build.addHeader("Authorization", "Bearer "+token);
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
                                    if (data.getInt("ret") == 1) {
                                        // content holds a JSON string, so it is parsed a second
                                        // time to read qrCodeUrl.
                                        JSONObject object= new JSONObject(data.getString("content"));
                                        String qrUri = object.getString("qrCodeUrl");
                                        // The value is discarded, but getString throws when time
                                        // is missing, which skips setting the image and starting
                                        // the poller.
                                        object.getString("time");
                                        bindqrview.setImageURL(qrUri);
                                        // The handler is registered before polling starts, so poll
                                        // results reach the handler's message cases.
                                        PollingBindWechat.setHandler(handler);
                                        PollingBindWechat.getInstance().polling();
                                    } else {
                                        String message = data.getString("message");
                                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                    }
                                }catch(Exception e){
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
        Log.i("TALSARO","onDestroy()");
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if(hasDoBaind_wx ){
            onDestoryBind();
        }
        hasDoBaind_wx = false;
        hasDoBaind_phone =false ;
    }

    /**
     * Stops the shared PollingBindWechat instance. showHome and onDestroy call it only when the QR
     * flow was entered.
     */
    public void onDestoryBind(){
        Log.i("TALSARO","onDestoryBind()");
        PollingBindWechat.getInstance().onDestory();
    }
}
