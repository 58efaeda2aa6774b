/*
 * Static helpers that read device, OS, carrier and screen details from Build, system properties,
 * TelephonyManager, Settings and resources. The vendor checks combine Build fields with system
 * properties read through reflection. getIMEI picks a private helper by the type of the caller
 * object. On API 23 and above, those helpers may first start a runtime request for
 * READ_PHONE_STATE, then read the device ID only if the permission is granted at that moment. When
 * an ID path cannot read a value, it returns the fallback string "unknow".
 */
package com.solbedor.sdk.union.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talsaro.sdkpubliclib.permission.PermissionCallBack;
import com.talsaro.sdkpubliclib.permission.PermissionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * android 操作系统相关工具集合
 */
public class AndroidOSInfo {

	/**
	 * 获取sdk版本
	 */
	@SuppressLint("NewApi")
	public static int getAndroidSDKInt() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取android系统版本字符串, like 2.2/2.3/3.0
	 */
	public static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号, like GND_W301/htc-a5/Milestone
	 * */
	public static String getSystemModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 手机品牌, like HUAWEI_G610-T00/HTC_A5/motorola_MILESTONE
	 * */
	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 判断是否MIUI Android系统
	 * 由于MIUI包含Android源码，因此可以源码中去拿取相应的特有属性，进行判别。
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	/**
	 * System property keys; isMIUI counts the presence of any one of them as a match.
	 */
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	/**
	 * Returns true when the manufacturer or brand equals the vendor string exactly, case included.
	 * Otherwise it asks BuildProperties for the three keys above, and any exception during that
	 * lookup leaves the result false.
	 */
	@SuppressLint("NewApi")
	public static boolean isMIUI() {
		// 首先通过Build类获取厂商，品牌；
		// 如果在实验中发现不存在的话，就只能通过反射去获取一些系统的属性了
		String manufacturer = Build.MANUFACTURER;
		String brand = Build.BRAND;
		boolean isMiuiOS = false;
		if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
			isMiuiOS = true;
		} else {
			try {
				BuildProperties prop = BuildProperties.newInstance();
				isMiuiOS = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
						|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
						|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
			} catch (final Exception e) {
			}
		}
		return isMiuiOS;
	}
	
	
	
	
	/**
	 * 是否魅族Flyme的OS
	 */
	public static boolean isMeizuFlymeOS() {
		// Reads the build display ID with an empty default. A null or empty value gives false.
		// Otherwise the result is true when the raw or lower-cased value contains the marker, so
		// the match ignores case.
		String meizuFlymeOSFlag = getSystemProperty("ro.build.display.id", "");
		return TextUtils.isEmpty(meizuFlymeOSFlag)?false:(meizuFlymeOSFlag.contains("flyme")||meizuFlymeOSFlag.toLowerCase().contains("flyme"))?true:false;
	}
	
	/**
	 * Calls the static SystemProperties.get(key, default) through reflection; the class object
	 * passed as receiver is ignored for a static method. Each caught reflection failure is logged
	 * and yields null, not defValue.
	 */
	private static String getSystemProperty(String key, String defValue) {
		String value;
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			value = (String) get.invoke(clz, key, defValue);
		} catch (ClassNotFoundException e) {
			Log.i("SystemUtil=================>" + e.getMessage());
			value = null;
		} catch (NoSuchMethodException e) {
			Log.i("SystemUtil=================>" + e.getMessage());
			value = null;
		} catch (IllegalAccessException e) {
			Log.i("SystemUtil=================>" + e.getMessage());
			value = null;
		} catch (IllegalArgumentException e) {
			Log.i("SystemUtil=================>" + e.getMessage());
			value = null;
		} catch (InvocationTargetException e) {
			Log.i("SystemUtil=================>" + e.getMessage());
			value = null;
		}
		return value;
	}
	
	/**
	 * 机型详细信息
	 */
	@SuppressLint("NewApi")
	public static String getDeviceInfo(){
		// One labelled line per Build field, plus the radio version, separated by newlines with no
		// trailing newline.
		StringBuffer sb = new StringBuffer();
		sb.append("主板：" + android.os.Build.BOARD);
		sb.append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER);
		sb.append("\n系统定制商：" + android.os.Build.BRAND);
		sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);
		sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);
		sb.append("\n设置参数：" + android.os.Build.DEVICE);
		sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);
		sb.append("\n无线电固件版本：" + android.os.Build.getRadioVersion());
		sb.append("\n硬件识别码：" + android.os.Build.FINGERPRINT);
		sb.append("\n硬件名称：" + android.os.Build.HARDWARE);
		sb.append("\nHOST：" + android.os.Build.HOST);
		sb.append("\n修订版本列表：" + android.os.Build.ID);
		sb.append("\n硬件制造商：" + android.os.Build.MANUFACTURER);
		sb.append("\n版本：" + android.os.Build.MODEL);
		sb.append("\n硬件序列号：" + android.os.Build.SERIAL);
		sb.append("\n手机制造商：" + android.os.Build.PRODUCT);
		sb.append("\n描述Build的标签：" + android.os.Build.TAGS);
		sb.append("\nTIME：" + android.os.Build.TIME);
		sb.append("\nbuilder类型：" + android.os.Build.TYPE);
		sb.append("\nUSER：" + android.os.Build.USER);
		return sb.toString();
	}

	/**
	 * 获取手机设备号===== IMEI码获取2G3G4G设备识别码
	 **/
	public static String getIMEI(Object ctx) {
		String deviceID = "unknow";
		// The two Fragment checks come first, and FragmentActivity is tested before Activity
		// because it is a subclass; swapping those would send FragmentActivity callers to the
		// Activity helper. Any other type, including null, yields "unknow".
		if(ctx instanceof Fragment){
			Fragment fragment = (Fragment)ctx;
			deviceID=getIMEIofFrament(fragment);
		}else if(ctx instanceof android.app.Fragment){
			android.app.Fragment fragment = (android.app.Fragment)ctx;
			deviceID=getIMEIofAppFrament(fragment);
		}else if(ctx instanceof FragmentActivity){
			FragmentActivity activity = (FragmentActivity)ctx;
			deviceID=getIMEIofActivity(activity);	
		}else if(ctx instanceof Activity){
			Activity activity = (Activity)ctx;
			deviceID=getIMEIofAppActivity(activity);
		}else{
			deviceID="unknow";
		}	
		return deviceID;
	}
	
	/**
	 * Never requests the permission. Below API 23 it reads the ID without checking, since
	 * permissions are granted at install time there; on 23 and above it reads the ID only if
	 * READ_PHONE_STATE is already granted.
	 */
	public static String getIMEI2(android.app.Fragment ctx) {
		String deviceID = "unknow";
		if(ctx==null){
			deviceID = "unknow";
		}else{
			Activity context = ctx.getActivity();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				deviceID = "unknow";
			} else if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				deviceID = tm.getDeviceId();
			} else {
				if (Build.VERSION.SDK_INT < 23) {
					deviceID = tm.getDeviceId();
				} else {
					deviceID = "unknow";
				}
			}
		}
		return deviceID;
	}

	/**
	 * Reads the ID at once when the permission is granted or the API level is below 23. Otherwise
	 * it asks PermissionManager for READ_PHONE_STATE with empty callbacks, and an exception from
	 * that request returns "unknow" immediately.
	 */
	private static String getIMEIofAppActivity(final Activity ctx) {
		String deviceID = "unknow";
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			deviceID = "unknow";
		} else if (ActivityCompat.checkSelfPermission(ctx,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceID = tm.getDeviceId();
		} else {
			if (Build.VERSION.SDK_INT < 23) {
				deviceID = tm.getDeviceId();
			} else {
				try {
					PermissionManager.getInstance().requestPermissions(ctx, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack(){

						@Override
						public void accept(String string) {
						}

						@Override
						public void reject(String string) {
						}

						@Override
						public void alwaysReject(String string) {
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
					deviceID = "unknow";
					return deviceID;
				}
				// This check runs in the same call, right after the request, so the ID is read
				// only if the permission is already granted by then; otherwise "unknow" is
				// returned.
				if (ActivityCompat.checkSelfPermission(ctx,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					deviceID = tm.getDeviceId();
				}
			}
		}
		return deviceID;
	} 
	
	
	/**
	 * Same flow as getIMEIofAppActivity, for a support FragmentActivity.
	 */
	private static String getIMEIofActivity(final FragmentActivity ctx) {
		String deviceID = "unknow";
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			deviceID = "unknow";
		} else if (ActivityCompat.checkSelfPermission(ctx,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceID = tm.getDeviceId();
		} else {
			if (Build.VERSION.SDK_INT < 23) {
				deviceID = tm.getDeviceId();
			} else {
				try {
					PermissionManager.getInstance().requestPermissions(ctx, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack(){

						@Override
						public void accept(String string) {
						}

						@Override
						public void reject(String string) {
						}

						@Override
						public void alwaysReject(String string) {
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
					deviceID = "unknow";
					return deviceID;
				}
				if (ActivityCompat.checkSelfPermission(ctx,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					deviceID = tm.getDeviceId();
				}
			}
		}
		return deviceID;
	}

	/**
	 * Same flow for a platform Fragment, reaching the TelephonyManager and both permission checks
	 * through getActivity(). The request here passes a null callback instead of empty ones.
	 */
	private static String getIMEIofAppFrament(final android.app.Fragment ctx) {
		String deviceID = "unknow";
		TelephonyManager tm = (TelephonyManager) ctx.getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			deviceID = "unknow";
		} else if (ActivityCompat.checkSelfPermission(ctx.getActivity(),
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceID = tm.getDeviceId();
		} else {
			if (Build.VERSION.SDK_INT < 23) {
				deviceID = tm.getDeviceId();
			} else {
				try {
					PermissionManager.getInstance().requestPermissions(ctx, Manifest.permission.READ_PHONE_STATE,null);
				} catch (Exception e) {
					e.printStackTrace();
					deviceID = "unknow";
					return deviceID;
				}
				if (ActivityCompat.checkSelfPermission(ctx.getActivity(),
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					deviceID = tm.getDeviceId();
				}
			}
		}
		return deviceID;
	}

	/**
	 * Same flow for a support Fragment, going through getActivity() for the service and both
	 * permission checks.
	 */
	private static String getIMEIofFrament(final Fragment ctx) {
		String deviceID = "unknow";
		TelephonyManager tm = (TelephonyManager) ctx.getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			deviceID = "unknow";
		} else if (ActivityCompat.checkSelfPermission(ctx.getActivity(),
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceID = tm.getDeviceId();
		} else {
			if (Build.VERSION.SDK_INT < 23) {
				deviceID = tm.getDeviceId();
			} else {
				try {
					PermissionManager.getInstance().requestPermissions(ctx, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack(){

						@Override
						public void accept(String string) {
						}

						@Override
						public void reject(String string) {
						}

						@Override
						public void alwaysReject(String string) {
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
					deviceID = "unknow";
					return deviceID;
				}
				if (ActivityCompat.checkSelfPermission(ctx.getActivity(),
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					deviceID = tm.getDeviceId();
				}
			}
		}
		return deviceID;
	}

	/**
	 * 获取手机唯一标示android_id获取手机唯一标示
	 */
	public static String getAndroidId(Context context) {
		// Looks up the ANDROID_ID key through the app's content resolver and returns the value as
		// stored.
		return Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取电信设备标识
	 */
	public static String getIccid(Context context) {
		// Returns whatever TelephonyManager reports as the SIM serial number.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimSerialNumber();
	}

	/**
	 * 获取IMSI国际移动用户识别码
	 */
	public static String getIMSI(Context context) {
		// Returns whatever TelephonyManager reports as the subscriber ID.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();      //取出IMSI
	}

	/**
	 * 判断当前手机属于哪个运营商
	 */
	public static String getOperator(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Matches the network operator string by prefix: 46000 or 46002 gives the first label,
		// 46001 the second and 46003 the third. A null value, or any other value, falls through to
		// the unknown label.
		String operator = telephonyManager.getNetworkOperator();
		if (operator != null) {
			if (operator.startsWith("46000") || operator.startsWith("46002")) {
				//中国移动
				return "中国移动";
			} else if (operator.startsWith("46001")) {
				//中国联通
				return "中国联通";
			} else if (operator.startsWith("46003")) {
				//中国电信
				return "中国电信";
			}
		}
		return "未知";
	}

	/**
	 * 判断是否为平板
	 */
	public static boolean isPad(Context context) {
		// Masks the size bits of screenLayout and counts large and xlarge screens as tablets; a
		// normal layout (size 2) is below large (3), so it gives false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
