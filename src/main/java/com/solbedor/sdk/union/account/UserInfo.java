package com.solbedor.sdk.union.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息. Every String field starts as "", so callers may call isEmpty() on it.
 */
public class UserInfo {

    private String uid = "";
    private String userName = "";
    private String nickName = "";
    private String avatar = "";
    private String token = "";
    private String password = "";
    private boolean bindWechat = false;
    private int status = 0;

    public UserInfo() {
    }

    /**
     * The login-success data handed to the game's login callback. Keys: userId, userName,
     * authorizeCode, is_bind_ID_card, is_adult, auth_realname, auth_idcard, auth_pi; a null value
     * is sent as "".
     */
    public static JSONObject makeLoginResponse(String userId, String userName, String authorizeCode,
                                               String isBindIdCard, String isAdult, String realName,
                                               String idCard, String pi) {
        JSONObject response = new JSONObject();
        try {
            response.put("userId", orEmpty(userId));
            response.put("userName", orEmpty(userName));
            response.put("authorizeCode", orEmpty(authorizeCode));
            response.put("is_bind_ID_card", orEmpty(isBindIdCard));
            response.put("is_adult", orEmpty(isAdult));
            response.put("auth_realname", orEmpty(realName));
            response.put("auth_idcard", orEmpty(idCard));
            response.put("auth_pi", orEmpty(pi));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = orEmpty(uid);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = orEmpty(userName);
    }

    /**
     * The account name the server knows: the user name the login stored.
     */
    public String getRealUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = orEmpty(nickName);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = orEmpty(avatar);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = orEmpty(token);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = orEmpty(password);
    }

    public boolean getBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    /**
     * Account status stored with the user (PersonService column status); no login sets one, so 0.
     */
    public int getStatus() {
        return status;
    }
}
