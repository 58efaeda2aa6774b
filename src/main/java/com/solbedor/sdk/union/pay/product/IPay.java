/*
 * Provides the base pay type with empty lifecycle hooks, plus the PayAction singleton that creates
 * orders on the server. requestOrder gathers a timestamp, the app key, device extras and the order
 * params, each map encoded as URL-encoded JSON, and posts them as form fields. On ret 1 it stores
 * the transaction id, the pay-way name from PayFactory and the fee divided by 100 in
 * JavaInterface, then reports 38. Server failures and parse errors report 39, and transport errors
 * report 36. WebPay calls requestOrder after PayManager has set payType.
 */
package com.solbedor.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.pay.PayFactory;
import com.solbedor.sdk.union.ui.webview.JavaInterface;
import com.solbedor.sdk.union.util.HttpParam;
import com.solbedor.sdk.union.util.Time;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base pay implementation whose hooks do nothing; subclasses override them and use payType and
 * payCallback.
 */
public class IPay {
    public final static String TAG = "YOUYUN";
    /**
     * Set by PayManager before invokePay; WebPay passes it to requestOrder as the order type.
     */
    protected int payType;
    /**
     * Kept on the instance so later callbacks, such as the resume-time status check, can report to
     * the caller.
     */
    protected ICallback payCallback = null;

    public void setPayType(int payType){
        this.payType = payType;
    }

    public void invokePay(Activity context, HashMap<String, Object> params,final ICallback callback) {
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode,
                                 Intent data){
    }

    public void onResume(Context mContext){

    }

    public static class PayAction {

        private static PayAction instance = new PayAction();

        /**
         * Private constructor; the shared instance comes from getInstance.
         */
        private PayAction(){
        }

        public static PayAction getInstance(){
            return instance;
        }

        /**
         * Reports through callback: 38 with the server response on success, 39 with the server msg
         * or null on failure, and 36 with null on a transport error.
         */
        public void requestOrder(final Activity context,final int payType, HashMap<String, Object> params, final ICallback callback) {
            Log.i("IPay, requestOrder, params from web: "+params);
            String time = Time.unixTime();
            String appID = SdkInfo.getInstance().getAppKey();
            // Device and SDK details go in a separate extra_data field, alongside the caller's
            // order params in order_data.
            HashMap<String, Object> extraData = getExtraParam();
            String extraString = HttpParam.map2JsonURLEncodeString(extraData);
            String orderString = HttpParam.map2JsonURLEncodeString(params);
            String message = "";
            String sign = Cryptography.md5( message );
            Log.i("aaaaaarequestOrder, message: "+message);
            Log.i("aaaaaarequestOrder, sign: "+sign);
            Log.i("orderParams: "+params);
            Log.i("extraParams: "+extraData);
            Log.i("message: "+message);
            Log.i("sign: "+sign);

            String url = "" + payType;
            // This object is only logged; the request below sends the same six fields as form
            // params.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("extra_data", extraString);
                jsonObject.put("order_data", orderString);
                jsonObject.put("sign", sign);
                jsonObject.put("type", String.valueOf(payType));
                jsonObject.put("jh_app_id", appID);
                jsonObject.put("time", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("aaaaaarequestOrder Ipayurl:"+url);
            Log.i("aaaaaarequestOrder params:"+jsonObject.toString());

            // Built only for the log line that follows.
            String geturl = url+"?"+
                    "extra_data="+extraString
                    +"&order_data="+orderString
                    +"&sign="+sign
                    +"&type="+String.valueOf(payType)
                    +"&jh_app_id="+appID
                    +"&time="+time;
            Log.i("aaaaaarequestOrder geturl:"+geturl);
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("extra_data", extraString)
                    .addParams("order_data", orderString)
                    .addParams("sign", sign)
                    .addParams("type", String.valueOf(payType))
                    .addParams("jh_app_id", appID)
                    .addParams("time", time)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            callback.onFinished(36, null);
                            Toast.makeText(context, "信息:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        public void onResponse(String jsonData, int id) {

                            Log.i("aaaaaarequestOrder, server response: " + jsonData);

                            try {
                                JSONObject response = new JSONObject(jsonData);

                                // A missing or non-numeric ret becomes 0 and takes the failure
                                // branch.
                                int ret = response.optInt("ret", 0);

                                if (ret == 1) {

                                    String transactionId = response.optString("jh_trade_no");
                                    // JavaInterface is filled before the callback fires, so code
                                    // run from the callback can already read these values.
                                    JavaInterface.setTransactionId(transactionId);
                                    String payWay = mapPayType(payType);
                                    JavaInterface.setPayType(payWay);
                                    // The fee is divided by 100 as a float: a fee of "600" gives
                                    // 6.0. A fee that is not numeric throws and ends in 39 with
                                    // null.
                                    float totalFee = Float.valueOf(params.get("fee").toString())/100;
                                    JavaInterface.setTotalFee(totalFee);
                                    Log.i("askOrder transactionId:"+transactionId+"   payWay:"+payWay+"   totalFee:"+totalFee);
                                    callback.onFinished(38, response);
                                } else {
                                    JSONObject data = new JSONObject();
                                    // If the reply has no msg, getString throws and the catch
                                    // reports 39 with null.
                                    data.put("msg",response.getString("msg"));
                                    callback.onFinished(39, data);
                                }
                            } catch (Exception e) {
                                // This also catches exceptions thrown by the callback itself
                                // during a success report, which then sends a second report, 39.
                                callback.onFinished(39, null);
                            }
                        }
                    });
        }

        /**
         * Builds a fresh map on each call, with values taken from SDKManager at call time and os
         * fixed to "Android".
         */
        public HashMap<String, Object> getExtraParam() {
            HashMap<String, Object> extraData = new HashMap<String, Object>();
            extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
            extraData.put("imei", SDKManager.getInstance().getIMEI());
            extraData.put("os", "Android");
            extraData.put("device_id", SDKManager.getInstance().getDeviceId());
            extraData.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
            extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
            Log.d("XSCPS>>ip地址获取异常 ：","==== IPay getExtraParam: "+ extraData);
            return extraData;
        }

        /**
         * 获取下单参数
         * @param context
         * 			the related context if required, should be activity context
         * @param orderParams
         * 			basic order params if required, basic order params
         * @return
         * 			order params
         */
        public Bundle getOrderParam(Activity context, Bundle orderParams){
            return orderParams;
        }

        /**
         * Turns a numeric type into its pay-way name, or "UNKNOWN" when the factory table lacks
         * it.
         */
        private String mapPayType(int type){
            return PayFactory.getInstance().getPayWay(type);
        }
    }
}
