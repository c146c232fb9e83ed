/*
 * Reads device, SIM, package, screen and storage facts from Android system services, and can end
 * the app's own process. getNetStates turns the active connection into a small integer code that
 * NetWork uses for its proxy choice, and getDebugable gates the debug output in Log. Several
 * lookups return null, an empty string or a default value when nothing is found, while some need a
 * non-null argument or an Activity context.
 */
package com.alderel.recharegeable.market.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alderel.recharegeable.market.constant.Constant;

public class PhoneStateUtils {

	private static String TAG = "PhoneStateUtils";
	/**
	 * 获取手机IMSI值
	 */
	 public static String getIMSI(Context context) {
		 TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return mTelephonyMgr.getSubscriberId();
	 }
	 /*
	 * 获取手机IMEI值
	 */ 
	 public static String getIMEI(Context context) {
		 TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return mTelephonyMgr.getDeviceId();
	 }
	 /*
	 * 获取加密后的imsi
	 */ 
	 public static String getImsi_en(Context context){
		 String imsi = "";
		 // When the subscriber id is null, the device id is used instead; whichever is chosen is
		 // then passed through Constant.Base64andDESEncode.
		 imsi = getIMSI(context) == null ? getIMEI(context) : getIMSI(context);
		 imsi = Constant.Base64andDESEncode(imsi);
		 return imsi;
	 }
	 /**
	 * 获取手机型号
	 */
	 public static String getPhoneModel(){
		 return Build.MODEL;
	 }
	 /**
	 * 获取手机系统版本
	 */
	 public static String getAndroidVersion(){
		 return Build.VERSION.RELEASE;
	 }
	 /**
	 * 获取客户端版本信息
	 */
	 public static String getAppVersion(Context context) throws NameNotFoundException{
		// Throws NameNotFoundException to the caller rather than returning a default.
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return info.versionName;
	 }  
	 /**
	  * 获取网络状态
	  * 0: WiFi, 1: 其他移动网络, 2: cmnet, 3: wap, -1: 无网络
	  */
	 public static int getNetStates(Context context) {
		 // Starts at 0 (WiFi). A mobile network with no extra info reports 1; without a
		 // TelephonyManager only a missing network (-1) is told apart.
		 int states = 0;
		 ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = connec.getActiveNetworkInfo();
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 // fetch info to know: if GPRS/EDGE/UNKNOWN
		 switch (tm != null ? tm.getNetworkType() : 0) {
		 case TelephonyManager.NETWORK_TYPE_GPRS:
		 case TelephonyManager.NETWORK_TYPE_EDGE:
		 }
		 if (tm != null) {
			if (info != null) {
                // Worked cases: active WiFi gives 0; a mobile connection whose extra info is
                // "CMWAP" gives 3 because "wap" is tested first, "cmnet" gives 2, and "uninet" or
                // no extra info gives 1.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    states = 0;
                } else {
                    states = 1;
                    if (info.getExtraInfo() != null) {
                        if (info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().indexOf("wap") != -1) {
                            states = 3;
                        } else if (info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().equals("cmnet")) {
                            states = 2;
                        } else {
                            states = 1;
                        }
                    }
                }
			} else {
                // info is null in case there is no internet at all
                states = -1;
			}
		 } else if (info == null) {
			states = -1;
		 }
		 return states;
	 }

	/**
	 * 获取渠道号
	 */
	 public static String getChannel(Context context) {
		 ApplicationInfo ai;
		 String s=null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is missing or not an integer, so a channel
			// entry of 1001 gives "1001" and a missing one gives "0"; an unknown package leaves s
			// null.
			Integer param = ai.metaData.getInt("UMENG_CHANNEL");
			s = param.toString();
		} catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            
		    return s;
      }
	 /**
	  * 获取版本号
	  */
	 public static String getVersionCode(Context context){
		 int s =1;
		 try {
	            // The cast needs an Activity context; any other Context throws ClassCastException.
	            // If the package is not found, the default "1" is returned.
	            PackageInfo pkg = context.getPackageManager().getPackageInfo(((Activity) context).getApplication().getPackageName(), 0);
	            s = pkg.versionCode;
	        } catch (NameNotFoundException e) {
	            e.printStackTrace();
	        }
		 return String.valueOf(s);
	 }
	 /**
	 * 获取指定包的渠道号
	 */
	 public static String getChannel(Context context,String packgeName) {
		 ApplicationInfo ai;
		 String s=null;
		try {
			// Same as getChannel above, but reads the named installed package. A package with no
			// meta-data at all also yields "0".
			ai = context.getPackageManager().getApplicationInfo(packgeName, PackageManager.GET_META_DATA);
			Integer param = ai.metaData != null ? ai.metaData.getInt("UMENG_CHANNEL") : 0;
			s = param.toString();
		} catch (NameNotFoundException e) {
                e.printStackTrace();
            }
		    return s;
	  }
	 /**
	  * 获取手机分辨率
	  */
	 public static String getScreen(Context context){
		 int[] wAndh = new int[2];
		 
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
		 wAndh[0] = dm.widthPixels;//屏幕宽
		 wAndh[1] = dm.heightPixels;//屏幕高
	    	
		 PhoneStateUtils.getPhoneModel();
	     // A reported height of 1776 is treated as 1920, and width and height are joined with no
	     // separator, e.g. 1080 by 1776 gives "10801920" and 720 by 1280 gives "7201280".
	     if (wAndh[1] == 1776) {
			wAndh[1] = 1920;
		}
	     return wAndh[0]+""+wAndh[1];
	 }
	/**
	 * 获取SD卡路径，未挂载时返回 null
	 */
	public static String getSDcarPath() {
         //判断SD卡是否存在
         boolean sdCardExist = Environment.getExternalStorageState()
                 .equals(Environment.MEDIA_MOUNTED);
         if (sdCardExist) {
             return Environment.getExternalStorageDirectory().toString();
         } else {
             return null;
         }
	 }
	 /**
	 * 根据IMSI判断手机卡类型
	 */
	 public static String getIMSIType(String imsi){
		 String type="";
		 // Matches on the first five characters: "46001…" gives "10010" and "46003…" gives
		 // "10000", while any other prefix gives ""; imsi must not be null.
		 if(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007")){
			 type="10086";
		 }else if(imsi.startsWith("46001")||imsi.startsWith("46006")){
			 type="10010";
		 }else if(imsi.startsWith("46003")||imsi.startsWith("46005")){
			 type="10000";
		 }else{
			 type="";
		 }
		 return type;
	 }
	 public static void killApps(Context context){
		 // Ends the current process at once; code after a call to this method does not run.
		 int pid=android.os.Process.myPid();
		 android.os.Process.killProcess(pid);
		 
	 }
	 /**
	  * 判断是否有SD卡
	  */
     public static boolean sdCardIsExsit() { 

         // True only when external storage is mounted.
         return Environment.getExternalStorageState().equals(

                 Environment.MEDIA_MOUNTED);

     }
     
     /**
      * 判断应用是否为可调试模式
      */
     public static boolean getDebugable(Context context) {
    	 ApplicationInfo info = context.getApplicationInfo();
    	 // FLAG_DEBUGGABLE is set when the app is built debuggable.
    	 return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
     }

}
