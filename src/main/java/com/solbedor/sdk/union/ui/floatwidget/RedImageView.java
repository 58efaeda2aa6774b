/*
 * Image view that can paint a red-dot drawable in its top-right corner over the normal image.
 * onDraw paints the image first and then the dot only when isHideRedPoint is false;
 * setHideRedPoint flips that flag and forces a redraw. The dot starts hidden.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solbedor.sdk.union.ui.res.UIManager;

/**
 * 右上角可显示红点的ImageView
 */

public class RedImageView extends AppCompatImageView {

    /**
     * 红点是否隐藏, 默认隐藏, 运行时用setHideRedPoint控制
     */
    private boolean isHideRedPoint = true;

    public RedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RedImageView(Context context) {
        this(context, null);
    }

    /**
     * The dot is drawn after super.onDraw so it sits on top of the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isHideRedPoint) {
            // Both margins are 0 dp, so the dot touches the top and right edges.
            float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.getResources().getDisplayMetrics());
            float marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            // The dot drawable is looked up again on every draw while it is visible.
            Drawable drawable = getContext().getResources().getDrawable(UIManager.getDrawable(getContext(), "yd_title_floatwindow_red_point"));
            // The right edge is the view width; the left edge is that minus the drawable's
            // intrinsic width; the height is its minimum height. For a 120 px wide view and a 24
            // px dot this gives x 96 to 120.
            drawable.setBounds((int) (getWidth() - drawable.getIntrinsicWidth() - marginRight), (int) marginTop,
                    (int) (getWidth() - marginRight), (int) (drawable.getMinimumHeight() + marginTop));
            drawable.draw(canvas);
        }
    }


    /**
     * 控制红点是否隐藏
     */
    public void setHideRedPoint(boolean hideRedPoint) {
        // Stores the flag and redraws, so the dot appears or disappears at once.
        isHideRedPoint = hideRedPoint;
        invalidate();
    }
}
