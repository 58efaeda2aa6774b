/*
 * Provides a phone-binding screen, sized as a partial window, where the current account's user
 * enters a phone number and an SMS code. onCreate sizes the window, then calls initView, initData
 * and initOnClick in that order, because the later two use the views that initView finds.
 * Requesting a code starts a 45-second countdown that locks the code button, and a failed request
 * unlocks it early. A successful bind sets result 32 and closes the screen.
 */
package com.solbedor.sdk.union.ui.floatbutton;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.account.UserAction;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.ForgetPwdFragment;
import com.solbedor.sdk.union.ui.NoDoubleClickListener;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

/**
 * 绑定手机
 */

public class BindPhoneActivity extends Activity {


    private Activity mActivity;

    private TextView tv_user_name;
    private Button btn_back;
    private Button btn_send;
    private Button btn_code;
    private EditText etx_phone_number;
    private EditText etx_code;

    /**
     * Created anew by each countDown call; resetGetSMSCode relies on it being set, which holds
     * because sendSMSCode calls countDown before sending the request.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Android requires requestFeature before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(UIManager.getLayout(this, "yd_activity_account_bind_phone"));
        this.setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // In portrait the window is full width and two thirds of the screen height (1920 gives
        // 1280); otherwise it is full height and width divided by 1.5 (2340 gives 1560).
        if (SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (height / 1.5);
        } else {
            lp.width = (int) (width / 1.5);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(lp);
        // Must be set before initView, which passes mActivity to UIManager.getID.
        mActivity = this;

        initView();
        initData();
        initOnClick();
    }

    public void initView() {
        tv_user_name = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_bind_phone_user_name"));
        btn_back = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_back"));
        btn_send = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_bind_phone_send"));
        btn_code = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_bind_phone_get_code"));
        etx_phone_number = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_bind_phone_number"));
        etx_code = findViewById(UIManager.getID(mActivity, "yd_float_btn_account_bind_phone_code"));
    }

    public void initData() {
        // Assumes UserManager already holds the logged-in user's info.
        tv_user_name.setText("您的账号："+UserManager.getInstance().getUserInfo().getUserName());
    }

    public void initOnClick() {
        btn_send.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks in this order: the phone is not empty, it is exactly 11 characters long
                // (the digits themselves are not checked), and the code is not empty. For example,
                // a 10-character number only shows the length toast.
                if (TextUtils.isEmpty(etx_phone_number.getText())){
                    Toast.makeText(mActivity,"手机号不能为空",Toast.LENGTH_SHORT).show();
                } else if (etx_phone_number.getText().length()!=11){
                    Toast.makeText(mActivity,"手机号必须为11位",Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etx_code.getText())){
                    Toast.makeText(mActivity,"验证码不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    bindTel(etx_phone_number.getText().toString(),etx_code.getText().toString());
                }
            }
        });
        // The code button checks only the phone number, not the SMS code field.
        btn_code.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(etx_phone_number.getText())){
                    Toast.makeText(mActivity,"手机号不能为空",Toast.LENGTH_SHORT).show();
                } else if (etx_phone_number.getText().length()!=11){
                    Toast.makeText(mActivity,"手机号必须为11位",Toast.LENGTH_SHORT).show();
                } else {
                    sendSMSCode();
                }
            }
        });
        btn_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }


    /**
     * The countdown starts before the request, so the button stays locked while the request is in
     * flight. Codes 21, 240 and 170 unlock it and show the server's msg or a fallback text; 22
     * keeps the countdown running; any other code shows nothing and waits for the timer to end.
     */
    private void sendSMSCode() {
        final String telNumber = etx_phone_number.getText().toString();
        Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
        countDown();
        UserAction.getInstance().requestSMSCode(telNumber, "bind", new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 21:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "木有拿到验证码~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 240:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 22:
                        Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 170:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }


    /**
     * Sends the stored user name, the phone number and the code. Code 32 shows a toast, sets
     * result 32 and closes; 33, 240 and 170 only show the message and keep the screen open; any
     * other code does nothing.
     */
    @JavascriptInterface
    public void bindTel(String telNumber, String smsCode) {
        Log.i("bind tel, telNumber: " + telNumber + ", smsCode: " + smsCode);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);
        UserAction.getInstance().bindTel(userInfo.getUserName(), telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("bindTel, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 33:
                        Toast.makeText(mActivity, data.optString("msg", "绑定手机失败"), Toast.LENGTH_LONG).show();
                        break;
                    case 240:
                        Toast.makeText(mActivity, data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
                        break;
                    case 32:
                        Toast.makeText(mActivity, data.optString("msg", "绑定手机成功"), Toast.LENGTH_LONG).show();
                        setResult(32);
                        finish();
                        break;
                    case 170:
                        Toast.makeText(mActivity, data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }


    private void countDown() {
        btn_code.setClickable(false);
        // Runs 45000 ms with a tick every 1000 ms; the label shows whole seconds left through
        // integer division, so 44999 ms shows 44.
        countDownTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btn_code.setClickable(true);
                btn_code.setText("重新发送");
            }
        }.start();
    }

    private void resetGetSMSCode() {
        // Stops the running countdown so that its onTick no longer rewrites the label that is
        // reset below.
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }

    @Override
    protected void onDestroy() {
        // A timer exists only after a code was requested; cancelling it stops ticks from updating
        // views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


}
