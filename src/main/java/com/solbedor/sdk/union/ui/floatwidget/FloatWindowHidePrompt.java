/*
 * Builds a screen-wide bar with a centered box holding an icon and the text "拖到此处隐藏", and lets
 * callers switch it between a normal look (white text, icon 01) and a highlighted look (orange
 * text, icon 02). The inner box is measured once at the end of initView, so getViewWidth and
 * getViewHeight have sizes before any layout pass, while getViewX asks for the box's current
 * screen position. The text view, icon and context are static, so the most recently constructed
 * instance is the one updateView changes.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.sdk.union.ui.res.UIManager;

/**
 * 游戏悬浮窗隐藏提示界面
 */
public class FloatWindowHidePrompt extends LinearLayout {

    private LinearLayout layout;
    /**
     * Static: constructing a second prompt points these at its own views, and updateView then only
     * affects that newest one.
     */
    private static TextView tv;
    private static ImageView iv;
    private static Context mContext;

    private static boolean touch = false;

    private Vibrator vibrator;

    /**
     * Reused two-element buffer for getLocationOnScreen, filled as {x, y}.
     */
    private int[] location;

    public FloatWindowHidePrompt(Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        initView();
    }

    @SuppressLint("NewApi")
    public void initView() {
        LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext), LayoutParams.WRAP_CONTENT);
        LinearLayout view = new LinearLayout(mContext);
        view.setBackgroundResource(UIManager.getDrawable(mContext,"yd_float_hide_prompt_bg"));
        view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view.setLayoutParams(view_params);

        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(dip2px(mContext, 130), dip2px(mContext,80));
        layout = new LinearLayout(mContext);
        layout.setOrientation(VERTICAL);
        layout.setLayoutParams(params_layout);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(dip2px(mContext, 50), dip2px(mContext, 50));

        iv = new ImageView(mContext);
        iv.setImageResource(UIManager.getDrawable(mContext,"yd_float_hide_prompt_01"));
        iv.setLayoutParams(iv_params);

        tv = new TextView(mContext);
        tv.setText("拖到此处隐藏");
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tv_params);

        layout.addView(iv);
        layout.addView(tv);
        view.addView(layout);
        addView(view);

        // Both specs are UNSPECIFIED, so the box is measured without size limits from its parent.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Must run after the children are added; getViewWidth and getViewHeight return these
        // measured values.
        layout.measure(w, h);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public int getViewWidth() {
        return layout.getMeasuredWidth();
    }

    public int getViewHeight() {
        return layout.getMeasuredHeight();
    }

    @SuppressLint("NewApi")
    public float getViewX() {
        layout.getLocationOnScreen(location);

        return location[0];
    }

    /**
     * Returns the full screen height rather than a measured position of the box.
     */
    @SuppressLint("NewApi")
    public float getViewY() {
        return ScreenUtils.getScreenHeight(mContext);
    }

    /**
     * 更新提示框
     */
    public void updateView(boolean highlight) {
        // false gives white text with icon 01, true gives orange (#FD8700) text with icon 02.
        if(!highlight) {
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            iv.setImageResource(UIManager.getDrawable(mContext,"yd_float_hide_prompt_01"));
        } else {
            tv.setTextColor(Color.parseColor("#FD8700"));
            iv.setImageResource(UIManager.getDrawable(mContext,"yd_float_hide_prompt_02"));
        }
    }


    /**
     * Rounds to the nearest pixel; 130 dp at density 3 gives 390 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
