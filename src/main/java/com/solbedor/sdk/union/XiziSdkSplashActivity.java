/*
 * Shows a full-screen sequence of the drawables splash_img_0, splash_img_1 and onward on a colored
 * layout, fading each one in and out, then hands control to the subclass through onSplashStop.
 * startSplash collects the resource ids, builds the layout and starts at index 0. Each animation's
 * end listener advances to the next index until the list runs out. The static isAnimating flag
 * keeps a new image from starting while one is fading, and cancelSplashAnimation releases it when
 * the sequence is cut short.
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

public abstract class XiziSdkSplashActivity extends Activity{
	
	private RelativeLayout splashLayout;

	private ImageView splashImage;
	/**
	 * True from the moment an image starts fading until its animation ends or is cancelled; it is
	 * static, so every instance shares it.
	 */
	public static boolean isAnimating = false;
	private List<Integer> imageIds = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which startSplash reaches
		// through initSplashLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startSplash();
	}
	
	public abstract int getBackgroundColor();
	
	public abstract void onSplashStop();
	
	public void startSplash(){
		imageIds.clear();
		// Probes index 0 alone: with no splash_img_0 the subclass is told to stop at once and no
		// layout is ever set.
		int identifier = getResources().getIdentifier(
				"splash_img_" + 0, "drawable", getPackageName());
		
		
		if(identifier == 0){
			onSplashStop();
			return ;
		}
		// collect splash_img_0, splash_img_1, ... until the first missing drawable
		int i = 0;
		// Stops at the first gap, so with splash_img_0, splash_img_1 and splash_img_3 only the
		// first two are shown; i starts at 0 again, so index 0 is looked up a second time.
		while(true){
			identifier = getResources().getIdentifier(
					"splash_img_" + i, "drawable", getPackageName());
			i ++;
			if(identifier == 0 ){
				break;
			}else{
				imageIds.add(identifier);
			}
		}
		initSplashLayout();
		showSplashImage(0);
	}
	
	public void stopSplash(){
		cancelSplashAnimation();
		onSplashStop();
	}
	

	private void initSplashLayout() {
		splashLayout = new RelativeLayout(this);
		splashLayout.setBackgroundColor(getBackgroundColor());
		splashLayout.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		splashLayout.addView(splashImage, imageParams);

		setContentView(splashLayout, layoutparams);
	}
	
	private static Animation createFadeAnimation() {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500L);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// Fade-in runs from 0 to 500 ms and fade-out starts at 1500 ms and lasts 500 ms, so each
		// image takes 2000 ms in all.
		fadeOut.setStartOffset(1500L);
		fadeOut.setDuration(500L);
		AnimationSet animationset = new AnimationSet(false);
		animationset.addAnimation(fadeIn);
		animationset.addAnimation(fadeOut);
		return animationset;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the static flag and drops the listener, so no further image is scheduled on
		// this activity's views.
		cancelSplashAnimation();
	}

	// end this instance's image sequence without its onSplashStop and free the static flag
	private void cancelSplashAnimation() {
		if(splashLayout != null && splashLayout.getAnimation() != null){
			// The listener is dropped first, so that clearing the animation cannot reach
			// onAnimationEnd and chain to the next image.
			splashLayout.getAnimation().setAnimationListener(null);
			splashLayout.clearAnimation();
			isAnimating = false;
		}
	}

	private void initSplashLayoutAndShow() {
		splashLayout = new RelativeLayout(this);
		splashLayout.setBackgroundColor(getBackgroundColor());
		splashLayout.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		splashLayout.addView(splashImage, imageParams);

		setContentView(splashLayout, layoutparams);
		showSplashImage(0);
	}

	private void showSplashImage(final int index) {
		// Past the last index the sequence is done and onSplashStop runs; while isAnimating is
		// set, the call returns having shown nothing and without calling onSplashStop.
		if(imageIds.size() > index){
			if(!isAnimating){
				isAnimating = true;
				splashImage.setImageResource(imageIds.get(index));
				Animation fadeAnimation = createFadeAnimation();
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						splashLayout.setVisibility(View.INVISIBLE);
						// The flag must be cleared before recursing, or the isAnimating check
						// would turn the next index away.
						isAnimating = false;
						showSplashImage(index + 1);
					}
				});
				splashLayout.startAnimation(fadeAnimation);
				splashLayout.setVisibility(View.INVISIBLE);
			}
		}else{
			onSplashStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a child activity restarts the whole sequence on a freshly built layout.
		startSplash();
	}
}
