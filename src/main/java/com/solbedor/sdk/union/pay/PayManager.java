/*
 * Starts a payment from the caller's order map, using one of two routes. The first invokePay
 * checks that productId and fee are integers and that a login token exists. It then saves an
 * OrderInfo record. In third-party mode it sends a signed pre-order to the server and passes the
 * returned content to the third-party SDK; otherwise it hands the params to the web page and opens
 * container action 37. The second invokePay picks an IPay from PayFactory and reuses basicParams
 * stored by the first call, so the first must run earlier. Activity result and resume events are
 * forwarded to that chosen IPay.
 */
package com.solbedor.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.pay.product.IPay;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.webview.JavaInterface;
import com.solbedor.sdk.union.util.AntiAddiction;
import com.solbedor.sdk.union.util.HttpParam;
import com.talsaro.initsdk.sdk.ThirdPartySDKImpl;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.db.OrderInfo;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	private static PayManager instance = new PayManager();
	/**
	 * Holds the implementation chosen by the latest second-form invokePay; onActivityResult and
	 * onResume do nothing until one is set.
	 */
	private IPay iPay;
	private boolean isPay = false;
	/**
	 * Written by the first invokePay and sent as the order data by the second, which passes null
	 * if no first call has happened.
	 */
	private HashMap<String, Object> basicParams;
	private ICallback payCallback;

	public HashMap<String, Object> getBasicParams() {
		return basicParams;
	}
	private PayManager() {
	}

	public static PayManager getInstance() {
		return instance;
	}

	/**
	 * number picks the container on the web route: 0 uses WebActivityContainer, any other value
	 * uses ActivityContainer. The callback and params are stored before validation, so they are
	 * kept even when the call is rejected.
	 */
	public void invokePay( final Activity context, HashMap<String, Object> params, final ICallback callback,int number) {
		payCallback = callback;
		basicParams = params;

		// 参数校验
		Object pid = params.get("productId");
		try {
			// String concatenation turns a missing productId into "null", which fails to parse, so
			// a missing id is rejected with code 1000 just like "12a"; "12" passes.
			Integer.parseInt("" + pid);
		} catch (Exception e1) {
			JSONObject data = new JSONObject();
			try {
				data.put("code", 1000);
				data.put("message", "product_id非整型");
			} catch (JSONException e2) {
			}
			callback.onFinished(33, data);
			return;
		}

		try {
			String fee = "" + params.get("fee");
			// fee must be a whole number within int range: 600 passes, while "6.00" or
			// "3000000000" are rejected with code 1001.
			Integer.parseInt(fee);
		} catch (Exception e1) {
			JSONObject data = new JSONObject();
			try {
				data.put("code", 1001);
				data.put("message", "金额格式不正确");
			} catch (JSONException e2) {
			}
			callback.onFinished(33, data);
			return;
		}

		String token = UnionSDK.getInstance().getLoginToken();

		// Both the callback and a toast report the rejection; if building the JSON fails, the
		// callback receives null instead.
		if (token.equals("") || !UnionSDK.isLogin) {
			JSONObject data = new JSONObject();
			try {
				data.put("msg", "用户Token为空，请重新登陆");
				callback.onFinished(33,data);
				Toast.makeText(context, "用户Token为空，请重新登陆", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onFinished(33,null);
				Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// 记录订单，供PollingTTOrder查询支付结果
		OrderInfo order = new OrderInfo();
		order.setOrder_number("" + params.get("orderNo"));
		order.setTotal_fee("" + params.get("fee"));
		order.setUid(UserManager.getInstance().getUserInfo().getUid());
		order.setCreate_time(System.currentTimeMillis() / 1000);
		order.save();

		// 三方支付：先向服务器预下单，再调起三方支付
		if(ThirdPartySDKImpl.isThirdPay()){
			// Turns the server's content object into a string for the third-party SDK and passes
			// the caller's own callback, so the caller receives the final result from that SDK.
			final ICallback startPayCallback = new ICallback() {
				@Override
				public void onFinished(int retCode, JSONObject data) {
					ThirdPartySDKImpl.getInstance().pay(context,data.toString(), callback);
				}
			};
			//发起预下单
			JSONObject prepayRequest = new JSONObject();
			try {

				Long time = System.currentTimeMillis();
				String appId = SdkInfo.getInstance().getAppKey();
				String channel = SDKManager.getInstance().getChannelId();
				String sdkVersion = SDKManager.getInstance().getSdkVersion();
				int platform ;
				// platform is 1 when running on TV and 2 otherwise.
				if(SDKManager.getInstance().isRunInTV()){
					platform = 1;
				}else{
					platform = 2;
				}
				//订单对象
				String sdksecrect = "YOUR_SDK_SECRET";
				prepayRequest.put("appId", appId);
				prepayRequest.put("channelId", channel);
				prepayRequest.put("time", time);
				prepayRequest.put("platform", platform);
				prepayRequest.put("sdkVersion", sdkVersion);
				JSONObject paramsJson = new JSONObject();
				String key;
				// Copies every entry of params into paramsJson; the update clause runs after each
				// next(), so each key is put right after it is read.
				for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); paramsJson.put(key, params.get(key))) {
					key = it.next();
				}
				prepayRequest.put("orderData", paramsJson);
				JSONObject payChannelArgs = new JSONObject();
				try {
					// If the SDK throws, payChannelArgs stays an empty object and the request is
					// still sent.
					payChannelArgs = ThirdPartySDKImpl.getInstance().payChannelArgs(context,paramsJson);
				}catch (Exception e){
					e.printStackTrace();
				}
				prepayRequest.put("payChannelArgs",payChannelArgs);
				// The server must join the same fields in this order: appId, channel, time,
				// sdkVersion, orderNo, fee, secret. time is the same millisecond value sent in
				// "time", and a missing orderNo is joined as the text "null".
				String sign = Cryptography.md5(appId+channel+time+sdkVersion+params.get("orderNo")+params.get("fee")+sdksecrect);
				prepayRequest.put("sign",sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Posts the pre-order as JSON, authorised with the login token as a Bearer header.
			OkHttpUtils.postString().url(COMMON_URL.API_PAY_CHANNEL)
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(prepayRequest.toString())
					.addHeader("Authorization", "Bearer " + token)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Log.d(ActivityContainer.TAG,"支付服务器下单失败:" + id );
							Log.d(ActivityContainer.TAG,e.getMessage());
							Log.d(ActivityContainer.TAG,call.toString());
							Toast.makeText(context, "支付服务器下单失败", Toast.LENGTH_LONG).show();
							return;
						}

						@Override
						public void onResponse(String jsonData, int id) {
							try {
								Log.d(ActivityContainer.TAG,new Gson().toJson(jsonData));
								final JSONObject data = new JSONObject(jsonData);
								// ret 1-成功, 其它失败
								switch (data.getInt("ret")) {
									case 1:
										JSONObject backData = data.getJSONObject("content");
										//发起支付环节
										startPayCallback.onFinished(1, backData);
										break;
									case 1032:
										AntiAddiction.getInstance().showAnti(context, 6,1);
										callback.onFinished(33,data);
										break;
									case 1033:
										AntiAddiction.getInstance().showAnti(context, 7,1);
										callback.onFinished(33,data);
										break;
									case 1034:
										AntiAddiction.getInstance().showAnti(context, 4,1);
										callback.onFinished(33,data);
										break;
									default:
										Toast.makeText(context, "预下单失败 "+data.getInt("ret"), Toast.LENGTH_LONG).show();
										callback.onFinished(33,data);
										break;
								}
							}catch (Exception ex){
								ex.printStackTrace();
							}
						}
					});
		} else {
			// On the web route the page reads the params back through JavaInterface, so they must
			// be set before the container opens.
			setPayParams(params);
			if(number==0){
				WebActivityContainer.invokeAction(context,37, (android.os.Bundle) null,callback);
			}else {
				ActivityContainer.invokeAction(context, 37,null, callback);
			}
		}

	}

	private void setPayParams(HashMap<String, Object> params){
		Log.i("pay params: "+params);
		JavaInterface.setPayParams(HttpParam.map2JsonString(params).toString());
	}


	public ICallback getPayCallback() {
		return payCallback;
	}

	/**
	 * Returns at once while isPay is true. The params argument is only logged; basicParams is what
	 * goes to the implementation.
	 */
	public void invokePay(Activity context,int payType, String payWay,JSONObject params, ICallback callback) {
		if (isPay) {
			return;
		}

		Log.i(this.getClass().getSimpleName() + ", invokePay(context, payType, prams), payWay: " + payWay +", params: "+params);
		iPay = PayFactory.getInstance().getPay(payWay);
		if (iPay != null) {
			iPay.setPayType(payType);
			iPay.invokePay(context, basicParams, callback);
		} else {
			Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
			Log.e("invalid pay type");
		}
	}

	/**
	 * Forwards to the last chosen implementation, so results reach the object that started the
	 * payment.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode,Intent data) {
		if(iPay!=null){
			iPay.onActivityResult(activity,requestCode,resultCode,data);
		}
	}

	public void onResume(Context mContext){
		if(iPay!=null){
			iPay.onResume(mContext);
		}
	}
}
