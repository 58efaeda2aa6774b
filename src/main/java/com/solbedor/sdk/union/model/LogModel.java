/*
 * Reports game lifecycle events to the SDK's activity endpoint and to ThirdPartySDKImpl. logReport
 * maps numeric event types from the game to role-info updates in SDKManager and third-party
 * events. For some types it also sends a form POST built from getCommonInfo's device and app
 * fields plus event-specific parameters. Every POST goes to COMMON_URL.ACTIVITY_SEND with a "type"
 * field naming the event, runs through OkHttpUtils, and only logs or ignores the outcome. The user
 * id is read from UserManager on each logReport call.
 */
package com.solbedor.sdk.union.model;

import android.content.Context;
import android.text.TextUtils;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.AndroidOSInfo;
import com.solbedor.sdk.union.common.ApkInfo;
import com.solbedor.sdk.union.common.DeviceInfo;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.util.IntenetUtil;
import com.solbedor.sdk.union.util.Time;
import com.talsaro.initsdk.sdk.ThirdPartySDKImpl;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.cps.RoleParameter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

/**
 *游戏信息上报
 */

public class LogModel {
    //角色
    public static void logReport(int type,HashMap<String,String> roleInfo,Context context){
        // Any exception in a branch, such as a failed level parse, is printed and swallowed. The
        // remaining calls in that branch are skipped and the caller never sees an error.
        try{
            String userId=UserManager.getInstance().getUserInfo().getUid();
            // Types other than the five cases fall through the switch and do nothing.
            switch (type){
                case 141:  //进入角色创建页
                    Log.d("LogModel ：","进入角色创建页");
                    // roleCreate may return early when the server id or name is missing, but the
                    // third-party page event on the next line is still sent.
                    roleCreate(context,roleInfo,userId);
                    ThirdPartySDKImpl.getInstance().onCreateRolePage(userId, RoleParameter.create(roleInfo));//游戏内部参数
                    break;
                case 353:  //角色创建成功时
                    Log.d("LogModel ：","角色创建成功时");
                    // Passes null as the second argument, the same as the upgrade and game-start
                    // branches.
                    SDKManager.getInstance().updateRoleInfo(roleInfo, null);
                    ThirdPartySDKImpl.getInstance().roleCreateEvent(userId,RoleParameter.create(roleInfo));//游戏内部参数
                    break;
                case 383:  //角色升级时
                    Log.d("LogModel ：","角色升级时");
                    // The level comes from roleInfo's "level" entry, so "12" gives 12. A missing
                    // entry becomes "null" through String.valueOf and fails parseInt, so neither
                    // the role update nor the upgrade event is sent.
                    int level= Integer.parseInt(String.valueOf(roleInfo.get("level")));
                    SDKManager.getInstance().updateRoleInfo(roleInfo, null);
                    ThirdPartySDKImpl.getInstance().roleUpgradeEvent(level,userId,RoleParameter.create(roleInfo));//游戏内部参数
                    break;
                case 634://正式开始游戏时
                    Log.d("LogModel ：","正式开始游戏时");
                    SDKManager.getInstance().updateRoleInfo(roleInfo, null);
                    ThirdPartySDKImpl.getInstance().beginGame(userId,RoleParameter.create(roleInfo));
                    break;
                case 873://进入区服选择
                    Log.d("LogModel ：","进入区服选择页");
                    // serverPage posts only the common fields, the user id and the type; the
                    // roleInfo map is passed along but not read there.
                    serverPage(context,roleInfo,userId);
                    ThirdPartySDKImpl.getInstance().onSelectServerPage(userId,RoleParameter.create(roleInfo));
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*登录渠道上传数据*/
    /*登录页*/
    public static void loginPageComplete(Context context){
        HashMap<String,String> info=getCommonInfo(context);
        // Unlike the other reports, this one sends no user_id and logs the server response.
        PostFormBuilder builder=OkHttpUtils.post().url(COMMON_URL.ACTIVITY_SEND);

        builder.params(info)
                .addParams("type","loginPageComplete")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(response);
                    }
                });
    }
    /*服务器页面*/
    public static void serverPage(Context context,HashMap<String,String> state,String userId){
        // With a null user id, nothing is sent.
        if(userId!=null){
            HashMap<String,String> info=getCommonInfo(context);
            PostFormBuilder builder=OkHttpUtils.post().url(COMMON_URL.ACTIVITY_SEND);

            builder.params(info)
                    .addParams("user_id",userId)
                    .addParams("type","SERVER_PAGE")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });

        }
    }
    /*创建角色*/
    public static void roleCreate(Context context,HashMap<String,String> state,String userId){
        if(userId!=null){
            String serverId=state.get("server_id");
            String serverName=state.get("server_name");
            Log.d("LogModel>>roleCreate:",state.toString());
            // Both server_id and server_name must be non-empty; otherwise the report is dropped
            // silently after the state is logged.
            if(TextUtils.isEmpty(serverId)||TextUtils.isEmpty(serverName)) return;
            HashMap<String,String> info=getCommonInfo(context);
            PostFormBuilder builder=OkHttpUtils.post().url(COMMON_URL.ACTIVITY_SEND);

            builder.params(info)
                    .addParams("user_id",userId)
                    .addParams("server_id",serverId)
                    .addParams("server_name",serverName)
                    .addParams("type","ROLE_CREATE_PAGE")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });

        }
    }
    /*角色创建成功时*/
    public static void roleCreateSuccess(Context context,HashMap<String,String> state,String userId,HashMap<String,String> roleInfo){
        if(userId!=null){
            String serverId=state.get("server_id");
            String serverName=state.get("server_name");
            Log.d("LogModel>>roleCreaSu:",state.toString());
            if(TextUtils.isEmpty(serverId)||TextUtils.isEmpty(serverName)) return;
            HashMap<String,String> info=getCommonInfo(context);
            // roleInfo is merged after the common fields, so a role entry with the same key, for
            // example "os", replaces the common value.
            info.putAll(roleInfo);
            PostFormBuilder builder=OkHttpUtils.post().url(COMMON_URL.ACTIVITY_SEND);

            builder.params(info)
                    .addParams("user_id",userId)
                    .addParams("server_id",serverId)
                    .addParams("server_name",serverName)
                    .addParams("type","ROLE_CREATE_SUCCESS")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });

        }
    }
    /*进入游戏*/
    public static void enterGame(Context context,HashMap<String,String> state,String userId,HashMap<String,String> roleInfo){
        if(userId!=null){
            // Uses the same server check and role merge as roleCreateSuccess; only the type,
            // ENTER_GAME, differs.
            String serverId=state.get("server_id");
            String serverName=state.get("server_name");
            Log.d("LogModel>>enterGame:",state.toString());
            if(TextUtils.isEmpty(serverId)||TextUtils.isEmpty(serverName)) return;
            HashMap<String,String> info=getCommonInfo(context);
            info.putAll(roleInfo);
            PostFormBuilder builder=OkHttpUtils.post().url(COMMON_URL.ACTIVITY_SEND);

            builder.params(info)
                    .addParams("user_id",userId)
                    .addParams("server_id",serverId)
                    .addParams("server_name",serverName)
                    .addParams("type","ENTER_GAME")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });

        }
    }
    /**
     * 公共上报参数
     *   device_id=设备唯一标识
     device_id_second=OA去重ID
     device_type=设备型号
     network=网络
     op=运营商
     os=操作系统
     osversion=操作系统版本
     device_time=设备时间
     appkey=游戏标志
     game_version=游戏的版本号
     sdk_version=sdk版本号
     */
    private static HashMap<String,String> getCommonInfo(Context context){
        // A new map is built on each call, so each report gets its own copy and a fresh
        // device_time.
        HashMap<String,String> commonInfo=new HashMap<>();
        commonInfo.put("device_id",DeviceInfo.getInstance(context).getIMEI());
        commonInfo.put("device_id_second",AndroidOSInfo.getAndroidId(context));
        commonInfo.put("device_type",AndroidOSInfo.getSystemModel());
        commonInfo.put("network",IntenetUtil.getNetwork(context));
        commonInfo.put("op",AndroidOSInfo.getOperator(context));
        commonInfo.put("os","android");
        commonInfo.put("osversion",AndroidOSInfo.getAndroidVersion());
        // device_time is the current clock, formatted by Time.formatSTime when the report is built
        // rather than when the request completes.
        commonInfo.put("device_time", Time.formatSTime(new Date().getTime()));
        // appkey and sdk_version are read from SDKManager on every call, so they reflect whatever
        // it holds at report time.
        commonInfo.put("appkey", SDKManager.getInstance().getAppKey());
        commonInfo.put("game_version", ApkInfo.getApkVersion(context));
        commonInfo.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        return commonInfo;
    }


}
