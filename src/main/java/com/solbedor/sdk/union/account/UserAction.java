/*
 * Carries out account operations against a remote server. Each request method posts form fields
 * with OkHttpUtils, adding a Unix time and an MD5 sign, parses the JSON reply on completion and
 * reports through ICallback.onFinished with a numeric code and a JSONObject. A reply counts as
 * success only when its ret field is 1; a missing or non-numeric ret reads as 0. Login answers 0
 * or 1, and sign-up and quick sign-up answer 10 or 11. The SMS, password and binding calls answer
 * a success/refusal pair, plus 170 for network errors and 240 for unreadable replies. Log copies
 * of requests mask the password with asterisks.
 */
package com.solbedor.sdk.union.account;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.AndroidOSInfo;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.iapi.IUserAction;
import com.solbedor.sdk.union.ui.floatwidget.ScreenUtils;
import com.solbedor.sdk.union.util.HttpParam;
import com.solbedor.sdk.union.util.IntenetUtil;
import com.solbedor.sdk.union.util.Time;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAction implements IUserAction {
    /**
     * Built once in the static block below; every caller shares this instance and its uid field.
     */
    private static UserAction instance;

    private static final String TAG = "TALSARO";
    /**
     * Set inside the signUp response callback when the server accepts a registration.
     */
    private String uid;

    /**
     * Read once, when the singleton is constructed during class initialization, so later changes
     * to the SDK's init context do not reach this field.
     */
    Activity activity = UnionSDK.getInstance().getInitContext();

    static {
        instance = new UserAction();
    }

    private static UserInfo userInfo;




    private UserAction() {
    }

    public static UserAction getInstance() {
        return instance;
    }




    /**
     * Reports 0 with the server's content string parsed as a JSON object when ret is 1, and 1 with
     * a msg object otherwise.
     */
    @Override
    public void login(String username, String password, final ICallback callback) {
        String appKey = SDKManager.getInstance().getAppKey();
        String channelID = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();
        String message =  "";
        String sign = Cryptography.md5(message);
        
        Log.i("message: " + message);
        Log.i("sign: " + sign);

        String url = "";

        // only used for logging, so the password is masked
        JSONObject params = new JSONObject();
        try {
            params.put("jh_app_id",appKey);
            params.put("user_name",username);
            params.put("jh_channel",channelID);
            params.put("password","***");
            params.put("time",time);
            params.put("sign",sign);
        } catch (JSONException e) {
            // A failure here only shortens the log copy; the request below sets its fields on its
            // own.
            e.printStackTrace();
        }
        com.solbedor.sdk.union.common.Log.i("login url:"+url);
        com.solbedor.sdk.union.common.Log.i("login params:"+params.toString());
        OkHttpUtils.post()
                .url(url)
                .addParams("jh_app_id",appKey)
                .addParams("user_name",username)
                .addParams("jh_channel",channelID)
                .addParams("password",password)
                .addParams("time",time)
                .addParams("sign",sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // A network failure gives code 1 with a fixed message, the same code as a
                        // server refusal, so only msg tells them apart.
                        callback.onFinished(1,jsonData("网络异常"));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        com.solbedor.sdk.union.common.Log.i(TAG + " okhttp json response: " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            // optInt falls back to 0 when ret is missing or not numeric, which
                            // lands in the failure branch.
                            int ret = respObj.optInt("ret", 0);

                            if (ret == 1) {
                                // content must itself hold JSON object text; a plain string throws
                                // and is reported as code 1 by the catch below.
                                callback.onFinished(0, new JSONObject(respObj.getString("content")));
                            } else {
                                JSONObject msg = new JSONObject();
                                // The server's msg is passed on when present, with a fixed
                                // fallback text otherwise.
                                msg.put("msg", respObj.optString("msg", "~登录失败~喵"));
                                callback.onFinished(1, msg);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            com.solbedor.sdk.union.common.Log.e("parser server response json exception, error=" + e.getMessage());
                            // Any parse failure ends here with code 1, including a content value
                            // that is not JSON.
                            callback.onFinished(1,jsonData("登录失败"));
                        }
                    }
                });


    }
    /**
     * Wraps text as an object whose msg is that text; for null or an empty string msg is the empty
     * string, so every caller finds a msg key.
     */
    public JSONObject jsonData(String msgData){
        JSONObject msg = new JSONObject();
        try {
            msg.put("msg","");
            if(!TextUtils.isEmpty(msgData)){
                msg.put("msg",msgData);
            }
        }catch (Exception e){

        }
        return msg;
    }

    /**
     * Registers a username together with a device description. On ret 1 it reports 10 with
     * user_name, the plaintext password and the uid taken from msg.user_id, and otherwise 11.
     */
    @Override
    public void signUp(String userName, String password, final ICallback callback) {
        String appKey = SDKManager.getInstance().getAppKey();
        String channelID = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();
        // Device details are sent as one extra_data value, serialized to a JSON string by
        // HttpParam.map2JsonString.
        HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extraData.put("device_id", SDKManager.getInstance().getDeviceId());
        extraData.put("device_name", SDKManager.getInstance().getDeviceName());
        extraData.put("imei", SDKManager.getInstance().getIMEI());
        extraData.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extraData.put("os", "Android");
        extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
        extraData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        String extra =  HttpParam.map2JsonString(extraData);
        Log.d("XSCPS>>ip地址获取异常 ：", TAG + " extra: " + extra);

        String message = null;
        String sign = Cryptography.md5(message);

        // only used for logging, so the password is masked
        JSONObject data = new JSONObject();

        try {
            data.put("jh_app_id", appKey);
            data.put("jh_channel", channelID);
            data.put("extra_data", extra);
            data.put(PARAMS.USER_NAME, userName);
            data.put("password", "***");
            data.put("time", time);
            data.put("sign", sign);
        }catch (JSONException e){
            e.printStackTrace();
        }
        com.solbedor.sdk.union.common.Log.i("signup params:" + data.toString());

        String url = "";
        // Built only for the log line below; the password is masked, and the request itself is
        // sent as a form body, not as this query string.
        String geturl = url + "?" + "jh_app_id" + "=" + appKey + "&" + "jh_channel" + "=" + channelID
                + "&" + "extra_data" + "=" + extra + "&" + "user_name" + "=" + userName + "&"
                + "password" + "=" + "***" + "&" + "time" + "=" + time + "&" + "sign" + "=" + sign;

        com.solbedor.sdk.union.common.Log.i("sign url:"+ geturl);
        OkHttpUtils.post()
                .url(url)
                .addParams("jh_app_id",appKey)
                .addParams("jh_channel",channelID)
                .addParams("extra_data", extra)
                .addParams(PARAMS.USER_NAME,userName)
                .addParams("password",password)
                .addParams("time",time)
                .addParams("sign",sign)

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        com.solbedor.sdk.union.common.Log.d("XSCPS>>ip地址获取异常 ：","TALSARO sign up request fail. \n\nerror: " + e);
                        // A transport failure gives code 11 with an empty object, so there is no
                        // msg key to show, unlike the refusal branch.
                        callback.onFinished(11, new JSONObject());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.solbedor.sdk.union.common.Log.i("signup server response: " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            int ret = respObj.optInt("ret", 0);
                            if (ret == 1) {
                                // On success msg is an object carrying user_id, while on refusal
                                // it is read as a plain string; a success reply without that
                                // object throws into the catch and reports 11.
                                JSONObject msgobj = respObj.getJSONObject("msg");
                                // Stored on the shared singleton as well as returned, so the
                                // latest successful sign-up overwrites any earlier uid.
                                uid = msgobj.getString("user_id");

                                JSONObject result = new JSONObject();
                                result.put(PARAMS.USER_NAME, userName);

                                // The plaintext password goes back to the caller in the result;
                                // only the log lines mask it.
                                result.put("password", password);
                                result.put("uid",uid);

                                com.solbedor.sdk.union.common.Log.i(TAG + " user_name: " + userName);
                                com.solbedor.sdk.union.common.Log.i(TAG + " password: ***");
                                com.solbedor.sdk.union.common.Log.i("sign reyun userid:"+uid);


                                callback.onFinished(10, result);

                            } else {
                                JSONObject content = new JSONObject();
                                content.put("msg", respObj.optString("msg", "注册失败"));
                                // A refused sign-up passes the server's msg string, or a fixed
                                // fallback, under code 11.
                                callback.onFinished(11, content);

                            }
                        }  catch (Exception e) {
                            com.solbedor.sdk.union.common.Log.d("XSCPS>>ip地址获取异常 ：","TALSARO sign up parse server json data exception, error=" + e.getMessage());
                            e.printStackTrace();
                            // Parsing errors give 11 with an empty object, the same as a transport
                            // failure.
                            callback.onFinished(11, new JSONObject());
                        }
                    }
                });



    }


    private void reginfoUpload(String uid) {
        String appid = SdkInfo.getInstance().getAppKey();
        String channelId = SDKManager.getInstance().getChannelId();

        String deviceid = AndroidOSInfo.getIMEI(activity);
        String ipaddress = IntenetUtil.getLocalIpAddress();
        String IsPad = String.valueOf(AndroidOSInfo.isPad(activity));
        String macaddress = SDKManager.getInstance().getMACAddress();
        String network = IntenetUtil.getNetwork(activity);
        String isp = AndroidOSInfo.getOperator(activity);
        Point resPoi = ScreenUtils.getRealResolution(activity);
        String info =  resPoi.x + "*" + resPoi.y;
        String packagename = activity.getPackageName();
        String deviceType = AndroidOSInfo.getSystemModel();
        String sysversion = AndroidOSInfo.getAndroidVersion();
        String registerime = String.valueOf(System.currentTimeMillis());
        String openudid = SDKManager.getInstance().getDeviceId();
        String androidID = AndroidOSInfo.getAndroidId(activity);
    }




    @Override
    public void logout() {

    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void quitSignUp(ICallback callback) {

    }



    /**
     * Asks the server for a generated account; on ret 1 it reports 10 with user_name and password,
     * and otherwise 11 with a msg.
     */
    @Override
    public void getQuickSignUpInfo(final ICallback callback) {
        final String appKey = SDKManager.getInstance().getAppKey();
        final String channelID = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extraData.put("device_id", SDKManager.getInstance().getDeviceId());
            extraData.put("device_name", SDKManager.getInstance().getDeviceName());
            extraData.put("imei", SDKManager.getInstance().getIMEI());
            extraData.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
            extraData.put("os", "Android");
            extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        }catch (JSONException e){
            e.printStackTrace();
            // If building extra_data fails, the method returns before any request is made and the
            // callback is never called.
            return ;

        }

        // Unlike signUp, extra_data here comes from JSONObject.toString, so its escaping follows
        // org.json.
        String extra = extraData.toString();



        String message = null;

        com.solbedor.sdk.union.common.Log.d("XSCPS>>ip地址获取异常 ：",TAG+" sign up, message: \n" + message);
        String sign = Cryptography.md5(message);
        com.solbedor.sdk.union.common.Log.d("XSCPS>>ip地址获取异常 ：","");

        JSONObject data = new JSONObject();
        try {
            data.put("jh_app_id", appKey);
            data.put("jh_channel", channelID);
            data.put("extra_data", extra);
            data.put("time", time);
            data.put("sign", sign);
        }catch(JSONException e){
            e.printStackTrace();
        }
        String url = "";

        OkHttpUtils.post()
                .url(url)
                .addParams("jh_app_id",appKey)
                .addParams("jh_channel",channelID)
                .addParams("extra_data", extra)
                .addParams("time",time)
                .addParams("sign",sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("XSCPS>>ip地址获取异常 ：",TAG+" sign up request fail. \n\nerror: "+e);
                        JSONObject msg = new JSONObject();
                        try {msg.put("msg", "网络异常");}catch(JSONException e1 ){e1.printStackTrace();}
                        // Every kind of quick sign-up failure shares code 11; only msg tells a
                        // network error from a server refusal.
                        callback.onFinished(11, msg);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("XSCPS>>ip地址获取异常 ：",TAG + " server response: " + response);
                        try{
                            JSONObject respObj = new JSONObject(response);
                            int ret = respObj.optInt("ret", 0);
                            if(ret == 1){
                                // content is "user_name|password"
                                String[] content = respObj.getString("content").split("\\|");
                                // The bar is escaped because split takes a regex. A content of
                                // "guest1|pw" gives username guest1 and password pw; with no bar,
                                // content[1] throws and the catch reports 11 with the exception
                                // text.
                                String username = content[0];
                                String password = content[1];
                                JSONObject data = new JSONObject();
                                data.put("user_name",username);
                                data.put("password",password);

                                com.solbedor.sdk.union.common.Log.i(TAG+" user_name: " + username);
                                com.solbedor.sdk.union.common.Log.i(TAG + " password: ***");
                                callback.onFinished(10, data);
                            }else{
                                // A refusal passes the server's msg under 11, with a fixed
                                // fallback text when the server sends none.
                                JSONObject content = new JSONObject();
                                content.put("msg",respObj.optString("msg","木有加载粗来"));
                                callback.onFinished(11, content);
                            }
                        }catch(Exception e){
                            Log.d("XSCPS>>ip地址获取异常 ：",TAG+" sign up parse server json data exception, error=" + e.getMessage());
                            e.printStackTrace();
                            JSONObject msg = new JSONObject();
                            // When the exception has no message, put with a null value leaves msg
                            // out of the object.
                            try {msg.put("msg", e.getMessage());}catch(JSONException e1 ){e1.printStackTrace();}
                            callback.onFinished(11,msg);
                        }
                    }
                });

    }

    /**
     * Requests an SMS code under the fixed app id 999 rather than SDKManager's key. It reports 22
     * with sms_code, 21 with msg, 170 on a network error and 240 with a fixed text on an
     * unreadable reply.
     */
    @Override
    public void requestSMSCode(String tel, String type, final ICallback callback){

        String time = Time.unixTime();
        String appKey = "999";
        String message = null;

        String sign = Cryptography.md5(message);

        com.solbedor.sdk.union.common.Log.i(TAG+" message: " + message);
        com.solbedor.sdk.union.common.Log.i(TAG + " sign: " + sign);

        String url = "";

        OkHttpUtils.post()
                .url(url)
                .addParams("jh_app_id",appKey)
                .addParams("tel_num",tel)
                .addParams("type", type)
                .addParams("time",time)
                .addParams("sign",sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject msg = new JSONObject();
                        try {msg.put("msg", "网络出错");}catch(JSONException e1 ){e1.printStackTrace();}
                        // The SMS and password calls all report a network error as 170.
                        callback.onFinished(170,msg);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        com.solbedor.sdk.union.common.Log.i(TAG+" requestSMSCode, server response: " + response);
                        try {
                            JSONObject resObj = new JSONObject(response);
                            int ret = resObj.optInt("ret", 0);
                            // Filled in either branch, so success and refusal both report through
                            // this one object.
                            JSONObject data = new JSONObject();
                            if(ret == 1){
                                // optString yields an empty sms_code when content is absent, still
                                // under code 22.
                                data.put("sms_code", resObj.optString("content"));
                                callback.onFinished(22, data);
                            }else{
                                data.put("msg",resObj.optString("msg","木有拿到验证码~"));
                                callback.onFinished(21, data);
                            }

                        } catch (Exception e) {
                            JSONObject msg = new JSONObject();
                            try {msg.put("msg", "未知错误");}catch(JSONException e1 ){e1.printStackTrace();}
                            // Unlike validateSMSCode, this path reports a fixed text instead of
                            // the exception message.
                            callback.onFinished(240, msg);
                        }
                    }
                });
    }

    /**
     * Checks smsCode for tel. It reports 24 on ret 1, 23 with the server's msg otherwise, and 240
     * with the exception text if the reply is not JSON.
     */
    @Override
    public void validateSMSCode(String tel, String smsCode, final ICallback callback) {
        // jh_app_id, tel_num, code , time, sign
        String time = Time.unixTime();
        String appKey = "999";
        String message = null;
        String sign = Cryptography.md5(message);
        com.solbedor.sdk.union.common.Log.i("TALSARO"+"message: "+message);
        com.solbedor.sdk.union.common.Log.i("TALSARO"+"sign: " +sign);

        String url = "";

        OkHttpUtils.post().url(url)
        .addParams("jh_app_id",appKey)
        .addParams("code",smsCode)
                .addParams("tel_num",tel)
        .addParams("time",time)
        .addParams("sign",sign)
        .build()
        .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                JSONObject msg = new JSONObject();
                try {msg.put("msg", "网络错误");}catch(JSONException e1 ){e1.printStackTrace();}
                callback.onFinished(170,msg);
            }
            @Override
            public void onResponse(String response, int id) {
                com.solbedor.sdk.union.common.Log.i(TAG+" validateSMSCode, response: " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    int ret = respObj.optInt("ret", 0);

                    if (ret == 1) {
                        // Success carries an empty object with no msg key.
                        callback.onFinished(24, new JSONObject());
                    } else {
                        JSONObject msg = new JSONObject();
                        msg.put("msg", respObj.optString("msg", "验证码不对啊~"));
                        // A refusal keeps the server's msg, or a fixed fallback when the server
                        // sends none.
                        callback.onFinished(23, msg);
                    }

                } catch (Exception e) {
                    JSONObject msg = new JSONObject();
                    // As in getQuickSignUpInfo, a null exception message leaves the object without
                    // msg.
                    try {msg.put("msg", e.getMessage());}catch(JSONException e1 ){e1.printStackTrace();}
                    callback.onFinished(240,msg);
                }
            }
        });
    }

    /**
     * Sets a new password once the SMS code checks out; its codes mirror validateSMSCode, with 26
     * for success and 25 for refusal.
     */
    @Override
    public void resetPassword(String tel, String smsCode, String newPassword, final ICallback callback) {
        // jh_app_id, tel_num, code, password, time, sign
        String time = Time.unixTime();
        String appkey = "999";

        String message =  null;
        String sign = Cryptography.md5(message);

        com.solbedor.sdk.union.common.Log.i(TAG+" message: "+message);
        com.solbedor.sdk.union.common.Log.i(TAG+" sign: "+sign);

        String url = "";

        OkHttpUtils.post()
                .url(url)
                .addParams("jh_app_id",appkey)
                .addParams("code",smsCode)
                .addParams("password",newPassword)
                .addParams("tel_num",tel)
                .addParams("time",time)
                .addParams("sign",sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject msg = new JSONObject();
                        try {msg.put("msg", "网络错误");}catch(JSONException e1 ){e1.printStackTrace();}
                        callback.onFinished(170,msg);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.solbedor.sdk.union.common.Log.i(TAG+"resetPassword, response: " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            int ret = respObj.optInt("ret", 0);
                            if (ret == 1) {
                                callback.onFinished(26, new JSONObject());
                            } else {
                                JSONObject msg = new JSONObject();
                                msg.put("msg", respObj.optString("msg", "重置密码粗错啦~"));
                                // 25 carries the server's msg, while code 240 below carries the
                                // exception text.
                                callback.onFinished(25, msg);
                            }

                        } catch (Exception e) {
                            JSONObject msg = new JSONObject();
                            try {msg.put("msg", e.getMessage());}catch(JSONException e1 ){e1.printStackTrace();}
                            callback.onFinished(240,msg);
                        }
                    }
                });
    }

    /**
     * Changes a password using the current one instead of an SMS code, sharing codes 26 and 25
     * with resetPassword.
     */
    public void unionResetPassword(String userName, String currentPassword, String newPassword, ICallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.CURRENT_PASSWORD, currentPassword);
        params.put(PARAMS.NEW_PASSWORD, newPassword);
        postAccountAction(params, 26, 25, callback);
    }

    /**
     * Binds telNumber to userName after an SMS code check; it reports 32 on success and 33 on
     * refusal, both carrying the server's msg.
     */
    @Override
    public void bindTel(String userName, String telNumber, String smsCode, ICallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.TEL_NUM, telNumber);
        // Uses the literal "code", the same value as PARAMS.CODE.
        params.put("code", smsCode);
        postAccountAction(params, 32, 33, callback);
    }

    /**
     * Posts an account change signed like its siblings and answers okCode, failCode with the
     * server's msg, 170 on a network error or 240 on an unreadable reply.
     */
    private void postAccountAction(HashMap<String, String> params, final int okCode, final int failCode, final ICallback callback) {
        String message = null;
        String url = "";
        // The caller's map goes in first, then the fixed app id, time and sign are added on top of
        // it.
        OkHttpUtils.post().url(url).params(params)
                .addParams("jh_app_id", "999")
                .addParams("time", Time.unixTime())
                .addParams("sign", Cryptography.md5(message))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The exception is dropped, so the caller sees only a fixed network-error
                        // message.
                        callback.onFinished(170, jsonData("网络错误"));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // A reply of {"ret":1} with no msg gives okCode with msg set to the
                            // empty string, since optString and jsonData both turn a missing value
                            // into empty text.
                            callback.onFinished(resObj.optInt("ret", 0) == 1 ? okCode : failCode, jsonData(resObj.optString("msg")));
                        } catch (JSONException e) {
                            // An unparsable reply gives 240 with the parser's message, or an empty
                            // msg if the parser gives none.
                            callback.onFinished(240, jsonData(e.getMessage()));
                        }
                    }
                });
    }


    /**
     * Hashes plaintext with the same MD5 helper used for request signs.
     */
    public String generatePassword(String plaintext){
        return Cryptography.md5(plaintext);
    }

    /**
     * Form field names used by the account requests.
     */
    public static class PARAMS {

        public final static String SALT = "jh_sign";
        public final static String USER_NAME = "user_name";
        public final static String CURRENT_PASSWORD = "cur_password";
        public final static String TEL_NUM = "tel_num";
        public final static String NEW_PASSWORD = "new_password";
        public final static String TYPE_RESET = "reset";
        public final static String TYPE_BIND = "bind";
        public final static String TYPE = "type";
        public static final String SIGN = "sign";
        public static final String TIME = "time";
        public static final String CODE = "code";
    }
}
