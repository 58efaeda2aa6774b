/*
 * Defines an abstract contract for an analytics backend, with registration, login, role, purchase,
 * lifecycle and user-id hooks. initToutiao is the only concrete method: it reads the channel id
 * from SDKManager and passes it, with the caller's name and id, to the subclass's init.
 */
package com.solbedor.sdk.union.iapi;

import android.app.Activity;
import android.content.Context;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.common.Log;

/****************************公用方法接口********************************/

public abstract  class TTSDK {

    /**
     *                头条部分
     */
    public void initToutiao(Activity act,int toutiaoId,String toutiaoName){
        // The channel comes from the shared SDKManager singleton, not from the caller, so init
        // gets whatever channel the SDK holds at this moment.
        String channel= SDKManager.getInstance().getChannelId();
        // init takes its arguments in a different order than initToutiao: name, channel, id, then
        // the activity.
        init(toutiaoName,channel,toutiaoId,act);
        Log.d("头条初始化参数",toutiaoName+" "+channel+" "+toutiaoId);

    }

    public abstract void init(String name, String channel, int id, Activity activity);   //头条初始化

    public abstract void register(String deviceId, boolean autoLogin);   //头条注册

    public abstract void login(String deviceId, boolean autoLogin);       //头条登陆

    public abstract void createRole(String user);                                  //头条角色创建

    public abstract void updateRole(int level);                                                 //头条升级

    public abstract void purchase(String orderID,String channel,String productionType,int amount,String priceInYuan,String productName,boolean evenPushAD,int count);

    public abstract void onResume(Context context);                                                 //ibyte恢复回调

    public abstract void onPause(Context context);                                                //ibyte暂停回调

    public abstract void setUserUniqueID(String id);                                      //设置id

    public abstract void clearUserUniqueId();                                                     //删除id









}
