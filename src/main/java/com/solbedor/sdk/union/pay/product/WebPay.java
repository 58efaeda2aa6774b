/*
 * Carries out a web payment. invokePay asks PayAction for an order; on 38 it opens a web view
 * activity with the returned url and post params and marks the payment as in progress. On 39 it
 * reports 33, and on any other code 36. When the host later resumes while a payment is in
 * progress, onResume waits one second and then asks the server for the order status by trade
 * number. Content "1" reports 32, anything else 33 with a cancel message, and failures 37.
 * PayManager must call invokePay before onResume, because trade_no and isPaying are set there.
 */
package com.solbedor.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.ui.webview.LianlianWebviewActivity;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPay extends IPay {
	/**
	 * Static, so the URL and post params are shared by all WebPay instances.
	 */
	private static String prepay_url;
	private static String post_params;
	private Activity mActivity;
	private WebView web;
	private boolean isPaying = false;
	private String trade_no;

	public WebPay() {
		super();
	}

	@Override
	public void invokePay(final Activity context, HashMap<String, Object> params, final ICallback callback) {
		super.invokePay(context, params, callback);
		payCallback = callback;
		mActivity = context;
		Log.i("ZwxPay params:"+params.toString());
		PayAction.getInstance().requestOrder(context,payType, params, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(WebPay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + data);
				switch (retCode){
				case 38:

					// optString returns an empty string for missing keys, so an absent url still
					// opens the activity.
					prepay_url = data.optString("url");
					post_params=data.optString("post_params");
					trade_no = data.optString("jh_trade_no");
					Intent intent=new Intent(mActivity,LianlianWebviewActivity.class);
					intent.putExtra("PARAM_URL",prepay_url);
					intent.putExtra("PARAMS",post_params);
					Log.i("prepay_url:"+prepay_url);
					mActivity.startActivity(intent);
					// Set after the activity starts, so the host's next onResume, after returning
					// from the page, runs the status check.
					isPaying = true;
					break;
				case 39:
					payCallback.onFinished(33, data);
					break;
				default:
					payCallback.onFinished(36, null);
					break;
				}
			}
		});
	}

	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity,requestCode, resultCode, data);

	}

	@Override
	public void onResume(Context mContext) {
		if (isPaying){
			// The Handler uses the looper of the calling thread and runs the status query after
			// 1000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					OkHttpUtils.get().url("").addParams("order_sn",trade_no).build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// The error path leaves isPaying set, so the next resume queries
							// again.
							payCallback.onFinished(37,null);
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								Log.i("WXPay jsonData:"+response);
								JSONObject json = new JSONObject(response);
								String ret = json.get("ret").toString();
								String content = json.get("content").toString();
								// Only content equal to "1" counts as paid.
								if(content.equals("1")){
									payCallback.onFinished(32, null);
								}else{
									payCallback.onFinished(33, getJsonData("支付取消"));
								}
								// Cleared after a parsed reply, so later resumes do not query
								// again.
								isPaying=false;
							} catch (JSONException e) {
								e.printStackTrace();
								isPaying=false;
								payCallback.onFinished(37,null);
							}
						}
					});
				}

			}, 1000);
		}

	}
	/**
	 * Wraps msg in a JSON object; if the put fails, an empty object is returned.
	 */
	private JSONObject getJsonData(String msg){
		JSONObject data = new JSONObject();
		try {
			data.put("msg", msg);
		} catch (Exception ex) {
		}
		return data;
	}
}
