/*
 * Linear layout that paints a red circle near its top-right corner after its normal drawing. The
 * dp sizes are turned into pixels once in the constructor; onDraw draws the circle whenever
 * hideRedPoint is false, which is the starting state, and setHideRedPoint requests a new layout
 * and redraw only when the value really changes.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 右上角可显示红点的LinearLayout
 */

public class RedLinearLayout extends LinearLayout {

    /**
     * 红点半径
     */
    private final float radiusDP = 4;

    /**
     * 红点上外边距
     */
    private final float radiusMarginTopDP = 10;

    /**
     * 圆点半径
     */
    private final float radius;


    /**
     * 圆点上外边距
     */
    private final float radiusMarginTop;

    /**
     * 是否隐藏红点, 运行时可以用 setHideRedPoint 方法设置
     */
    private boolean hideRedPoint = false;


    /**
     * 红点画笔
     */
    private Paint redPaint;


    /**
     * The pixel sizes are fixed here from the display density and are not recomputed later.
     */
    public RedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //创建画笔
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        // At density 3 the radius becomes 12 px and the top margin 30 px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP, getResources().getDisplayMetrics());
        radiusMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusMarginTopDP, getResources().getDisplayMetrics());

    }

    public RedLinearLayout(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hideRedPoint) {
            // The center sits two radii in from the right edge, so the dot's right side is one
            // radius from the edge. With a 300 px width and 12 px radius the center is (276, 30)
            // and the dot spans x 264 to 288.
            canvas.drawCircle(this.getWidth() - radius * 2, radiusMarginTop, radius, redPaint);
        }

    }

    /**
     * 控制红点是否隐藏
     */
    public void setHideRedPoint(boolean hideRedPoint) {
        // Does nothing when the value is unchanged, so no layout or redraw is requested.
        if (hideRedPoint != this.hideRedPoint) {
            this.hideRedPoint = hideRedPoint;
            requestLayout();
            invalidate();
        }
    }

}
