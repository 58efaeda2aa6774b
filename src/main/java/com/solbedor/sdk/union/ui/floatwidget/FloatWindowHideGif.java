/*
 * Shows a dark 250x225 dp panel with a caption, a looping frame image and two buttons, wrapped in
 * an AlertDialog that only its own buttons or the back key can close. showDialog creates the
 * dialog, sets the static isStart flag and starts startPlay, which swaps the image every 700 ms
 * and reschedules itself while isStart stays true. closeDialog clears that flag and resets the
 * frame counter, ending the loop. Every exit path first calls closeDialog and then
 * FloatWindowSmallView.getInstance().hideFloatWindow, passing true only for the hide button and
 * false for cancel and back.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.sdk.union.ui.NoDoubleClickListener;
import com.solbedor.sdk.union.ui.res.UIManager;

/**
 * 游戏悬浮窗隐藏提示的动画界面
 */
public class FloatWindowHideGif extends LinearLayout {

    private Context mContext;
    private AlertDialog dialog;
    private LinearLayout view;
    private ImageView iv_gif;

    /**
     * Frames in play order; startPlay walks indices 0 to 3 and wraps, so the sequence is 03, 02,
     * 03, 01 and repeats.
     */
    private int[] image_item;

    /**
     * Index of the next frame to show; closeDialog puts it back to 0 so a new showing starts from
     * the first frame.
     */
    private int frameIndex = 0;

    /**
     * Static, so it is shared by every instance; it is the only thing that stops the startPlay
     * loop.
     */
    public static boolean isStart = false;

    public FloatWindowHideGif(Context context) {
        super(context);

        mContext = context;

        // The panel itself is the root that showDialog hands to the dialog.
        view = this;

        //这里放置动画帧
        image_item = new int[] {
                UIManager.getDrawable(mContext,"yd_float_hide_gif_03"),
                UIManager.getDrawable(mContext, "yd_float_hide_gif_02"),
                UIManager.getDrawable(mContext, "yd_float_hide_gif_03"),
                UIManager.getDrawable(mContext, "yd_float_hide_gif_01")
        };

        initView();
    }

    public void initView() {
            // Caption row: 250x50 dp, matching the button row below it.
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 50));
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(layout_params);

            LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(dip2px(mContext, 40), dip2px(mContext, 40));
            image_params.rightMargin = dip2px(mContext,10);
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(UIManager.getDrawable(mContext,"yd_title_floatwindow"));
            iv.setLayoutParams(image_params);

            TextView tv = new TextView(mContext);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setText("翻一翻可以显示/隐藏哦!");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            layout.setGravity(Gravity.CENTER);
            layout.addView(tv);

            LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 125));
            iv_gif = new ImageView(mContext);
            iv_gif.setImageResource(UIManager.getDrawable(mContext, "yd_float_hide_gif_01"));
            iv_gif.setLayoutParams(iv_params);

            LinearLayout.LayoutParams btn_layout_params = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 50));
            // Each button gets weight 1 inside a weight sum of 2, so each takes half of the 250 dp
            // row.
            LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout btn_layout = new LinearLayout(mContext);
            btn_layout.setWeightSum(2);
            Button cancelButton = new Button(mContext);
            Button hideButton = new Button(mContext);
            cancelButton.setText("取消");
            hideButton.setText("隐藏");
            cancelButton.setLayoutParams(btn_params);
            hideButton.setLayoutParams(btn_params);
            btn_layout.setLayoutParams(btn_layout_params);
            btn_layout.addView(cancelButton);
            btn_layout.addView(hideButton);

            // 225 dp is the sum of the three children's heights: 50 + 125 + 50.
            LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext,225));
            view.setLayoutParams(view_params);
            view.setGravity(Gravity.CENTER);
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(layout);
            view.addView(iv_gif);
            view.addView(btn_layout);
            view.setBackgroundColor(Color.parseColor("#424242"));

        /**
         * 取消按钮事件
         */
        cancelButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog is closed before the float window is told its state, so the frame
                // loop stops first.
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(false);
            }
        });

        /**
         * 隐藏按钮事件
         */
        hideButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(true);
            }
        });
    }

    /**
     * 显示动画界面
     */
    @SuppressLint("NewApi")
    public void showDialog() {
            // Every call creates a new dialog around this same view, so it leaves the last one first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Replaces any earlier dialog reference; only the newest dialog can be dismissed by
            // closeDialog.
            dialog = new AlertDialog.Builder(mContext).setView(view).create();
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Set after show() so the window exists; it fixes the dialog width at 300 dp while the
            // height follows the panel.
            dialog.getWindow().setLayout(dip2px(mContext, 300), LayoutParams.WRAP_CONTENT);
            isStart = true;
            startPlay();
    }

    /**
     * Resets isStart and frameIndex only when the dialog is still showing; an already dismissed or
     * never created dialog leaves them as they are.
     */
    public void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                isStart = false;
                frameIndex = 0;
            }
        }
    }

    /**
     * Each tick shows image_item[frameIndex], advances the index and calls startPlay again, which
     * posts the next tick only if isStart is still true. For example, at index 3 the tick shows
     * the "01" frame, moves to 4 and wraps to 0. A tick posted before closeDialog still runs once
     * more after it.
     */
    public void startPlay() {
        if (isStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_gif.setImageResource(image_item[frameIndex]);
                    frameIndex++;
                    // 4 is the length of image_item; going past it would throw
                    // ArrayIndexOutOfBoundsException.
                    if(frameIndex >= 4) {
                        frameIndex = 0;
                    }

                    startPlay();
                }
            }, 700);
        }
    }

    /**
     * 监听器
     */
    DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts only on the first back event (repeat count 0) and returns true to consume it,
            // so the dialog does not also cancel itself; every other key returns false and keeps
            // its default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                //退出
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(false);
                return true;
            }
            return false;
        }
    };

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; for example 250 dp at density 2.75
     * gives 687.5 + 0.5 = 688 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
