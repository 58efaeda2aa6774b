/*
 * Carries a game role's data to the CPS role events as public string fields with getters and
 * setters, plus three private fields reachable only through their accessors. create builds an
 * instance from a string map that the game fills, looking up each value by its own snake_case key.
 */
package com.talsaro.sdkpubliclib.cps;

import java.util.HashMap;

/**
 *  
 * Cps-sdk
 */
public class RoleParameter {
    //用户id
    public String uID;
    //        所有渠道或自己app的appkey
    public String appkey;
    //        游戏内角色id(由游戏提供)
    public String roleid;
    //        游戏内角色名(由游戏提供)
    public String rolename;
    //        游戏内区服id(如果有)(由游戏提供)
    public String serverid;
    //        游戏内服务器名(如果有)(由游戏提供)
    public String servername;
    //        角色等级(由游戏提供)
    public String level;
    //        公会名字(由游戏提供)
    public String guild;
    //        游戏内金额信息(由游戏提供)
    public String money;
    //        游戏的accesstoken
    public String accessToken;
    /**
     * create never fills this field; only setUser_id sets it.
     */
    private String user_id;
    private String vip_level;
    private String jh_channel;


    /**
     * Copies each known key into its field. A missing key leaves that field null rather than
     * failing, so a map holding only "uid"="7" and "level"="3" gives uID "7", level "3" and null
     * in every other field. A null map throws NullPointerException on the first get.
     */
    public static RoleParameter create(HashMap<String, String> params) {
        RoleParameter rp = new RoleParameter();
        // The key "uid" fills the public uID field; the private user_id field is left untouched.
        rp.setuID(params.get("uid"));
        rp.setAppkey(params.get("appkey"));
        rp.setRoleid(params.get("role_id"));
        rp.setRolename(params.get("role_name"));
        rp.setServerid(params.get("server_id"));
        rp.setServername(params.get("server_name"));
        // Level stays the raw string and is not parsed, so a non-numeric value passes through
        // unchanged.
        rp.setLevel(params.get("level"));
        rp.setGuild(params.get("guild"));
        rp.setMoney(params.get("money"));
        rp.setAccessToken(params.get("access_token"));
        // vip_level is the only private field that create fills; user_id and jh_channel stay null.
        rp.setVip_level(params.get("vip_level"));
        return rp;
    }

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getJh_channel() {
        return jh_channel;
    }

    public void setJh_channel(String jh_channel) {
        this.jh_channel = jh_channel;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }
}
