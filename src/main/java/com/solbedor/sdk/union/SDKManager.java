/*
 * Holds the SDK's process-wide state in one eagerly built singleton and gives the rest of the SDK
 * app, device and channel data. init stores the first Activity it gets in a static field and sets
 * up SdkInfo, DeviceInfo and the CPS plugin; later calls are ignored, and most getters here read
 * that Activity or the cached DeviceInfo, so init must run first. initAppParam posts a signed
 * request for server settings, copies the reply into static fields of Constants and into
 * channelConf, and reports to its callback unless a protocol page was opened instead.
 * updateRoleInfo posts role data with the login token and maps the reply to callback codes.
 */
package com.solbedor.sdk.union;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.AndroidOSInfo;
import com.solbedor.sdk.union.common.ApkInfo;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.iapi.ISDKManager;
import com.solbedor.sdk.union.iapi.IUnionSDK;
import com.solbedor.sdk.union.plugin.CpsSDKPlugin;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.util.IntenetUtil;
import com.solbedor.sdk.union.util.SaveImgUtil;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.api.Constants;
import com.talsaro.sdkpubliclib.cps.CPSSDKInterface;
import com.talsaro.sdkpubliclib.isdk.ICallback;
import com.talsaro.sdkpubliclib.utils.Cryptography;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager  implements ISDKManager, IUnionSDK {

    /**
     * Built when the class loads; with the private constructor this is the only instance, and
     * getInstance hands it out.
     */
    private   static  SDKManager  ourInstance =  new SDKManager();
    /**
     * Returned by getSdkVersion, put into getDevices and logged once by init.
     */
    private static final String SDK_VERSION = "1.5.8";
    private static SdkInfo sdkInfo;
    /**
     * Set by init; getAndroidId, getIMEI, getDeviceName and both IP getters dereference it, so
     * calling them before init throws a NullPointerException.
     */
    private static DeviceInfo deviceInfo;
    /**
     * The Activity from the first init call; being non-null is what makes later init calls do
     * nothing, and it is the context for the channel, package, TV and toast calls.
     */
    private  static Activity context = null;
    private static String TAG = "TALSARO";
    // 默认渠道号
    public static String defaultChannel = "100004";
    public static String defaultTVChannel = "100002";

    //渠道配置参数
    public static JSONObject channelConf = null;

    public static SDKManager getInstance(){
        return ourInstance;
    }

    // 是否开启调试模式
    public static boolean isDebugEnble(Context context){
        return SdkInfo.isDebugEnable(context);
    }

    private SDKManager(){}

    /**
     * Only the first call has effect, because it sets the static context and the check above sees
     * it on every later call. SdkInfo is initialised before its instance is cached, and the
     * listener given to CpsSDKPlugin passes the same Activity on to the CPSSDKInterface it
     * receives.
     */
    @Override
    public void init(Activity context, ICallback callback) {
        if(this.context == null) {
            Log.i("union sdk init");
            Log.i("version: " + SDK_VERSION);
            this.context = context;
            SdkInfo.getInstance().initSdk(context);
            sdkInfo = SdkInfo.getInstance();
            deviceInfo = DeviceInfo.getInstance(context);

            //初始化CPS聚合
            CpsSDKPlugin.getCpsSdkNoEmpty(new CpsSDKPlugin.NoEmptyUseListener() {
                @Override
                public void noEmpty(@NonNull CPSSDKInterface sdk) {
                    sdk.initAct(context);
                }
            });

        } else {
            Log.d("SDKManager ：", "SDKManager init 不重复初始化");
        }
    }

    //上报初始化参数
    public void initAppParam(final Context context, final ICallback callback){
        // The body carries package, app key, platform, channel, time in milliseconds and an MD5
        // signature; a JSONException while filling it leaves a partly filled body that is still
        // posted.
        final JSONObject jsonb =  new JSONObject();

        try{
            String packageName = context.getPackageName();
            String appId = SdkInfo.getInstance().getAppKey();
            String sdk_secret = "YOUR_SDK_SECRET";
            String channel = SDKManager.getInstance().getChannelId();
            // Platform is 1 when isRunInTV reports a TV and 2 otherwise; that check uses the
            // context stored by init, not the one passed in here.
            int platform  = SDKManager.getInstance().isRunInTV() ? 1 : 2;
            Long time = System.currentTimeMillis();
            // The signed text is a plain concatenation of appId, packageName, time and secret with
            // no separators; for appId "a1", package "com.x" and time 1000 it starts "a1com.x1000"
            // and ends with the secret, so the server must join the same fields in the same order.
            String sign = Cryptography.md5(appId + packageName + time + sdk_secret);
            jsonb.put("packageName", packageName);
            jsonb.put("appId",  appId);
            jsonb.put("platform", platform);
            jsonb.put("channelId", channel);
            jsonb.put("time", time);
            jsonb.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply arrives asynchronously through the StringCallback; initAppParam itself returns
        // as soon as the request is queued.
        OkHttpUtils
                .postString()
                .url(COMMON_URL.API_INIT_PRARM)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Without the server's settings init still ends, as for a refusal.
                        callback.onFinished(64, new JSONObject());
                    }

                    @Override
                    public void onResponse(String jsonData, int id) {
                        try {
                            android.util.Log.d("API_INIT_PARAM", new Gson().toJson(jsonData));
                            JSONObject data = new JSONObject(jsonData);
                            // Reset on every parsed reply, so settings from an earlier reply do
                            // not survive, and a reply without channelConf leaves an empty object
                            // for the callback.
                            channelConf = new JSONObject();
                            boolean is_protocols_init = false;
                            // Any ret other than 1 skips all settings and still finishes with code
                            // 64 and the empty channelConf below. getInt throws when ret is
                            // missing, which ends in the JSONException handler.
                            if(data.getInt("ret") == 1){
                                // content is itself a JSON string, so it is parsed a second time;
                                // a missing content gives an empty string, which throws.
                                JSONObject  content = new JSONObject(data.optString("content"));
                                if(content != null){
                                    //免弹窗审核开关
                                    if(content.has("unimpeded")){
                                        // Each setting has its own has check and its own try, so
                                        // one malformed field is skipped without stopping the
                                        // fields after it.
                                        try{
                                            Constants.SDK_String.unimpeded = content.getBoolean("unimpeded");
                                        } catch (JSONException e){ }
                                    }

                                    //修改微信登录appid
                                    if(content.has("wxLoginSdkAppId")){
                                        try{
                                            Constants.Wechat_Account.APP_ID = content.getString("wxLoginSdkAppId");
                                        } catch (JSONException e){ }
                                    }

                                    //渠道配置
                                    if(content.has("channelConf")){
                                        try{
                                            channelConf = content.getJSONObject("channelConf");
                                        } catch (JSONException e){ }
                                    }

                                    //导流图
                                    if(content.has("dialogImg") && content.optString("dialogImg") != null && !content.optString("dialogImg").equals("null")){
                                        // A JSON null comes back from optString as the text
                                        // "null", hence that check. The dialog flag is set before
                                        // the download, so if setGuideBgImage throws, the catch
                                        // turns it back off.
                                        try{
                                            Constants.Guide_Params.is_show_dialog = true;
                                            Log.d(TAG, "下载导流图");
                                            new SaveImgUtil().setGuideBgImage(content.optString("dialogImg"), context);
                                        } catch (Exception e){
                                            Log.d(TAG, "无导流图");
                                            Constants.Guide_Params.is_show_dialog = false;
                                        }
                                    } else {
                                        Constants.Guide_Params.is_show_dialog = false;
                                    }

                                    //获取心跳间隔时间
                                    if(content.has("heartbeatInterval")){
                                        // The current interval is the fallback, so a value that is
                                        // not a number keeps the old interval.
                                        Constants.SDK_Params.HEARTBEAT_INTERVAL = content.optInt("heartbeatInterval", Constants.SDK_Params.HEARTBEAT_INTERVAL);
                                    }

                                    //初始化协议
                                    if(content.has("protocols")){
                                        JSONObject protocols = null;
                                        try{
                                            protocols = content.getJSONObject("protocols");
                                            if(protocols != null){
                                                // url1 to url3 are read in order with getString; if
                                                // one is missing, the exception skips the rest,
                                                // leaving the later URLs unchanged and the protocol
                                                // page unopened.
                                                Constants.SDK_String.ys_url1 = protocols.getString("url1");
                                                Constants.SDK_String.ys_url2 = protocols.getString("url2");
                                                Constants.SDK_String.ys_url3 = protocols.getString("url3");

                                                // The protocol page is shown only when url1 is
                                                // non-empty and the agreement flag in the
                                                // "TalsaroConfig" preferences is still false.
                                                if(Constants.SDK_String.ys_url1 != null && !Constants.SDK_String.ys_url1.equals("")){
                                                    //判断用户是否已经同意协议
                                                    Boolean is_protocol_agree = context.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE).getBoolean("yd_init_protocol_agree", false);
                                                    //未同意时显示协议页面
                                                    if(!is_protocol_agree){
                                                        // Setting this flag keeps the onFinished call below
                                                        // from running; the page is opened with the init
                                                        // context from UnionSDK, action code 98 and
                                                        // UnionSDK's protocols callback.
                                                        is_protocols_init = true;
                                                        ActivityContainer.invokeAction(UnionSDK.getInstance().getInitContext(), 98, null, UnionSDK.getInstance().getInitProtocolsCallback());
                                                    }
                                                }
                                            }
                                        } catch (JSONException e){ }

                                    }
                                }
                            }

                            if(!is_protocols_init){
                                callback.onFinished(64, channelConf);
                            }
                        } catch (JSONException e) {
                            // A reply without ret or content, or not JSON: init ends as for a refusal.
                            e.printStackTrace();
                            callback.onFinished(64, new JSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    @Override
    public String getAppKey() {
        return SdkInfo.getInstance().getAppKey();
    }

    public String getAppKey(Context context) {
        return SdkInfo.getInstance().getAppKey(context);
    }


    @Override
    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

    /**
     * Falls back to the text "NoGet" when UnionSDK throws, so callers such as the signed init
     * request get a string rather than an exception.
     */
    @Override
    public String getChannelId() {
        String channelId;
        try {
            channelId = UnionSDK.getInstance().getChannelId(context);
        } catch (Exception e) {
            e.printStackTrace();
            channelId = "NoGet";
        }
        return channelId;
    }

    /**
     * 获取设备标识ID
     */
    public String getDeviceId(){
        return DeviceInfo.getDeviceUUID();
    }

    /**
     * 获取系统ID
     */
    public String getAndroidId(){
         return deviceInfo.getAndroidId();
    }

    /**
     * 获取设备IMEI号
     */
    public String getIMEI(){
        return deviceInfo.getIMEI();
    }

    /**
     * 获取应用包名
     */
    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    /**
     * 获取APK版本号
     */
    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    /**
     * 获取设备名称或者型号
     */
    public String getDeviceName(){
        return deviceInfo.getDeviceName();
    }

    /**
     * 获取设备本地IP地址
     */
    public String getLocalIpAddress(){
        return deviceInfo.getLocalIpAddress();
    }

    /**
     * 获取设备IP地址
     */
    public String getIpAddress(){
        return deviceInfo.getIpAddress();
    }

    /**
     * 获取设备MAC地址
     */
    public String getMACAddress(){
        return DeviceInfo.getMACAddress();
    }

    /**
     * 获取Android系统版本
     */
    public String getAndroidVersion(){
        return AndroidOSInfo.getAndroidVersion();
    }

    /**
     * 获取android 系统api level
     */
    public String getAndroidSDKLevel(){
        // Concatenation with the empty string turns the int API level into text; for example 28
        // becomes "28".
        return "" + AndroidOSInfo.getAndroidSDKInt();
    }


    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Each of server_id, server_name, role_id, role_name, level, vip_level and money that is
     * missing from roleMap is sent as "0" under the server's field name; a map holding only
     * role_id "7" sends roleId "7" and "0" everywhere else.
     */
    public void  updateRoleInfo(HashMap<String, String> roleMap, final ICallback iCallback) {
        try {
            Log.d("SDKManager ：", "调用updateRoleInfo上报角色信息");
            JSONObject jsonb = new JSONObject();
            try {
                jsonb.put("serviceId", String.valueOf(roleMap.get("server_id") == null ? "0": roleMap.get("server_id")));
                jsonb.put("serverName", String.valueOf(roleMap.get("server_name") == null ? "0": roleMap.get("server_name")));
                jsonb.put("roleId", String.valueOf(roleMap.get("role_id") == null ? "0": roleMap.get("role_id")));
                jsonb.put("roleName", String.valueOf(roleMap.get("role_name") == null ? "0": roleMap.get("role_name")));
                jsonb.put("roleLevel", String.valueOf(roleMap.get("level") == null ? "0": roleMap.get("level")));
                jsonb.put("roleVip", String.valueOf(roleMap.get("vip_level") == null ? "0": roleMap.get("vip_level")));
                jsonb.put("roleMoney", String.valueOf(roleMap.get("money") == null ? "0": roleMap.get("money")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With an empty token only a toast is shown: no request is sent, the role is not
            // stored and iCallback is not called.
            final String token = UnionSDK.getInstance().getLoginToken();
            if(token.equals("")){
                Toast.makeText(context,"token获取失败，请重新登录",Toast.LENGTH_LONG).show();
            } else {
                // The role JSON is stored in UserManager before the request goes out, so it is
                // kept whatever the server answers.
                UserManager.getInstance().setRoleJson(jsonb);
                PostStringBuilder builder = OkHttpUtils.postString().url(COMMON_URL.ROLE_UPDATE)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonb.toString());
                //上报角色信息需要带Token
                builder.addHeader("Authorization", "Bearer " + token);
                // Callback codes are 0 when the reply's ret is 1, and 1 for any other ret,
                // including a missing one, which optInt reads as 0. They are 17, with the
                // exception message under msg, for a network error or a reply that is not JSON.
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("msg", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if(iCallback != null) {
                            iCallback.onFinished(17, jsonObject);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d("SDKManager ：", "调用updateRoleInfo上报角色信息返回结果" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.optInt("ret");
                            if (ret == 1) {
                                if(iCallback != null) {
                                    iCallback.onFinished(0, jsonObject);
                                }
                            } else {
                                if(iCallback != null) {
                                    iCallback.onFinished(1, jsonObject);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            if(iCallback != null) {
                                iCallback.onFinished(17, jsonObject);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getReyunAppKey() {
        return SdkInfo.getInstance().getReyunAppKey();
    }

    /**
     * Meta-data YD_RUNIN_TV set to "true"/"TRUE" forces TV and "false"/"FALSE" forces non-TV. Any
     * other value falls through to the UI mode check. String.valueOf turns a missing key into the
     * text "null", which also falls through, as does a manifest without any meta-data.
     */
    public boolean isRunInTV() {
        // isTV starts true, so the metadata "true" case returns it unchanged, and only the "false"
        // case or a non-TV UI mode clears it.
        boolean isTV  = true;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String YD_RUNIN_TV = String.valueOf(appInfo.metaData.get("YD_RUNIN_TV"));
            if(YD_RUNIN_TV != null && (YD_RUNIN_TV.equals("true") || YD_RUNIN_TV.equals("TRUE"))){
                return isTV;
            } else if (YD_RUNIN_TV != null && (YD_RUNIN_TV.equals("false") || YD_RUNIN_TV.equals("FALSE"))){
                isTV = false;
                return isTV;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the metadata names neither value or could not be read, so the UI mode
        // decides just those cases.
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

        if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION )
        {
            Log.d(TAG, "Running on a TV Device");
        }
        else
        {
            Log.d(TAG, "Running on a non-TV Device");
            isTV = false;
        }

        return isTV;
    }

    /**
     * Same rules as isRunInTV(), but on the caller's Context instead of the one stored by init, so
     * it does not depend on init having run.
     */
    public boolean isRunInTV(Context context) {
        boolean isTV  = true;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String YD_RUNIN_TV = String.valueOf(appInfo.metaData.get("YD_RUNIN_TV"));
            if(YD_RUNIN_TV != null && (YD_RUNIN_TV.equals("true") || YD_RUNIN_TV.equals("TRUE"))){
                return isTV;
            } else if (YD_RUNIN_TV != null && (YD_RUNIN_TV.equals("false") || YD_RUNIN_TV.equals("FALSE"))){
                isTV = false;
                return isTV;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

        if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION )
        {
            Log.d(TAG, "Running on a TV Device");
        }
        else
        {
            Log.d(TAG, "Running on a non-TV Device");
            isTV = false;
        }

        return isTV;
    }

    /**
     * Collects device and SDK facts into one JSON object; the IP comes from IntenetUtil, and
     * nothing here reads the DeviceInfo or Activity cached by init.
     */
    public JSONObject getDevices() {
        JSONObject extObj =  new JSONObject();
        try{
            extObj.put("android_sdk_level", getAndroidSDKLevel());
            extObj.put("android_version", getAndroidVersion());
            extObj.put("ip_addr", IntenetUtil.getLocalIpAddress());
            extObj.put("os", "Android");
            extObj.put("sdk_version", getSdkVersion());
            extObj.put("devicetype", AndroidOSInfo.getSystemModel());
        } catch (org.json.JSONException e){
            e.printStackTrace();
        }
        return  extObj;
    }
}
