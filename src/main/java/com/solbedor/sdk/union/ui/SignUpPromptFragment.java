package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.SaveImgUtil;

/**
 * 注册成功提示 (container type 39): shows the new account's name and password and keeps a picture
 * of them (files/saveImage/SignUpInfo.png) so the player has them.
 */
public class SignUpPromptFragment extends BaseFragment {

    /**
     * Opens the prompt from the init activity, since the registering screen finishes right after.
     */
    public static void signUpInfo(String userName, String password) {
        Activity initContext = UnionSDK.getInstance().getInitContext();
        if (initContext == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("userName", userName);
        params.putString("password", password);
        ActivityContainer.invokeAction(initContext, 39, params, null);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "iyd_fragment_signup_prompt"), container, false);
        final View box = view.findViewById(UIManager.getID(activity, "yd_signup_prompt_box"));
        TextView textName = (TextView) view.findViewById(UIManager.getID(activity, "yd_signup_prompt_name"));
        TextView textPassword = (TextView) view.findViewById(UIManager.getID(activity, "yd_signup_prompt_password"));
        Button btnOk = (Button) view.findViewById(UIManager.getID(activity, "yd_signup_prompt_btn_ok"));

        // The container hands on its whole intent extras; invokeAction put the values under ACTION_PARAMS.
        Bundle extra = getExtra();
        Bundle params = extra == null ? null : extra.getBundle("ACTION_PARAMS");
        if (params != null) {
            textName.setText("账号：" + params.getString("userName", ""));
            textPassword.setText("密码：" + params.getString("password", ""));
        }

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                activity.finish();
            }
        });

        // Runs once the box is laid out.
        box.post(new Runnable() {
            @Override
            public void run() {
                keepPicture(box);
            }
        });
        return view;
    }

    private void keepPicture(View box) {
        if (box.getWidth() <= 0 || box.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE); // saveImg writes JPEG, which has no transparency
        box.draw(canvas);
        if (new SaveImgUtil().saveImg(bitmap, box.getContext(), "SignUpInfo.png") != null) {
            Toast.makeText(box.getContext(), "账号密码已截图保存", Toast.LENGTH_LONG).show();
        }
    }
}
