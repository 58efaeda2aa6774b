/*
 * Runs a two-step password reset screen. The account typed in step one is posted to the
 * reset-by-account endpoint, and a reply with ret 1 and a usable phone number moves the screen to
 * step two with that phone filled in and locked. In step two, tapping the code view requests an
 * SMS code; a successful request starts a 60-second countdown, tracked in codeNumber, that blocks
 * resends and reveals the code and password rows. The confirm button checks its inputs, posts a
 * signed reset with the login token as a bearer header, and closes the activity 2 seconds after a
 * success. setHAndW must run before onCreateView because its values size the root view, and
 * onDestroy cancels any running countdown.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindpwdFragment extends BaseFragment {
	/**
	 * Set in onAttach and used for toasts, view id lookups and finishing the host screen.
	 */
	private Activity mActivity;
	public LinearLayout yd_login_findpwd_layout1,yd_login_findpwd_layout2;
	public RelativeLayout yd_login_findpwd_layout3,yd_login_findpwd_layout4;
	private ImageView yd_login_findpwd_backico1, yd_login_findpwd_backico2;
	private TextView yd_login_findpwd_msg1, yd_login_findpwd_msg2,
			yd_login_finbpwd_codeview;
	private EditText yd_login_findpwd_account, yd_login_finbpwd_code_edit,
			yd_login_findpwd_phone;
	private EditText yd_login_findpwd_password1, yd_login_findpwd_password2;
	private Button yd_login_findpwd_btn1, yd_login_findpwd_btn2;
	/**
	 * Countdown gate: 0 means an SMS code may be requested. It becomes 1 only after a successful
	 * send and returns to 0 in the timer's onFinish.
	 */
	private Integer codeNumber = 0;
	private CountDownTimer timer;
	/**
	 * Filled by setHAndW. If that is not called before onCreateView, both stay 0 and the root view
	 * is sized to nothing.
	 */
	private int width,height;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				getResources().getIdentifier("iyd_fragment_findpwd", "layout",
						activity.getPackageName()), container, false);
		// 按设定的宽高调整根布局
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		// The cast above needs a non-null FrameLayout container, so that inflating with
		// attachToRoot false yields FrameLayout.LayoutParams.
		linearParams.width = width;
		linearParams.height = height;
		view.setLayoutParams(linearParams);

		// Layouts 1 and 2 are swapped between the account step and the phone step. Layouts 3 and 4
		// stay as the layout defines them until an SMS send succeeds.
		yd_login_findpwd_layout1 = (LinearLayout) view
			.findViewById(UIManager.getID(mActivity, "yd_login_findpwd_layout1"));
		yd_login_findpwd_layout2 = (LinearLayout) view
				.findViewById(UIManager.getID(mActivity, "yd_login_findpwd_layout2"));
		
		yd_login_findpwd_layout3 = (RelativeLayout) view
				.findViewById(UIManager.getID(mActivity, "yd_login_findpwd_layout3"));
		yd_login_findpwd_layout4 = (RelativeLayout) view
				.findViewById(UIManager.getID(mActivity, "yd_login_findpwd_layout4"));
		
		
		yd_login_findpwd_account = (EditText) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_account", "id", packageName));
		yd_login_findpwd_phone = (EditText) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_phone", "id", packageName));
		yd_login_finbpwd_code_edit = (EditText) view.findViewById(getResources()
				.getIdentifier("yd_login_finbpwd_code_edit", "id", packageName));
		yd_login_findpwd_password1 = (EditText) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_password1", "id", packageName));
		yd_login_findpwd_password2 = (EditText) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_password2", "id", packageName));
		yd_login_finbpwd_codeview = (TextView) view.findViewById(getResources()
				.getIdentifier("yd_login_finbpwd_codeview", "id", packageName));
		yd_login_findpwd_msg1 = (TextView) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_msg1", "id", packageName));
		yd_login_findpwd_msg2 = (TextView) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_msg2", "id", packageName));
		yd_login_findpwd_backico1 = (ImageView) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_backico1", "id", packageName));
		yd_login_findpwd_backico2 = (ImageView) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_backico2", "id", packageName));
		yd_login_findpwd_btn1 = (Button) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_btn1", "id", packageName));
		yd_login_findpwd_btn2 = (Button) view.findViewById(getResources()
				.getIdentifier("yd_login_findpwd_btn2", "id", packageName));
		
		// Every handler is a NoDoubleClickListener, so only onNoDoubleClick holds the click logic.
		yd_login_findpwd_btn1.setOnClickListener(nextCallback);
		yd_login_finbpwd_codeview.setOnClickListener(codeCallback);
		yd_login_findpwd_btn2.setOnClickListener(changepwdCallback);
		yd_login_findpwd_backico1.setOnClickListener(back1Callback);
	    yd_login_findpwd_backico2.setOnClickListener(back2Callback);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		callback = ActivityContainer.getLoginCallback();

	}

	NoDoubleClickListener nextCallback = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String account = yd_login_findpwd_account.getText().toString();
			// getText().toString() does not return null here, so the empty-string test is the
			// check that matters; a blank account only shows a toast.
			if (account != null && !account.equals("")) {

				JSONObject jsonb = new JSONObject();
				try {
					jsonb.put("account", account);
				} catch (JSONException e) {
					e.printStackTrace();
				} 

				try {
					PostStringBuilder build = OkHttpUtils.postString()
							.url(COMMON_URL.API_RESETPWD_BYACCOUNT)
							.mediaType(
									MediaType
											.parse("application/json; charset=utf-8;"))
							.content(jsonb.toString());
					build.build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							e.printStackTrace();
							Toast.makeText(mActivity,
									"网络错误", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onResponse(String jsonData, int id) {

							try {
								Log.d("API_FINDPWD", new Gson().toJson(jsonData));
								JSONObject data = new JSONObject(jsonData);
								String message = data.getString("message");
								int ret = data.getInt("ret");
								// Step two is entered only when ret is 1 and a phone comes back. A
								// JSON null phone reaches optString as the text "null", so it is
								// treated the same as an empty one.
								if(ret==1){
									JSONObject content = data
											.getJSONObject("content");
									String phone = content.optString("phone");
									if (phone != null
											&& !phone.equals("")
											&& !phone.equals("null")) {
										yd_login_findpwd_layout1.setVisibility(View.GONE);
										yd_login_findpwd_layout2.setVisibility(View.VISIBLE);
										yd_login_findpwd_phone.setText(phone);
																				
										yd_login_findpwd_phone.setEnabled(false);
										// Returning here skips the message display below, which
										// handles both a ret other than 1 (server message) and an
										// account with no phone (local message).
										return;
									} else {
										message = "该账号未绑定手机";
									}
								}
								Toast.makeText(mActivity, message,
										Toast.LENGTH_LONG).show();
								yd_login_findpwd_msg1.setText(message);
								// The inline message is cleared 5000 ms later. The Handler is
								// bound to the looper of the thread that runs this callback.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										yd_login_findpwd_msg1.setText("");
									}
								}, 5000);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
				} catch (
				Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	NoDoubleClickListener back1Callback = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			mActivity.finish();
		}
	};
	
	/**
	 * Going back to step one only swaps visibility; typed text and any running countdown are kept.
	 */
	NoDoubleClickListener back2Callback = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			yd_login_findpwd_layout1.setVisibility(View.VISIBLE);
			yd_login_findpwd_layout2.setVisibility(View.GONE);

		}
	};

	NoDoubleClickListener codeCallback = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			if (codeNumber == 0) {// 不在倒计时中才发送验证码

				try {
					JSONObject jsonb = new JSONObject();
					// The millisecond timestamp is sent and also signed. For example, account
					// "abc" at time 1700000000000 is signed as the MD5 of "abc1700000000000"
					// followed by the fixed secret text.
					Long time = System.currentTimeMillis();
					String account = yd_login_findpwd_account.getText().toString();
					String sign = Cryptography.md5(account + time
							+ "YOUR_APP_SECRET");
					jsonb.put("account", account);
					jsonb.put("time", time);
					jsonb.put("sign", sign);

					PostStringBuilder build = OkHttpUtils.postString()
							.url(COMMON_URL.API_RESETPWD_SENDSMS)
							.mediaType(
									MediaType
											.parse("application/json; charset=utf-8"))
							.content(jsonb.toString());
					build.build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							e.printStackTrace();
							Toast.makeText(mActivity,
									"网络错误", Toast.LENGTH_LONG).show();

						}

						@Override
						public void onResponse(String jsonData, int id) {

							try {
								Log.d("API_FINDPWD", new Gson().toJson(jsonData));
								JSONObject data = new JSONObject(jsonData);
								int ret = data.getInt("ret");
								if (ret == 1) {
									// The gate is closed only after the server accepts the
									// request, so a failed or rejected request can be retried at
									// once.
									codeNumber = 1;
									
									// 60 s in total with a 1 s tick. The label shows whole
									// remaining seconds, so 45300 ms left shows 45.
									timer = new CountDownTimer(60000, 1000) {

										public void onTick(long millisUntilFinished) {
											yd_login_finbpwd_codeview.setText((millisUntilFinished / 1000) + "秒");
										}

										// Reopening the gate here is the only way codeNumber goes
										// back to 0.
										public void onFinish() {
											codeNumber = 0;
											yd_login_finbpwd_codeview.setText("重获验证码");
										}
									};
									timer.start();
									// The code and new-password rows are revealed only after the
									// first accepted send.
									yd_login_findpwd_layout3.setVisibility(View.VISIBLE);
									yd_login_findpwd_layout4.setVisibility(View.VISIBLE);
								} else {
									String message = data.getString("message");
									Toast.makeText(mActivity,
											message, Toast.LENGTH_LONG)
											.show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(mActivity,
						"请勿频繁获取验证码", Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Inputs are checked in order: account, SMS code, new password, then repeat. The first failure
	 * shows a toast and stops the request.
	 */
	NoDoubleClickListener changepwdCallback = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			
			String account = yd_login_findpwd_account.getText().toString();
			if(account==null||account.equals("")){
				Toast.makeText(mActivity, "账号获取异常", Toast.LENGTH_LONG).show();
				return;
			}
			
			
			final String captcha = yd_login_finbpwd_code_edit.getText().toString();
			if(captcha==null||captcha.equals("")){
				Toast.makeText(mActivity, "请输入手机验证码", Toast.LENGTH_SHORT).show();
				yd_login_finbpwd_code_edit.requestFocus();
				return;
			}
			
			String pwd1 = yd_login_findpwd_password1.getText().toString();
			if(pwd1==null||pwd1.equals("")){
				Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
				yd_login_findpwd_password1.requestFocus();
				return;
			}
			
			String pwd2 = yd_login_findpwd_password2.getText().toString();
			// A missing or mismatched repeat moves focus to the first password field, not the
			// repeat field.
			if(pwd2==null||pwd2.equals("")||!pwd2.equals(pwd1)){
				Toast.makeText(mActivity, "重复验证密码错误", Toast.LENGTH_SHORT).show();
				yd_login_findpwd_password1.requestFocus();
				return;
			}
			
			String token = UnionSDK.getInstance().getLoginToken();
			
			JSONObject jsonb = new JSONObject();
			try {
				jsonb.put("account", account);
				jsonb.put("smsCode", captcha);
				jsonb.put("newPassword", pwd1);
				// Unlike the SMS request, this signature has no timestamp: MD5 of account + code +
				// new password + the fixed secret text.
				String sign = Cryptography
						.md5(account + captcha + pwd1 + "YOUR_APP_SECRET");
				jsonb.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				PostStringBuilder build = OkHttpUtils.postString()
						.url(COMMON_URL.API_RESETPWD_CONFIRM)
						.mediaType(
								MediaType
										.parse("application/json; charset=utf-8;"))
						.content(jsonb.toString());
				// The bearer token is whatever UnionSDK currently holds.
				build.addHeader("Authorization", "Bearer " + token);
				build.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						Toast.makeText(mActivity, "网络错误",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponse(String jsonData, int id) {

						try {
							Log.d("API_FINDPWD", new Gson().toJson(jsonData));
							JSONObject data = new JSONObject(jsonData);
							int ret = data.getInt("ret");
							if (ret == 1) {

								// On success the message turns white and the activity closes 2000
								// ms later. On failure the server message stays in msg2 and is not
								// cleared.
								yd_login_findpwd_msg2.setTextColor(Color.WHITE);
								yd_login_findpwd_msg2.setText("重置成功，请重新登录");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mActivity.finish();
									}
								}, 2000);
							} else {
								String message = data.getString("message");
								yd_login_findpwd_msg2.setText(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Cancelling stops onTick and onFinish from touching views after the fragment is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Height comes first in the arguments, then width.
	 */
	public void setHAndW(int height,int width){
		this.height = height;
		this.width = width;
	}
}
