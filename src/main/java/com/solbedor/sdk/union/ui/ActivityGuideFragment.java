/*
 * Shows a guide overlay with a background image from SaveImgUtil, scaled to fit inside 80% of the
 * screen, and fetches a QR code image URL from the server as soon as the view is built. Checking
 * the switch records the choice through UnionSDK.IsGuideToday(true) and closes the screen.
 * onKeyDown handles remote-style navigation: right/down moves focus to the switch,
 * left/up/back/escape takes it away again, center/enter reveals the QR layer once, and back/escape
 * otherwise closes. setHAndW has to be called before onCreateView. mActivity and view are static,
 * so all instances share them.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.Gson;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.view.YdImageView;
import com.solbedor.sdk.union.util.SaveImgUtil;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

public class ActivityGuideFragment extends BaseFragment {
	/**
	 * Static and shared: the latest onAttach or setmActivity call decides which activity back()
	 * finishes.
	 */
	private static Activity mActivity;
	private int count = 0, index = 0, pheight, pwidth, fheight, fwidth;
	private RelativeLayout bgView;
	private LinearLayout qrLayout;
	private Switch showday;
	/**
	 * focusOnDay records whether the switch holds key focus. showQr records whether the QR layer
	 * has already been revealed.
	 */
	private Boolean focusOnDay = false, showQr = false;
	private static View view;
	private YdImageView qrImg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	public static void setmActivity(Activity mActivity){
		ActivityGuideFragment.mActivity = mActivity;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(getResources().getIdentifier("iyd_fragment_guide", "layout",
				activity.getPackageName()), container, false);

		bgView = (RelativeLayout) view.findViewById(getResources()
				.getIdentifier("yd_fragment_guide_layout", "id",
						activity.getPackageName()));
		qrLayout = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("yd_fragment_guide_shade", "id", activity.getPackageName()));

		// The background is replaced only when a stored image exists; otherwise the layout's own
		// background stays.
		Drawable bgImage = new SaveImgUtil().getGuideBgImage(mActivity);
		if (bgImage != null) {
			bgView.setBackground(bgImage);
		}
		qrImg = (YdImageView) view.findViewById(UIManager.getID(mActivity, "yd_guide_image"));
		showday = (Switch) view.findViewById(UIManager.getID(mActivity, "yd_guide_showday"));

		showday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking acts here; unchecking does nothing.
				if(isChecked){
					UnionSDK.getInstance().IsGuideToday(true);
					back();
				}
			}
		});

		// 按计算出的引导图宽高调整背景布局
		RelativeLayout.LayoutParams fparams = (RelativeLayout.LayoutParams) bgView
				.getLayoutParams();
		// fwidth and fheight are the fitted guide size from setHAndW.
		fparams.width = fwidth;
		fparams.height = fheight;
		bgView.setLayoutParams(fparams);

		// The QR layer stays hidden until center/enter is pressed, but the image request below
		// starts at once.
		qrLayout.setVisibility(View.GONE);
		
		setQrImg();


		// 根布局铺满屏幕
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		linearParams.width = pwidth;
		linearParams.height = pheight;
		view.setLayoutParams(linearParams);

		return view;
	}

	/**
	 * For a 1920x1080 screen with ratio 1.0: w = 1536, h = 1536, which is above the 864 cap, so h
	 * becomes 864 and w = 864/1.0 = 864. With ratio 0.5625, h = 864 is not above the cap, so
	 * 1536x864 is kept.
	 */
	public void setHAndW(int pheight,int pwidth,double guidescale){//参数为屏幕高宽及引导图高宽比
		
		this.pheight = pheight;
		this.pwidth = pwidth;
		
		float rate = 0.8f;
		
		int w = (int) (pwidth*rate);
		int h = (int) (w*guidescale);
		
		if(h>(int) (pheight*rate)){
			h=(int) (pheight*rate);
			w=(int) (h/guidescale);
		}
		
		this.fheight = h;
		this.fwidth  = w;
	}
	
	
	
	public void back() {//返回
		// The flag is cleared before finishing.
		ActivityContainer.isGuideShow = false;
		mActivity.finish();
	}
	
	public void showQrView(){//展示二维码
		qrLayout.setVisibility(View.VISIBLE);
		// Making the switch unfocusable keeps D-pad focus from landing on it while the QR layer is
		// shown.
		showday.setFocusable(false);
	}
	
	public void setQrImg() {// 设置二维码图片
		
		String token = UnionSDK.getInstance().getLoginToken();
		
		JSONObject jsonb = new JSONObject();

		PostStringBuilder build = OkHttpUtils
				.postString()
				.url(COMMON_URL.API_GUIDE_QR)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.content(jsonb.toString());
		// The Authorization header is sent only when a token is present.
		if(!token.equals("")){
			build.addHeader("Authorization", "Bearer " + token);
		}
		build.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d("", "二维码接口异常");
			}

			@Override
			public void onResponse(String jsonData, int id) {

				try {

					Log.d("API_GUIDE_QR", new Gson().toJson(jsonData));
					JSONObject data = new JSONObject(jsonData);
					int ret = data.getInt("ret");
					if (ret == 1) {
						// getString turns a nested object into its text as well, so content is
						// parsed the same way whether it arrives as an object or as a JSON string.
						JSONObject content = new JSONObject(data
								.getString("content"));
						if (content.has("qrCode")) {
							qrImg.setImageURL(content.optString("qrCode"));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * This is called by the host, not the framework, and it returns true for every key. Branch
	 * order matters: back while the switch is focused only removes focus, and a second back closes
	 * the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (!focusOnDay && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN )) {//右或者下键
			focusOnDay = true;
			showday.setFocusable(true);
			showday.requestFocus();
		} else if (focusOnDay && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode==KeyEvent.KEYCODE_ESCAPE || keyCode==KeyEvent.KEYCODE_BACK )) {//左、上、ESC或返回键
			focusOnDay = false;
			showday.setFocusable(false);
		} else if (!focusOnDay && !showQr && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER)) {
			showQrView();
			showQr = true;
		} else if(keyCode==KeyEvent.KEYCODE_ESCAPE || keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}

		return true;
	}
}
