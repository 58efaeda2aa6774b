/*
 * Reads the host app's version name, version code and package name from its context. The version
 * methods fall back to "0.0.0" or 0 when the package lookup throws.
 */
package com.solbedor.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * apk getInfo
 */
public class ApkInfo {

	/**
	 * 得到本apk的版本信息 </br> 拿不到的话默认为0.0.0
	 * 
	 */
	public static String getApkVersion(Context context) {
		// Stays "0.0.0" only when the lookup throws; a successful lookup returns versionName as
		// is, which can be null.
		String version = "0.0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("getApkVersion exception, return 0.0.0. error= "
					+ e.getMessage());
		}

		return version;
	}
	
	
	/**
     * 获取当前应用的versionCode
     */
    public static int getVersionCode(Context context) {
    	// Zero means the package lookup failed.
    	int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    
	/**
	 * sdk中获取具体的接入应用包名
	 */
	public static String getApkPackageName(Context context) {
		// Asks the application context, so every context of the same app yields the same name.
		return context.getApplicationContext().getPackageName();
	}
	

}
