/*
 * Keeps the logged-in account in process-wide static state and saves accounts through
 * PersonService, one database row per user name. storeUserInfo caches the UserInfo and writes it.
 * getStoredUSerInfo reads the first stored row back as a Bundle. getUserInfo returns only what
 * storeUserInfo cached in this process, so it is null until that call. Role data is a separate
 * static JSON object, set and read through the singleton.
 */
package com.solbedor.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solbedor.sdk.union.database.PersonService;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息管理类
 */

public class UserManager {

    private static UserAction userAction = UserAction.getInstance();

    //用户信息文件
    private static final String USER_INFO_FILE = "jh_user_info";

    //转换后用户信息
    private static UserInfo userInfo;
    
    //角色信息
    public static JSONObject roleInfo;

    //单例
    private static final UserManager instance = new UserManager();
    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    //用户信息保存
    public  void  storeUserInfo(Context context, UserInfo userInfo,String pass) {
    	// Cached before the database write, so getUserInfo still sees this object even if a later
    	// database call throws.
    	UserManager.userInfo = userInfo;
    	PersonService personService = new PersonService(context);
    	// Deleting and then saving keeps one row per user name: storing the same name again
    	// replaces its row and resets its timestamp to the current millisecond time.
    	List<Map<String, Object>> list=personService.checkUserInfo("user", "name", userInfo.getUserName());
    	if(list.size()>0){
    		personService.delete(userInfo.getUserName());
    	}
    	// A null or empty pass is stored as an empty string, never as null.
    	String accountPwd = "";
    	if(TextUtils.isEmpty(pass)){
    		accountPwd = "";
    	}else{
    		accountPwd = pass;
    	}
    	
    	personService.save(userInfo.getUid(), userInfo.getUserName(),
    			userInfo.getPassword(), userInfo.getStatus(),
    			System.currentTimeMillis(), accountPwd, userInfo.getToken());
    }

    /**
     * 获取最近登录过的账号
     */
    public Bundle getStoredUSerInfo(Context context) {
    	PersonService personService = new PersonService(context);
    	// Null column and value apply no filter, so every stored user row comes back; only the
    	// first is read.
    	List<Map<String, Object>> list=personService.checkUserInfo("user", null, null);
    	Bundle bundle=null;
    	if(list.size()<=0){
    		Log.i("YDSDK","第一次登录，没有用户信息");
    	}else{
    		// The first row must hold non-null id, name, token and time values, because toString
    		// is called on each.
    		String user_id = list.get(0).get("id").toString();
    		String user_name = list.get(0).get("name").toString();
    		String token = list.get(0).get("token").toString();
    		Log.i("YDSDK","获取数据库最近登录账号："+user_id+"  user_name："+user_name);
    		String time = list.get(0).get("time").toString();
    		bundle = new Bundle();
    		bundle.putString("userId", user_id);
    		bundle.putString("user_name", user_name);
    		bundle.putString("token", token);
    	}
    	// Null when no row exists, so callers must check before reading userId, user_name or
    	// token.
    	return bundle;
    }
    
    public void deleteUserInfo(Activity context, String name){
        PersonService personService = new PersonService(context);
        personService.delete(name);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
    
    public void setRoleJson(JSONObject jsonb) {
    	roleInfo = jsonb;
    }
    
    public JSONObject getRoleInfo() {
        return roleInfo;
    }


}
