package com.solbedor.sdk.union.ui.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Works around Android issue 5497 (adjustResize ignored in full-screen windows): while the soft
 * keyboard shows, the content view is shortened to the part of the window above it.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        new AndroidBug5497Workaround(content.getChildAt(0));
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        // The height from the content's top down to the keyboard (or the screen's bottom).
        int usableHeightNow = visible.bottom - location[1];
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = ((View) child.getParent()).getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = usableHeightNow > 0 && usableHeightNow < fullHeight ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
    }
}
