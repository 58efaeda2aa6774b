/*
 * Runs the password reset screen. The user enters a phone number, requests an SMS code, types a
 * new password and the code, then confirms. Requesting a code starts a 45 second countdown that
 * disables the code button, and a success reply sets isSMSCodeSent. Confirm validates all input
 * locally, asks the server to check the code, and on success resets the password and leaves
 * through the host's back-press handler. Each server step replies through an ICallback whose
 * result code chooses either a toast or the next step.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.account.UserAction;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.util.Validator;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class ForgetPwdFragment extends BaseFragment {

    /**
     * Views and the timer belong to this instance; the timer is cancelled when the view goes.
     */
    private Button btnOk;
    private Button btnBack;
    private Button btnGetCode;
    private CountDownTimer countDownTimer;
    private EditText etxTelNum;
    private EditText etxPassword;
    private EditText etxVerifyCode;
    /**
     * Set to true only when a code request succeeds, and never cleared in this class.
     */
    private boolean isSMSCodeSent = false;

    @SuppressLint("NewApi") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reassigns the static activity shared by every BaseFragment to this fragment's host.
        activity = getActivity();
        View view = inflater.inflate(getResources().getIdentifier("iyd_fragment_forgetpwd", "layout", activity.getPackageName()), container, false);
        String packageName = activity.getPackageName();
        etxTelNum = (EditText) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_edit_text_tel", "id", packageName));
        etxPassword = (EditText) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_edit_text_new_password", "id", packageName));
        etxVerifyCode = (EditText) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_edit_text_verify_code", "id", packageName));
        btnGetCode = (Button) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_btn_verify_code", "id", packageName));
        btnOk = (Button) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_btn_ok", "id", packageName));
        btnBack = (Button) view.findViewById(getResources().getIdentifier("yd_jh_forgetpwd_btn_back", "id", packageName));

        etxTelNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The number is checked when the field loses focus; a bad number only shows a
                // toast and does not stop the user from moving on.
                if (!hasFocus) {
                    String telNum = etxTelNum.getText().toString();
                    boolean validated = Validator.validatePhoneNum(telNum);
                    if (!validated) {
                        Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        etxVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String smsCode = etxVerifyCode.getText().toString();
                    // An empty field also counts as invalid, so leaving the code field blank shows
                    // the toast.
                    boolean validated = (smsCode != null) && !smsCode.isEmpty() && Validator.validateSMSCode(smsCode.trim());
                    if (!validated) {
                        Toast.makeText(activity, "验证码不对~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        etxVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the code field goes straight to resetPassword and skips the server code
                // check that the confirm button makes through checkSMSCode. Returning false leaves
                // the event unconsumed, so the keyboard's default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isSMSCodeSent && validateInput()) {
                        resetPassword();
                    }
                }

                return false;
            }
        });

        etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password field requests an SMS code if the phone number is valid and
                // no countdown is running. Any other editor action returns true and is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String telNumber = etxTelNum.getText().toString();
                    if (Validator.validatePhoneNum(telNumber) && btnGetCode.isClickable()) {
                        sendSMSCode();
                    }
                    return false;
                }

                return true;
            }
        });


        btnBack.setOnClickListener(noDoubleClickListener);
        btnGetCode.setOnClickListener(noDoubleClickListener);
        btnOk.setOnClickListener(noDoubleClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer's ticks from writing to the button after the view is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            // Back stops the countdown and restores the code button's label and clickability
            // before handing control to the host's IBackPress.
            if (id == btnBack.getId()) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");
                backPress.onBackPress();
            } else if (id == btnGetCode.getId()) {
                String telNum = etxTelNum.getText().toString();
                boolean validated = Validator.validatePhoneNum(telNum);
                // An invalid number only shows a toast, and no countdown starts.
                if (validated) {
                    sendSMSCode();
                } else {
                    Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
                }
            } else if (id == btnOk.getId()) {
                // Confirm needs a successful code request first and valid local input second; only
                // then does it ask the server to check the code.
                if (isSMSCodeSent) {
                    if (validateInput()) {
                        checkSMSCode();
                    }
                } else {
                    Toast.makeText(activity, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    //验证输入
    private boolean validateInput() {
        // The checks run in order and stop at the first failure, which gets its own toast.
        // Example: a password of "  abc12  " trims to "abc12", which is 5 characters, so it fails
        // the 6 to 20 length check before the character check runs.
        boolean validated = false;
        String telNumber = etxTelNum.getText().toString().trim();
        String password = etxPassword.getText().toString().trim();
        String smsCode = etxVerifyCode.getText().toString().trim();

        if(!Validator.validatePhoneNum(telNumber)) {
            Toast.makeText(activity, "手机号码有误", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(activity, "密码 必须为6-20位", Toast.LENGTH_SHORT).show();
        } else if (!Validator.validatePassword(password)){
            Toast.makeText(activity, "密码包含非法字符~", Toast.LENGTH_SHORT).show();
        } else if (!Validator.validateSMSCode(smsCode)){
            Toast.makeText(activity, "验证码不对啊~", Toast.LENGTH_SHORT).show();
        } else {
            validated = true;
        }

        return validated;
    }

    /**
     * Disables the code button and counts down 45 seconds in 1 second ticks. Each tick shows the
     * whole seconds left by integer division, so 12400 ms shows 12. At the end the button is
     * clickable again with a resend label. Each call replaces the field, so only the latest timer
     * can be cancelled later.
     */
    private void countDown() {
        btnGetCode.setClickable(false);
        countDownTimer = new CountDownTimer(45000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnGetCode.setClickable(true);
                btnGetCode.setText("重新发送");
            }
        }.start();
    }

    private void resetGetSMSCode() {
        // countDownTimer is non-null here, because sendSMSCode calls countDown before making the
        // request whose callback reaches this method.
        countDownTimer.cancel();
        btnGetCode.setClickable(true);
        btnGetCode.setText("重新发送");
    }

    private void sendSMSCode() {
        final String telNumber = etxTelNum.getText().toString();

        Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);

        // The countdown starts before the request, so the button is already disabled while the app
        // waits for a reply; the failure codes restore it through resetGetSMSCode.
        countDown();

        UserAction.getInstance().requestSMSCode(telNumber, "reset", new ICallback() {

            @Override
            public void onFinished(int resultCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + resultCode + ", data: " + data);
                // Code 22 marks the code as sent and leaves the countdown running. 21, 240 and 170
                // stop the countdown and show the server's msg or a fallback text, which needs
                // data to be non-null. Any other code does nothing, so the button stays disabled
                // until the countdown ends.
                switch (resultCode) {
                    case 22:
                        Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        isSMSCodeSent = true;
                        break;
                    case 21:
                        resetGetSMSCode();
                        Toast.makeText(activity, data.optString("msg", "没有拿到验证码"), Toast.LENGTH_SHORT).show();
                        break;
                    case 240:
                        resetGetSMSCode();
                        Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 170:
                        resetGetSMSCode();
                        Toast.makeText(activity, data.optString("msg", "网络出错啦"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        });

    }

    private void checkSMSCode() {
        final String telNumber = etxTelNum.getText().toString();
        final String smsCode = etxVerifyCode.getText().toString();

        Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber +", smsCode: " + smsCode);

        UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {

            @Override
            public void onFinished(int resultCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + resultCode + ", data: " + data);
                switch (resultCode) {
                    // Only 24 moves on, to resetPassword, which reads the fields again at that
                    // moment. The other listed codes show the server's msg or a fallback, and
                    // unlisted codes are ignored.
                    case 24:
                        resetPassword();
                        break;
                    case 23:
                        Toast.makeText(activity, data.optString("msg", "验证码不对啊~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 240:
                        Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 170:
                        Toast.makeText(activity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        });

    }

    private void resetPassword() {
        // Phone, code and password are trimmed, matching what validateInput checked. The password
        // is sent only as the value that generatePassword derives from it.
        final String telNumber = etxTelNum.getText().toString().trim();
        String smsCode = etxVerifyCode.getText().toString().trim();
        String password = etxPassword.getText().toString().trim();
        final String md5password = UserAction.getInstance().generatePassword(password);
        Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword telNumber: " + telNumber);
        UserAction.getInstance().resetPassword(telNumber, smsCode, md5password, new ICallback() {

            @Override
            public void onFinished(int resultCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + resultCode + ", data: " + data);
                switch (resultCode) {
                    // 26 leads back to login; 25, 240 and 170 show the server's msg or a fallback;
                    // any other code is ignored.
                    case 26:
                        returnToLogin(telNumber, md5password);
                        break;
                    case 25:
                        Toast.makeText(activity, data.optString("msg", "重置密码粗错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 240:
                        Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    case 170:
                        Toast.makeText(activity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        });

    }

    /**
     * Shows a success toast, then resets the countdown and the code button the same way the back
     * button does, and leaves through the host's IBackPress.
     */
    private void returnToLogin(String telNumber, String password) {
        Log.i("after resetPassword, autoLogin. telNumber: " + telNumber);
        Toast.makeText(activity, "修改密码成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btnGetCode.setClickable(true);
        btnGetCode.setText("获取验证码");
        backPress.onBackPress();
    }


}
