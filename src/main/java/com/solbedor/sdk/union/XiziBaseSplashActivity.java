/*
 * Base Activity that shows a full-screen sequence of fading splash images and then hands control
 * to the subclass. startSplash collects drawables named splash_img_0, splash_img_1 and so on up to
 * the first missing index, builds a layout holding one cropped ImageView, and plays each image
 * with a fade in and out; the end of each animation starts the next index. When no image exists,
 * the list runs out, or stopSplash is called, onSplashStop runs. The static splashAnimating flag
 * keeps a second sequence from starting while one plays, and cancelling the animation clears it.
 */
package com.solbedor.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the background colour and decide what happens once the splash ends.
 */
public abstract class XiziBaseSplashActivity extends Activity {
    private List<Integer> splashImageIds = new ArrayList<Integer>();
    private RelativeLayout splashLayout;
    private ImageView splashImage;

    /**
     * Static, so every instance shares it; while it is true, showSplashImage does nothing at all,
     * neither animating nor calling onSplashStop.
     */
    public static boolean splashAnimating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title request comes before any content view is set, because requestWindowFeature
        // must be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startSplash();
    }

    public void startSplash() {
        splashImageIds.clear();
        int id = getResources().getIdentifier("splash_img_0", "drawable", getPackageName());
        // Without splash_img_0 the subclass is told to stop at once and no view is built.
        if (id == 0) {
            onSplashStop();
            return;
        }

        // 收集 splash_img_0, splash_img_1 ... 直到找不到为止
        int index = 0;
        // The scan restarts at index 0 and stops at the first gap, so with splash_img_0, _1 and _3
        // present only 0 and 1 are shown.
        while(true) {
            id = getResources().getIdentifier("splash_img_" + index, "drawable", getPackageName());
            index ++;
            if (id == 0) {
                break;
            } else {
                splashImageIds.add(id);
            }
        }

        setupSplashView();
        showSplashImage(0);
    }

    /**
     * Cancelling first detaches the end listener, so the running animation cannot start another
     * image after onSplashStop.
     */
    public void stopSplash() {
        cancelSplashAnimation();
        onSplashStop();
    }

    private void setupSplashView() {
        splashLayout = new RelativeLayout(this);
        splashLayout.setBackgroundColor(this.getBackgroundColor());
        splashLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        splashLayout.addView(splashImage, imageParams);

        setContentView(splashLayout, layoutparams);
    }

    private static Animation createSplashAnimation() {
        AnimationSet animationset = new AnimationSet(false);
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        alphaanimation.setInterpolator(new DecelerateInterpolator());
        alphaanimation.setDuration(500L);
        animationset.addAnimation(alphaanimation);
        alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        alphaanimation.setInterpolator(new AccelerateInterpolator());
        alphaanimation.setStartOffset(1500L);
        alphaanimation.setDuration(500L);
        animationset.addAnimation(alphaanimation);
        return animationset;
    }

    private void showSplashImage(final int index) {
        // Past the last image, for example index 2 of a two-image list, the sequence ends with
        // onSplashStop.
        if (splashImageIds.size() > index) {
            if (!splashAnimating) {
                splashAnimating = true;
                splashImage.setImageResource(splashImageIds.get(index));
                // Fade in over 500 ms, then a fade out that starts 1500 ms after the set begins
                // and lasts 500 ms, so each image takes 2000 ms.
                AnimationSet animationset = new AnimationSet(false);
                AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
                alphaanimation.setInterpolator(new DecelerateInterpolator());
                alphaanimation.setDuration(500L);
                animationset.addAnimation(alphaanimation);
                alphaanimation = new AlphaAnimation(1.0F, 0.0F);
                alphaanimation.setInterpolator(new AccelerateInterpolator());
                alphaanimation.setStartOffset(1500L);
                alphaanimation.setDuration(500L);
                animationset.addAnimation(alphaanimation);
                animationset.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag before the recursive call is what lets the next image
                        // start; once the index passes the list, that call runs onSplashStop.
                        splashLayout.setVisibility(View.INVISIBLE);
                        splashAnimating = false;
                        showSplashImage(index + 1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                });
                splashLayout.startAnimation(animationset);
                splashLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            onSplashStop();
        }
    }

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSplashAnimation();
    }

    /**
     * Ends this instance's image sequence without its onSplashStop, and frees the static flag for
     * the next instance.
     */
    private void cancelSplashAnimation() {
        // Only acts while an animation is attached; with none attached, the shared flag is left as
        // it is.
        if (splashLayout != null && splashLayout.getAnimation() != null) {
            splashLayout.getAnimation().setAnimationListener(null);
            splashLayout.clearAnimation();
            splashAnimating = false;
        }
    }

    private void setupAndShowSplash() {
        splashLayout = new RelativeLayout(this);
        splashLayout.setBackgroundColor(this.getBackgroundColor());
        splashLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        splashLayout.addView(splashImage, imageParams);

        setContentView(splashLayout, layoutparams);
        showSplashImage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another Activity rebuilds the image list and layout and starts again from
        // splash_img_0, but nothing plays if the shared flag is still set.
        startSplash();
    }
}
