/*
 * Eagerly created singleton that reads the last stored token from the app's private shared
 * preferences. Both getters read the same last_token key and return an empty string when it is
 * absent or the lookup throws.
 */
package com.solbedor.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class TokenManager {
    private static TokenManager instance;
    static{
        instance = new TokenManager();
    }
    private static TokenInfo tokenInfo;
    private TokenManager(){
    }
    public static TokenManager getInstance(){
        return instance;
    }
     public String getLastToken(Activity activity){
        // Stays empty if the lookup throws, for example on a null activity.
        String token = "";
        try {
            SharedPreferences sp = activity.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);
            token = sp.getString("last_token", "");
        }catch(Exception ignore){}
        return token;
    }

    public String getLoginToken(Activity activity){
        String token = "";
        try {
            SharedPreferences sp = activity.getSharedPreferences("TalsaroConfig", Context.MODE_PRIVATE);

            token = sp.getString("last_token", "");
        }catch(Exception e){

        }

        return token;
    }


}
