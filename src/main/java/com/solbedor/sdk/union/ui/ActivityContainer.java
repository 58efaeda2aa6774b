/*
 * Hosts the SDK's full-screen or dialog-sized screens (login, pay, quit, user centre, binding,
 * real-name check, guide, protocols and others) inside one Activity, swapping fragments into a
 * single frame. Callers use the static invokeAction, which stores the matching callback in a
 * static field and starts this Activity with a TYPE extra. onCreate maps that TYPE to a fragment
 * id, sizes the window in setWindows and calls onFragmentChange, which hands the callbacks, extras
 * and window size to the new fragment. Static flags and the myType/lastType pair carry state
 * between launches, block duplicate launches, and steer the back and key handling. For TYPE 80 no
 * fragment is shown; noCentainerLogin posts a channel login request and goes on from its reply.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.ui.iapi.IBackPress;
import com.solbedor.sdk.union.ui.iapi.IFragmentChange;
import com.solbedor.sdk.union.ui.iapi.IShowFloatWidget;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.LocalRealnameAuth;
import com.solbedor.sdk.union.util.SaveImgUtil;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityContainer extends Activity implements IFragmentChange,
		IBackPress, IShowFloatWidget {

	public static String TAG = "ActivityContainer";
	private static final String ACTION_PARAMS = "ACTION_PARAMS";

	/**
	 * Fragment references are static so onBackPressed, onKeyDown and onResume can reach whichever
	 * instance onFragmentChange created last; those checks also test isVisible.
	 */
	private static FragmentManager fragmentManager;
	private static FragmentTransaction fragmentTransaction;
	private static ActivityLoginFragment acloginFragment;
	private static ActivityTVLoginFragment tvloginFragment;
	private static QuitFragment quitFragment;
	private static AutoLoginFragment autoLoginFragment;
	private static SignUpPromptFragment signUpPromptFragment;
	private static StartSwitchFragment startSwitchFragment;
	private static Fragment loginFragment;
	private static ForgetPwdFragment forgetFragment;
	private static AggregatePayFragment payFragment;
	private static BulletinFragment bulletinFragment;
	private static ActivityUserinfoFragment userinfoFragment;
	private static LogoutFragment logoutFragment;
	private static ActivityBindFragment bindFragment;
	private static ActivityOperateFragment operateFragment;
	private static ActivityGuideFragment guideFragment;
	private static ActivityRealnameAuthFragment realnameFragment;
	private static ActivityCustomDialogFragment customDialogFragment;
	private static ActivityBindPhoneFragment bindPhoneFragment;
	private static ActivityFindpwdFragment findpwdFragment;
	private static ActivityInitProtocolsFragment initProtocolsFragment;

	/**
	 * Set in every onCreate, so callbacks from network replies and listeners act on the most
	 * recently created container.
	 */
	private static Activity mActivity;
	/**
	 * Callbacks are static because invokeAction runs before any instance exists; the new instance
	 * reads them in onFragmentChange and hands them to the fragments.
	 */
	private static ICallback loginCallback;
	public static ICallback loginbandphoneCallback;
	private static ICallback signUpCallback;
	private static ICallback startSwiCallback;
	private static ICallback quitCallback;
	private static ICallback payCallback;
	private static ICallback buyCallback;
	private static ICallback logoutCallback;
	private static ICallback initcallback;
	private static ICallback destroyCallback;
	public static ICallback realnameauthCallback;
	public static ICallback customDialogCallback;
	private static ICallback forgetPwdCallback;

	public static final double rate = 0.6;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Starting width-to-height ratio for the type 86 layout; case 51 and onResume replace it with
	 * the operate fragment's own ratio.
	 */
	private double opreat_one_rate = 0.527638;// 1抽屉横向宽高比

	/**
	 * Both survive across instances: onCreate copies the old myType into lastType, which lets
	 * setWindows keep the type 85 layout under type 86 and lets case 51 restore the previous type.
	 */
	private static int lastType;
	private static int myType;

	/**
	 * Window size worked out by setWindows, passed to fragments through setHAndW, so setWindows
	 * must run before onFragmentChange.
	 */
	private int width;
	private int height;

	/**
	 * Defaults to 7 * 24 * 60 = 10080 and can be replaced through setAutoLoginInterVal.
	 */
	private static int autoLoginInterval = 7 * 24 * 60;// 自动登陆本地时间

	/**
	 * Set while a login screen is up so invokeAction ignores repeat launches of types 33 and 81;
	 * cleared on back and in onDestroy.
	 */
	private static boolean isLoginUIShowed = false;

	private static boolean isFirstTimeShowed = true;
	/**
	 * Public flags for screens that must not open twice; invokeAction returns early while the
	 * matching one is set.
	 */
	public static boolean isOperateShow = false;
	public static boolean isGuideShow = false;
	public static boolean isRealnameAuthShow = false;
	public static boolean iscustomDialogShow = false;
	public static boolean isbandPhoneDialogShow = false;

	/**
	 * Read in onDestroy, which reports code 1 to the start-switch callback once and then clears
	 * it.
	 */
	private static boolean isStartSwitch = false;

	public static void setIsStartSwitch(boolean isStartSwitch) {
		ActivityContainer.isStartSwitch = isStartSwitch;
	}

	/**
	 * Read in onDestroy, which reports code 1 to the logout callback once and then clears it.
	 */
	private static boolean isLogout = false;

	public static void setIsLogout(boolean isLogout) {
		ActivityContainer.isLogout = isLogout;
	}

	private static boolean isInitDialog = false;

	/**
	 * Reads TYPE (default 48) from the launch extras; with no extras at all the Activity keeps an
	 * empty layout. Orientation is only forced below Android O. The previous myType moves to
	 * lastType before the new one is stored, and setWindows runs before the switch so fragments
	 * get the final size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("iyd_activity_container", "layout", getPackageName()));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			this.setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		}
		mActivity = this;

		Bundle bundles = getIntent().getExtras();

		if (bundles != null) {
			int type = bundles.getInt("TYPE", 48);
			lastType = myType;
			myType = type;
			Log.d(TAG, "setWindows() create()");
			setWindows();

			switch (type) {
			// On a phone type 33 opens the password login fragment (16), on TV the TV login
			// fragment (48); both get the stored user info as their extra.
			case 33:
				if (isFirstTimeShowed) {
					isFirstTimeShowed = false;
				}
				if (!SDKManager.getInstance().isRunInTV()) {// 手机
					onFragmentChange(16, getLoginExtra());
				} else {
					onFragmentChange(48, getLoginExtra());
				}
				isLoginUIShowed = true;
				break;
			case 35:
				onFragmentChange(19, null);
				break;
			case 37:
				onFragmentChange(34, null);
				break;
			case 38:
				onFragmentChange(21, null);
				break;
			case 39:
				// Types 39, 81 and 82 pass the whole launch bundle, so the fragment sees TYPE and
				// the nested ACTION_PARAMS bundle; the other types pass only ACTION_PARAMS or
				// nothing.
				onFragmentChange(23, bundles);
				break;
			case 40:
				onFragmentChange(24, null);
				break;
			case 41:
				onFragmentChange(25, null);
				break;
			case 65:
				onFragmentChange(41, null);
				break;
			case 80:
				// Type 80 shows no fragment; it sends the channel login request directly, and
				// setWindows leaves the window unchanged for this type.
				noCentainerLogin(bundles.getBundle(ACTION_PARAMS));
				break;
			case 81:
				onFragmentChange(22, bundles);
				isLoginUIShowed = false;
				break;
			case 82:
				onFragmentChange(40, bundles);
				isLoginUIShowed = false;
				break;
			case 84:
				onFragmentChange(49, null);
				break;
			case 86:
				isOperateShow = true;
				Log.i("isOperateShow = true");
				onFragmentChange(51, null);
				break;
			case 87:
				isGuideShow = true;
				onFragmentChange(52, null);
				break;
			case 88:
				Log.i("打开实名认证");
				isRealnameAuthShow = true;
				onFragmentChange(53, bundles.getBundle(ACTION_PARAMS));
				break;
			case 89:
				onFragmentChange(54, bundles.getBundle(ACTION_PARAMS));
				break;
			case 97:
				onFragmentChange(55, bundles.getBundle(ACTION_PARAMS));
				isbandPhoneDialogShow = true;
				break;
			case 98:
				onFragmentChange(56, null);
				break;
			case 99:
				onFragmentChange(57, null);
				break;
			default:
				break;
			}
			Button btn_back = (Button) findViewById(UIManager.getID(this,
					"yd_bind_phone_btn_back"));
			if (btn_back != null) {
				// NoDoubleClickListener guards the back button against quick repeat taps; for type
				// 38 the bulletin is shown again before the container closes.
				btn_back.setOnClickListener(new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						if (myType == 38) {
							BulletinFragment.showBulletin(mActivity);
						}
						ActivityContainer.this.finish();

					}
				});
			}
			// The back button is shown only for types 38 and 40 and hidden for every other type.
			if (type != 38 && type != 40) {
				myType = type;
				if (btn_back != null) {
					btn_back.setVisibility(View.GONE);
				}
			} else {
				myType = type;
				if (btn_back != null) {
					btn_back.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Sizes and centres the window from myType and the SDK orientation. In portrait the window is
	 * full screen by default; types 33, 88, 97, 98 and 99 get a 90% width box with height
	 * width*5/4, e.g. on 1080x1920 width 972, height 1215 (under the 1728 cap). In landscape most
	 * dialog types get an 80% height box with width height*5/3.
	 */
	private void setWindows() {
		Log.d(TAG, "setWindows() myType" + myType);
		int type = myType;
		// Type 80 has no screen of its own, so the window is left as it is.
		if (type == 80) {
			return;
		}
		// When the operate screen (86) follows type 85, the window keeps the type 85 layout
		// instead of the operate box.
		if (type == 86 && lastType == 85) {
			type = lastType;
		}
		Log.d(TAG, "setWindows() type" + type);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		if (SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {// 竖屏
			Log.d(TAG, "竖屏屏布局全屏");
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = screenWidth = dm.widthPixels;
			height = screenHeight = dm.heightPixels;
			// Portrait types not listed here keep the window's own layout params; only the width
			// and height fields take the screen size.
			if (type == 33 || type == 88 || type == 97 || type == 98 || type == 99) {
				Log.d(TAG, "竖屏屏布局0.9,宽高比 5 / 4");
				float scale = 0.9F;
				width = lp.width = (int) (screenWidth * scale);
				int maxHeight = (int) (screenHeight * scale);
				int hh = width * 5 / 4;
				if (hh >= maxHeight) {
					hh = maxHeight;
				}
				lp.height = hh;
				height = hh;
			} else if (type == 65) {
				Log.d(TAG, "竖屏屏布局0.9,宽高比 5 / 3");
				float scale = 0.9F;
				height = lp.height = (int) (screenHeight * scale);
				int maxWidth = (int) (screenWidth * scale);
				int ww = height * 5 / 3;
				if (ww >= maxWidth) {
					ww = maxWidth;
				}
				lp.width = ww;
				width = ww;
			}
			window.setAttributes(lp);
		} else {
			// On a 1920x1080 landscape screen the height is 864 and 864*5/3 = 1440, under the 1536
			// cap, so the window is 1440x864.
			if (type == 33 || type == 65 || type == 88 || type == 97 || type == 98 || type == 99) {
				// 横屏
				Log.d(TAG, "横屏布局0.8,宽高比 5 / 3");
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				float scale = 0.8F;
				height = lp.height = (int) (screenHeight * scale);
				int maxWidth = (int) (screenWidth * scale);
				int ww = height * 5 / 3;
				if (ww >= maxWidth) {
					ww = maxWidth;
				}
				lp.width = ww;
				width = ww;
				window.setAttributes(lp);
			} else if (type == 86) {
				Log.d(TAG, "横屏布局0.8,宽高比" + opreat_one_rate);
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				float scale = 0.8F;
				width = lp.width = (int) (screenWidth * scale);
				int hh = (int) (width * opreat_one_rate);
				if (hh > (int) (screenHeight * scale)) {
					hh = (int) (screenHeight * scale);
					width = lp.width = (int) (hh / opreat_one_rate);
				}
				lp.height = hh;
				height = hh;
				window.setAttributes(lp);
			} else if (type != 87 && type != 85 && type != 81) {
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = lp.width = dm.widthPixels;
				height = lp.height = dm.heightPixels;
				Drawable drawable = getResources().getDrawable(
						getResources()
								.getIdentifier(
										"iyd_activity_container_nobg",
										"drawable",
										mActivity.getPackageName()));
				drawable.setAlpha(100);
				window.setBackgroundDrawable(drawable);
				window.setAttributes(lp);
			} else {
				Log.d(TAG, "横屏布局全屏");
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = lp.width = dm.widthPixels;
				height = lp.height = dm.heightPixels;
				Drawable drawable = getResources().getDrawable(
						getResources()
								.getIdentifier(
										"iyd_activity_container_nobg",
										"drawable",
										mActivity.getPackageName()));
				drawable.setAlpha(100);
				window.setBackgroundDrawable(drawable);
				window.setAttributes(lp);
			}
		}
	}

	/**
	 * 获取登陆传过来的参数
	 *
	 * @return
	 */
	private Bundle getLoginExtra() {
		// The stored user info becomes the login fragment's extra, so it can prefill the previous
		// account.
		return UserManager.getInstance().getStoredUSerInfo(this);
	}

	/**
	 * 显示ActivityContainer
	 *
	 * @param context
	 * @param actionType
	 * @param params
	 *            参数
	 * @param callback
	 *            回调
	 */
	public static void invokeAction(Activity context, int actionType,
			Bundle params, ICallback callback) {
		// Types 33, 81, 86, 87, 88 and 89 return without starting anything while their screen is
		// already up; 88 is also blocked while the bind-phone dialog is showing. Any other type
		// still starts the container, with no callback stored.
		switch (actionType) {
		case 33:
			if (!isLoginUIShowed)
				loginCallback = callback;
			else
				return;
			break;
		case 34:
			signUpCallback = callback;
			break;
		case 35:
			quitCallback = callback;
			break;
		case 36:
			destroyCallback = callback;
			break;
		case 37:
			payCallback = callback;
			break;
		case 41:
			startSwiCallback = callback;
			break;
		case 80:
			loginCallback = callback;
			break;
		case 81:
			if (!isLoginUIShowed)
				loginCallback = callback;
			else
				return;
			break;
		case 84:
			logoutCallback = callback;
			break;
		case 86:
			if (!isOperateShow)
				initcallback = callback;
			else
				return;
			break;
		case 87:
			if (isGuideShow) {
				return;
			}
			break;
		case 88:
			if (!isRealnameAuthShow && !isbandPhoneDialogShow)
				realnameauthCallback = callback;
			else
				return;
			break;
		case 89:
			if (!iscustomDialogShow)
				customDialogCallback = callback;
			else
				return;
			break;
		case 97:
			loginbandphoneCallback = callback;
			break;
		default:
			break;
		}
		// params travels under ACTION_PARAMS and TYPE picks the screen in onCreate; each call
		// starts a new container instance.
		Intent intent = new Intent();
		intent.setClass(context, ActivityContainer.class);
		intent.putExtra("TYPE", actionType);
		intent.putExtra(ACTION_PARAMS, params);
		context.startActivity(intent);
	}

	/**
	 * SDK接入初始化时设置自动登陆本地时间
	 *
	 * @param autoLoginInterval
	 */
	public static void setAutoLoginInterVal(int autoLoginInterval) {
		ActivityContainer.autoLoginInterval = autoLoginInterval;
	}

	/**
	 * 界面之间切换 通过{@link FragmentManager}和{@link FragmentTransaction}
	 */
	@Override
	@SuppressLint("NewApi")
	public void onFragmentChange(int toFragment, Bundle extra) {
		// Each case builds a new fragment and sets its static callback and extras before the
		// replace, since the fragment reads them once it is attached. Most cases add to the back
		// stack so super.onBackPressed can pop them; 21 and 24 do not.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (toFragment) {
		/**
		 * 输入账号密码登陆界面
		 */
		case 16:
			Log.d(TAG, "change to LoginFragment");
			acloginFragment = new ActivityLoginFragment();
			acloginFragment.setHAndW(height, width);
			ActivityLoginFragment.setCallback(loginCallback);
			ActivityLoginFragment.setExtra(extra);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					acloginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 19:
			Log.d(">>ActivityContainer ：", "change to QuitFragment");
			QuitFragment.setCallback(quitCallback);
			quitFragment = new QuitFragment();
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this,
					"yd_container_layout_main_frame"), quitFragment);
			fragmentTransaction.addToBackStack("quit");
			fragmentTransaction.commit();
			break;
		/**
		 * 自动登陆界面
		 */
		case 22:
			ActivityLoginFragment.setCallback(loginCallback);
			Log.d(">>ActivityContainer ：", "change to AutoLoginFragment");
			autoLoginFragment = new AutoLoginFragment();
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this,
					"yd_container_layout_main_frame"), autoLoginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		/**
		 * 快速注册界面
		 */
		case 23:
			Log.d(">>ActivityContainer ：", "change to SignUpPromptFragment");
			signUpPromptFragment = new SignUpPromptFragment();
			SignUpPromptFragment.setExtra(extra);
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this,
					"yd_container_layout_main_frame"), signUpPromptFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 25:
			StartSwitchFragment.setCallback(startSwiCallback);
			startSwitchFragment = new StartSwitchFragment();
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this,
					"yd_container_layout_main_frame"), startSwitchFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		/**
		 * 支付相关界面
		 * */
		case 34:
			Log.d(TAG, "change to PAY_FRAGMENT");
			payFragment = new AggregatePayFragment();
			AggregatePayFragment.setCallback(payCallback);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					payFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		/**
		 * 第三方登录微信回调，来获取Code
		 */
		case 40:
			// Gives a non-empty code to the existing login fragment and closes this container; a
			// NullPointerException, such as from a null extra, is caught and the container is
			// closed.
			try {
				String code = extra.getString("code");
				if (code != null && !code.equals("")) {
					android.util.Log.d(TAG, "获取到授权code:" + code);
					acloginFragment.wxLogin(code);
					mActivity.finish();
				}
			} catch (NullPointerException e) {
				// 没有传入参数时忽略
				mActivity.finish();
			}
			break;
		/**
		 * 用户中心界面
		 * */
		case 41:
			Log.d(TAG, "change to USER_CENTER");
			userinfoFragment = new ActivityUserinfoFragment();
			userinfoFragment.setHAndW(height, width);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					userinfoFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 48:
			Log.d(TAG, "change to tvLoginFragment");
			tvloginFragment = new ActivityTVLoginFragment();
			tvloginFragment.setHAndW(height, width);
			ActivityLoginFragment.setCallback(loginCallback);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					tvloginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 49:
			LogoutFragment.setCallback(logoutCallback);
			logoutFragment = new LogoutFragment();
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this,
					"yd_container_layout_main_frame"), logoutFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		/**
		 * 绑定账号界面
		 */
		case 50:
			Log.d(TAG, "change to LOGIN_BIND");
			bindFragment = new ActivityBindFragment();
			bindFragment.setHAndW(height, width);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					bindFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 51:
			Log.d(TAG, "INIT_SUCCESS_BEFOR_DIALOG");
			operateFragment = new ActivityOperateFragment();
			ActivityOperateFragment.setCallback(initcallback);
			operateFragment.setHAndW(height, width);
			// The ratio is read before the check below, so a later setWindows uses the operate
			// fragment's own ratio.
			opreat_one_rate = operateFragment.getOpreat_one_rate();
			if (UnionSDK.getInstance().getOperateState()) {
				fragmentTransaction.replace(UIManager.getID(
						ActivityContainer.this, "yd_container_layout_main_frame"),
						operateFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				operateFragment = null;
				isOperateShow = false;
				Log.i("isOperateShow = false");
				if (initcallback != null)
					initcallback.onFinished(0, new JSONObject());
				myType = lastType;
				Log.d(TAG, "setWindows() FragmentID.INIT_SUCCESS_BEFOR_DIALOG");
				setWindows();
				mActivity.finish();
			}
			break;
		case 52:
			Log.d(TAG, "GUIDE_DIALOG");
			guideFragment = new ActivityGuideFragment();
			Double guideRate = new SaveImgUtil().getGuideBgImageW2HRate(mActivity);
			// The guide is skipped and the container closed when the dialog flag is off, the
			// background image ratio is not positive, or IsGuideToday(false) returns true.
			if (!Constants.Guide_Params.is_show_dialog || guideRate <= 0 || UnionSDK.getInstance().IsGuideToday(false)) {
				isGuideShow = false;
				guideFragment = null;
				mActivity.finish();
			} else {
				guideFragment.setHAndW(height, width, guideRate);
				fragmentTransaction.replace(UIManager.getID(
						ActivityContainer.this, "yd_container_layout_main_frame"),
						guideFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 53:// 实名认证
			Log.d(TAG, "REALNAME_AUTH");
			realnameFragment = new ActivityRealnameAuthFragment();
			realnameFragment.setHAndW(height, width);
			ActivityRealnameAuthFragment.setExtra(extra);
			ActivityRealnameAuthFragment.setCallback(realnameauthCallback);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					realnameFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			break;
		case 54:// 自定义弹框
			Log.d(">>ActivityContainer ：", "change to ActivityCustomDialogFragment");
			customDialogFragment = new ActivityCustomDialogFragment();
			ActivityCustomDialogFragment.setCallback(customDialogCallback);
			ActivityCustomDialogFragment.setExtra(extra);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					customDialogFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			// Flag set only after commit; onDestroy clears it so invokeAction can open the custom
			// dialog again.
			iscustomDialogShow = true;
			break;
		case 55://绑定手机号
			Log.d(">>ActivityContainer ：", "change to ActivityBindPhoneFragment");
			bindPhoneFragment = new ActivityBindPhoneFragment();
			bindPhoneFragment.setHAndW(height, width);
			ActivityBindPhoneFragment.setCallback(loginbandphoneCallback);
			ActivityBindPhoneFragment.setExtra(extra);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					bindPhoneFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 56://协议确认页面
			Log.d(">>ActivityContainer ：", "change to ActivityInitProtocolsFragment");
			initProtocolsFragment = new ActivityInitProtocolsFragment();
			initProtocolsFragment.setHAndW(height, width);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					initProtocolsFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 57://找回密码
			Log.d(">>ActivityContainer ：", "change to ActivityFindpwdFragment");
			findpwdFragment = new ActivityFindpwdFragment();
			findpwdFragment.setHAndW(height, width);
			fragmentTransaction.replace(UIManager.getID(
					ActivityContainer.this, "yd_container_layout_main_frame"),
					findpwdFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 21://绑定手机（旧版）
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this, "yd_container_layout_main_frame"), new BindPhoneFragment());
			fragmentTransaction.commit();
			break;
		case 24://忘记密码（旧版）
			forgetFragment = new ForgetPwdFragment();
			fragmentTransaction.replace(UIManager.getID(ActivityContainer.this, "yd_container_layout_main_frame"), forgetFragment);
			fragmentTransaction.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Touches at or beyond the decor view's edges are consumed, so the default Activity handling,
	 * which can close a dialog-style window on an outside touch, is not reached.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int width = getWindow().getDecorView().getWidth();
		int height = getWindow().getDecorView().getHeight();
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (x <= 0 || y <= 0 || x >= width || y >= height) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Checks go in priority order: a visible fragment with an inner page first goes back to its
	 * home view; the protocols, operate and guide screens ignore back; an unfinished real-name
	 * check only shows a toast. Only then is the container closed or the back stack popped.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		isLoginUIShowed = false;
		
		if (userinfoFragment != null && userinfoFragment.isVisible() && userinfoFragment.hasDoBaind) {
			android.util.Log.i(TAG, "userinfoFragment do back");
			userinfoFragment.showHome();
		} else if (bindFragment != null && bindFragment.isVisible()
				&& ((bindFragment.hasDoBaind_wx || bindFragment.hasDoBaind_phone))) {
			android.util.Log.i(TAG, "userinfoFragment do back");
			bindFragment.showHome();
		} else if (acloginFragment != null && acloginFragment.isVisible()
				&& !acloginFragment.hasShowHome) {
			acloginFragment.showHome();
		} else if (tvloginFragment != null && tvloginFragment.isVisible()
				&& !tvloginFragment.hasShowHome) {
			tvloginFragment.showHome();
		}else if (bindPhoneFragment != null && bindPhoneFragment.isVisible()) {
			bindPhoneFragment.overBind();
		}else if(initProtocolsFragment!= null && initProtocolsFragment.isVisible()){
		}else if (isOperateShow) {
		} else if (isGuideShow) {// 暂时不能取消
		} else if (realnameFragment != null && realnameFragment.isVisible()
				&& !LocalRealnameAuth.getInstance().getAuth()) {
			// 实名认证未完成
			Toast.makeText(mActivity, "请点击确认退出游戏", Toast.LENGTH_LONG).show();
		} else {
			// Reports login cancel (code 2) at most once for the auto login screen;
			// setIsClickSA(true) keeps a later tap or back from reporting it again.
			if (autoLoginFragment != null && autoLoginFragment.isVisible() && !AutoLoginFragment.getIsClickSA()) {// 防止重复调用回调
				AutoLoginFragment.setIsClickSA(true);
				if (null != loginCallback) {
					loginCallback.onFinished(2, null);
				}
			}

			if ((acloginFragment != null && acloginFragment.isVisible())
							||
					(quitFragment != null && quitFragment.isVisible())
					|| bindPhoneFragment!= null && bindPhoneFragment.isVisible()
					|| (logoutFragment != null && logoutFragment.isVisible())
					|| (userinfoFragment != null && userinfoFragment.isVisible())
							|| (tvloginFragment != null && tvloginFragment.isVisible()
							|| ((bindFragment != null && bindFragment.isVisible()))
							|| (customDialogFragment != null && customDialogFragment
									.isVisible()))) {
				// Only the two login fragments report cancel code 2 and show the toast; the other
				// listed fragments just close the container.
				if (loginCallback != null
						&& (acloginFragment != null && acloginFragment
								.isVisible() || tvloginFragment != null && tvloginFragment.isVisible()) ) {
					loginCallback.onFinished(2, null);
					Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
				}
				finish();
			} else if (autoLoginFragment != null
					&& autoLoginFragment.isVisible()) {
				finish();
			} else {
				// Any other fragment falls back to the default handling, which pops the back stack
				// added by onFragmentChange.
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the show flags so invokeAction can open those screens again; the start-switch and
		// logout callbacks fire only when their flag was set, and clearing the flag first keeps
		// them from firing twice.
		super.onDestroy();
		isLoginUIShowed = false;
		iscustomDialogShow = false;
		isRealnameAuthShow = false;
		if (null != startSwiCallback && isStartSwitch) {
			isStartSwitch = false;
			startSwiCallback.onFinished(1,
					new JSONObject());
		}

		if (null != logoutCallback && isLogout) {
			isLogout = false;
			logoutCallback.onFinished(1, new JSONObject());
		}

	}

	/**
	 * Lets fragments route their own back buttons through the same chain as the system back key.
	 */
	@Override
	public void onBackPress() {
		isLoginUIShowed = false;
		onBackPressed();

	}

	public static ICallback getLoginCallback() {
		return loginCallback;
	}

	@Override
	public void onShowFloatWidget() {
		UnionSDK.getInstance().onShowFloatWidget(ActivityContainer.this);
	}

	public static boolean isLoginUIShowed() {
		return isLoginUIShowed;
	}

	public static void setLoginUIStatus(boolean isShowed) {
		isLoginUIShowed = isShowed;
	}

	/**
	 * Reads the operate ratio again and re-runs setWindows, so the window size is worked out
	 * afresh each time the container comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "setWindows() onResume()");
		if (operateFragment != null) opreat_one_rate = operateFragment.getOpreat_one_rate();
		setWindows();
	}

	/**
	 * When ActivityContainerUtil.closeOperate accepts the key and the operate screen is up,
	 * cleanOne is called and the key is consumed; while the guide is up it gets the key first and
	 * may consume it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ActivityContainerUtil.closeOperate(keyCode)) {
			android.util.Log.i(TAG, "closeOperate");
			if (isOperateShow) {
				operateFragment.cleanOne();
				return true;
			}
		}
		if (isGuideShow) {
			if (guideFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Builds a JSON login body from the openid and optional content in extra and posts it to
	 * COMMON_URL.API_LOGIN_CHANNEL. On success it opens LoginMaintainActivity, then logs in
	 * through ActivityTVLoginFragment and either closes or switches to the bind screen.
	 */
	public void noCentainerLogin(Bundle extra){
		final String openid = extra.getString("openid");
		String channelParam = "";
		try {
			// A missing or failing content read leaves channelParam empty or null; the request is
			// still sent.
			channelParam = extra.getString("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject jsonb = new JSONObject();
		try {
			
			Long time = System.currentTimeMillis();
			String appId = SdkInfo.getInstance().getAppKey();
			String channel = SDKManager.getInstance().getChannelId();
			String deviceId = DeviceInfo.getInstance(mActivity).getIMEI();
			String sdkVersion = SDKManager.getInstance().getSdkVersion();
			// Platform is 1 on TV and 2 otherwise.
			int platform = 2;
			if(SDKManager.getInstance().isRunInTV()){
				platform = 1;
			}
			String sdksecrect = "YOUR_SDK_SECRET";
			jsonb.put("appId", appId);
			jsonb.put("channelId", channel);
			jsonb.put("device", SDKManager.getInstance().getDevices());
			jsonb.put("time", time);
			jsonb.put("platform", platform);
			jsonb.put("deviceId", deviceId);
			jsonb.put("sdkVersion", sdkVersion);
			jsonb.put("channelUserId", openid);
			// Content that does not parse as JSON is skipped; the body is sent without
			// channelParam.
			if(channelParam!=null){
				try {
					jsonb.put("channelParam", new JSONObject(channelParam));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			// The signature is the MD5 of openid, appId, channelId, the millisecond time and the
			// SDK secret joined in that order; the server must use the same order.
			String sign = Cryptography.md5(openid + appId + channel + time + sdksecrect);
			jsonb.put("sign", sign);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PostStringBuilder build = OkHttpUtils.postString()
				.url(COMMON_URL.API_LOGIN_CHANNEL)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.content(jsonb.toString());
		
		build.build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
				// A network failure reports code 1 with an empty object to the login callback and
				// closes the container.
				loginCallback.onFinished(1, new JSONObject());
				mActivity.finish();
			}

			@Override
			public void onResponse(final String json, int id) {
				
				try {
					JSONObject data = new JSONObject(json);
					int ret = data.getInt("ret");
					// Only ret 1 counts as success; any other ret shows the server's message and
					// leaves the container open.
					if(ret==1){
						final JSONObject content = data.getJSONObject("content");
						Log.d(TAG, content.toString());
						LoginMaintainActivity.invokeAction(mActivity, true, data,new ICallback() {
							@Override
							public void onFinished(int retCode, JSONObject result) {
								try{
									ActivityTVLoginFragment.setCallback(loginCallback);
									// Login is finished with the reply's content and the flag "2",
									// using the current login callback.
									ActivityTVLoginFragment.loginHandler(content.toString(), "2", mActivity);
									Boolean isfinish = true;
									Boolean bindDialog  = content.getBoolean("bindDialog");
									// When the reply asks for the bind dialog, myType becomes 85
									// so setWindows picks the full-screen layout before the bind
									// fragment (50) is shown, and the container stays open.
									if(bindDialog){
										isfinish = false;
										lastType = myType;
										myType = 85;
										Log.d(TAG, "setWindows() noCentainerLogin()");
										setWindows();
										onFragmentChange(50,null);
									}
									if(isfinish){
										mActivity.finish();
									}
								}catch (Exception e){
									e.printStackTrace();
									mActivity.finish();
								}

							}
						});
						
					}else{
						String message = data.getString("message");
						Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					loginCallback.onFinished(1, new JSONObject());
					mActivity.finish();
				}
			}
		});
	}
}
