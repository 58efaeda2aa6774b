/*
 * Shows a dialog-sized screen where the logged-in user changes their account password. onCreate
 * sizes the window from the SDK orientation, then runs initView, initData and initOnClick in that
 * order, because the later two use the views that initView looks up. A click on the send button
 * runs a chain of checks on the three text fields. Only when every check passes does it call
 * unionChangePassword, which sends both passwords through UserAction. That call's callback reacts
 * to the result code by showing a toast and, for code 26, storing the new password, setting a
 * result for the caller and closing the screen.
 */
package com.solbedor.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserAction;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.NoDoubleClickListener;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.Validator;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

public class ResetPassActivity extends Activity {

    private TextView tv_user_name;
    private Button btn_back, btn_send;
    private EditText etx_old_pass, etx_new_pass, etx_new_pass_two;
    private Activity mActivity;
    private String oldPass ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window= getWindow();
        // requestFeature must run before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(UIManager.getLayout(this,"yd_activity_account_reset_pass"));
        // The same SdkInfo orientation value also picks the sizing branch below, so the window
        // shape follows the orientation the SDK was set up with.
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        // Clearing the decor padding makes the width and height set below the window's visible
        // size.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp=window.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();

        int screenWidth = display.getWidth();

        int screenHeight = display.getHeight();
        // In sensor portrait the window spans the full width and two thirds of the screen height.
        // Any other orientation value gives two thirds of the width and the full height. For
        // example, a 1920 px wide display gives lp.width = (int)(1920 / 1.5) = 1280.
        if (SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            lp.width= WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (screenHeight/1.5);
        }else{
            lp.width = (int) (screenWidth/1.5);
            lp.height =WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(lp);
        mActivity=this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If any extras are present, "pass" must be among them, or toString throws a
            // NullPointerException.
            oldPass = bundle.get("pass").toString();
        }
        initView();
        initData();
        initOnClick();
    }

    public void initView() {
        tv_user_name = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_reset_pass_user_name"));
        btn_back = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_back"));
        btn_send = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_reset_pass_send"));
        etx_old_pass = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_reset_pass_old_pass"));
        etx_new_pass = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_reset_pass_new_pass"));
        etx_new_pass_two = findViewById(UIManager.getID(mActivity,"yd_float_btn_account_reset_pass_new_pass_two"));
    }

    public void initData() {
        // Requires UserManager to already hold a user; a null getUserInfo throws here before the
        // screen is usable.
        tv_user_name.setText("您的账号："+UserManager.getInstance().getUserInfo().getUserName());
    }

    public void initOnClick() {
        btn_send.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The checks run in order and only the first failing one shows a toast, so one
                // click gives one message. Only the old and new fields are tested for emptiness;
                // an empty confirm field is caught by the mismatch check below.
                if(TextUtils.isEmpty(etx_old_pass.getText())||TextUtils.isEmpty(etx_new_pass.getText())){
                    Toast.makeText(mActivity,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(etx_old_pass.getText().length()<6||etx_new_pass.getText().length()<6||etx_old_pass.getText().length()>20||etx_new_pass.getText().length()>20){
                    Toast.makeText(mActivity,"密码 长度 必须为6-20位",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.equals(etx_old_pass.getText(),etx_new_pass.getText())){
                    Toast.makeText(mActivity,"新密码和旧密码不能相同",Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.equals(etx_new_pass.getText(),etx_new_pass_two.getText())){
                    Toast.makeText(mActivity,"输入的两次密码不一致",Toast.LENGTH_SHORT).show();
                }else if(etx_old_pass.getText().length()>=6&&etx_new_pass.getText().length()>=6&&validateInput()) {
                    unionChangePassword(etx_old_pass.getText().toString(), etx_new_pass.getText().toString());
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
     * The annotation makes the method callable from JavaScript when this object is added to a
     * WebView; here the send button calls it directly.
     */
    @JavascriptInterface
    public void unionChangePassword(String currentPassword, String newPassword) {
        Log.i("unionChangePassword");
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);
        // Both passwords go through generatePassword before sending. The plain newPassword is kept
        // for local storage and for the activity result.
        final String hashedCurrentPassword = UserAction.getInstance().generatePassword(currentPassword);
        final String hashedNewPassword = UserAction.getInstance().generatePassword(newPassword);
        // The account is identified by getRealUserName, not the name shown in tv_user_name. A null
        // userInfo throws here.
        UserAction.getInstance().unionResetPassword(userInfo.getRealUserName(), hashedCurrentPassword, hashedNewPassword, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
                // Only codes 26, 170, 240 and 25 get a toast; any other code is ignored. Each
                // toast prefers the "msg" field from data and falls back to built-in text. The SDK
                // init context is used so the toast does not depend on this activity still being
                // alive.
                switch (retCode) {
                    case 26:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码成功"), Toast.LENGTH_LONG).show();
                        // 用户修改密码成功后自动更新本地已经登陆过的账号密码
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        // The UserInfo gets the generated value while storeUserInfo also receives
                        // the plain password, so the saved login matches the new password for
                        // later sign-ins.
                        userInfo.setPassword(hashedNewPassword);
                        UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, newPassword);

                        Intent intent=new Intent();
                        intent.putExtra("new",newPassword);
                        // Result code 26 with the extra "new" holding the plain new password lets
                        // a caller that started this screen for a result read the new password.
                        setResult(26,intent);
                        finish();

                        break;
                    case 170:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                        break;
                    case 240:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错鸟~"), Toast.LENGTH_LONG).show();
                        break;
                    case 25:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码失败"), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

    }


    /**
     * 判断输入参数的合法性
     */
    @SuppressLint("NewApi")
    private boolean validateInput() {
        // Returns true only when both trimmed fields are non-empty, the old password passes
        // Validator.validateUserName and the new one passes Validator.validatePassword. Otherwise
        // it shows one toast for the first failing check and returns false.
        boolean result = false;
        String oldPass = etx_old_pass.getText().toString();
        String newPass = etx_new_pass.getText().toString();

        if (oldPass == null || oldPass.trim().isEmpty() || newPass == null || newPass.trim().isEmpty()) {
            Toast.makeText(mActivity,"密码不能为空~",Toast.LENGTH_SHORT).show();
        } else if (!Validator.validateUserName(oldPass)) {
            Toast.makeText(mActivity,"旧密码有误或包含非法字符~",Toast.LENGTH_SHORT).show();
        } else if (!Validator.validatePassword(newPass)) {
            Toast.makeText(mActivity,"新密码有误或包含非法字符~",Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

}
