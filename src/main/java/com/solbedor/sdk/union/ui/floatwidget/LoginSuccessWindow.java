/*
 * Builds a top-centered notice: a blue background box holding white text made of the current
 * user's name followed by "，欢迎回来", padded 20 dp on the sides and 10 dp above and below, and set 30
 * dp down from the top.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.ui.res.UIManager;

/**
 * 登录成功后弹出的窗口
 */
public class LoginSuccessWindow extends LinearLayout {

    private Context mContext;

    public LoginSuccessWindow(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public void initView() {
        // This params object is given both to the inner box and, at the end of initView, to this
        // view itself, so both carry the 30 dp top margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dip2px(mContext,30), 0, 0);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(params);
        layout.setBackgroundResource(UIManager.getDrawable(mContext, "iyd_button_blue"));

        LayoutParams tv_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(dip2px(mContext,20),dip2px(mContext,10),dip2px(mContext,20),dip2px(mContext,10));
        TextView textView = new TextView(mContext);
        // Reads the user at construction time, so a user must already be set; a null result from
        // getUserInfo() would throw here.
        textView.setText(UserManager.getInstance().getUserInfo().getUserName() + "，欢迎回来");
        textView.setLayoutParams(tv_params);
        textView.setTextColor(Color.parseColor("#FFFFFF"));

        layout.addView(textView);

        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.addView(layout);
        this.setLayoutParams(params);
    }

    /**
     * Rounds to the nearest pixel; 20 dp at density 2 gives 40 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
