/*
 * Lets a signed-in user bind a phone number by requesting a verification code and then submitting
 * the phone and code, or skip binding altogether. Both requests are JSON POSTs to COMMON_URL
 * endpoints, signed with an MD5 of their fields, a millisecond timestamp and a constant suffix,
 * and sent with the token from the fragment's extras as a Bearer header. codeNumber and a
 * 60-second CountDownTimer block new code requests after one succeeds. A successful bind and a
 * skip end the same way: they clear ActivityContainer.isbandPhoneDialogShow, report code 1 to
 * callback and finish the host activity. setHAndW has to run before onCreateView, and onAttach has
 * to run before onActivityCreated, which looks the views up through mActivity.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.util.FuncUtils;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindPhoneFragment extends BaseFragment {
    /**
     * Static, so every instance shares the most recently attached activity; the network callbacks
     * use it for toasts and for finish().
     */
    private static Activity mActivity;
    private String token;
    //绑定模块
    private TextView yd_bind_phone_msg1;
    private EditText yd_bind_phone_edit;//手机号
    private EditText yd_bind_code_edit;//验证码
    private TextView yd_bind_phone_codeview;//验证码入口
    private Button yd_bind_phone_submit;//确认绑定
    private Button yd_bind_phone_skip;//跳过绑定

    public LinearLayout yd_bind_phone;
    public TextView bind_text;
    /**
     * 0 means a code may be requested and 1 means a countdown is running; it becomes 1 only after
     * the server answers ret 1, and it returns to 0 in onFinish.
     */
    private Integer codeNumber = 0;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    //初始化的窗口大小
    private int height;
    /**
     * Filled by setHAndW and applied to the root view's layout params in onCreateView; both stay 0
     * until setHAndW is called.
     */
    private int width;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is resolved by name at runtime, and activity comes from BaseFragment;
        // because the view is inflated against container, the cast below needs container to
        // produce FrameLayout.LayoutParams.
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_bandphone", "layout", activity.getPackageName()), container, false);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        view.setLayoutParams(linearParams);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This token becomes the Bearer header on both the code request and the bind request.
        token = getExtra().getString("token");
        // Views are looked up in the host activity's hierarchy rather than the fragment's own
        // view, so the inflated layout must already be attached by this point.
        yd_bind_phone_edit = (EditText) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_edit", "id", activity.getPackageName()));
        yd_bind_code_edit = (EditText) mActivity.findViewById(getResources().getIdentifier("yd_bind_code_edit", "id", activity.getPackageName()));
        yd_bind_phone_codeview = (TextView) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_codeview", "id", activity.getPackageName()));
        yd_bind_phone_msg1 = (TextView) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_msg1", "id", activity.getPackageName()));
        yd_bind_phone_codeview.setOnClickListener(codeCallback);
        yd_bind_phone_submit = (Button) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_submit", "id", activity.getPackageName()));
        yd_bind_phone_submit.setOnClickListener(phoneSubmitCallback);
        yd_bind_phone_skip = (Button) mActivity.findViewById(getResources().getIdentifier("yd_bind_phone_skip", "id", activity.getPackageName()));
        yd_bind_phone_skip.setOnClickListener(phoneSkipCallback);
    }

    NoDoubleClickListener codeCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // While a countdown runs this branch is skipped and the else shows a "too frequent"
            // toast instead.
            if (codeNumber == 0) {

                try {
                    JSONObject jsonb = new JSONObject();
                    Long time = System.currentTimeMillis();
                    String phone = yd_bind_phone_edit.getText().toString();
                    // An empty phone stops here with no request; unlike submit, this path does not
                    // check the number with FuncUtils.isPhoneLegal.
                    if (!(phone != null && !phone.equals(""))) {
                        yd_bind_phone_edit.setFocusable(true);
                        return;
                    }
                    // The signed string is the phone digits, then the millisecond digits, then the
                    // constant suffix, with no separators, e.g. "13800000000" + "1234" + suffix.
                    String sign = Cryptography.md5(phone + time + "SIGN_SALT_PLACEHOLDER");
                    jsonb.put("phone", phone);
                    jsonb.put("time", time);
                    jsonb.put("sign", sign);

                    PostStringBuilder build = OkHttpUtils
                            .postString()
                            .url(COMMON_URL.API_BIND_VERIFY_CODE)
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .content(jsonb.toString());
                    build.addHeader("Authorization", "Bearer " + token);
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
                                // Any ret other than 1 counts as a failure, and the server's
                                // message is shown; codeNumber stays 0, so the user can retry at
                                // once.
                                if (data.getInt("ret") != 1) {
                                    Toast.makeText(mActivity, data.getString("message"), Toast.LENGTH_LONG).show();
                                } else {
                                    codeNumber = 1;
                                    // 60000 ms total with 1000 ms ticks; the label shows whole
                                    // seconds by integer division, e.g. 45500 ms left shows "45秒".
                                    timer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            yd_bind_phone_codeview.setText(millisUntilFinished / 1000 + "秒");
                                        }
                                        @Override
                                        public void onFinish() {
                                            // Reopens the gate and switches the label to a "get
                                            // code again" prompt.
                                            codeNumber = 0;
                                            yd_bind_phone_codeview.setText("重获验证码");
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
            } else {
                Toast.makeText(mActivity, "请勿频繁获取验证码", Toast.LENGTH_LONG).show();
            }

        }
    };
    NoDoubleClickListener phoneSubmitCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            yd_bind_phone_submit.findFocus();
            String phone = yd_bind_phone_edit.getText().toString();
            // Submit needs a non-empty phone that also passes FuncUtils.isPhoneLegal, then a
            // non-empty captcha; on failure it focuses the offending field and sends nothing.
            if (!(phone != null && !phone.equals("") && FuncUtils.isPhoneLegal(phone))) {
                yd_bind_phone_edit.requestFocus();
                return;
            }
            String captcha = yd_bind_code_edit.getText().toString();
            if (!(captcha != null && !captcha.equals(""))) {
                yd_bind_code_edit.requestFocus();
                return;
            }
            JSONObject jsonb = new JSONObject();
            try {
                Long time = System.currentTimeMillis();
                jsonb.put("phone", phone);
                jsonb.put("captcha", captcha);
                jsonb.put("time", time);
                // The field order here is phone, captcha, time, suffix, which differs from the
                // code request's phone, time, suffix.
                String sign = Cryptography.md5(phone + captcha + time + "SIGN_SALT_PLACEHOLDER");
                jsonb.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                PostStringBuilder build = OkHttpUtils
                        .postString()
                        .url(COMMON_URL.API_BIND_PHONE)
                        .mediaType(MediaType.parse("application/json; charset=utf-8;"))
                        .content(jsonb.toString());
                build.addHeader("Authorization", "Bearer " + token);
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
                            // On failure the message appears both as a toast and in the msg1
                            // label, and the label is cleared 5000 ms later.
                            if (data.getInt("ret") != 1) {
                                String msg1 = data.getString("message");
                                Toast.makeText(mActivity, data.optString("message", "注册失败：" + msg1), Toast.LENGTH_LONG).show();
                                yd_bind_phone_msg1.setText(msg1);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        yd_bind_phone_msg1.setText("");
                                    }
                                }, 5000);
                            } else {

                                // The flag is cleared right away, while the callback and finish
                                // wait 1000 ms so "绑定成功" stays visible; the callback gets 1 and
                                // null, the same as a skip.
                                ActivityContainer.isbandPhoneDialogShow = false;
                                data.put("loginType", "2");
                                yd_bind_phone_msg1.setText("绑定成功");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFinished(1, null);
                                        }
                                        mActivity.finish();
                                    }
                                }, 1000);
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
    NoDoubleClickListener phoneSkipCallback = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            overBind();
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick calls from writing to yd_bind_phone_codeview after the
        // fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 保存对话框的宽高，在创建视图时使用
     */
    public void setHAndW(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * Ends the flow at once with the same outcome as a successful bind: callback gets 1 and null,
     * the show flag is cleared and the host activity finishes.
     */
    public void overBind() {
        Log.d("TALSARO", "跳过绑定");
        if (callback != null) {
            callback.onFinished(1, null);
        }
        ActivityContainer.isbandPhoneDialogShow = false;
        mActivity.finish();
    }
}
