/*
 * Logging wrappers: printLog and printException write only when the app is debuggable, printLog at
 * error level, while w always logs a warning.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;

public class Log {
    public static void printLog(Context context, String TAG, String text){
    	if (PhoneStateUtils.getDebugable(context)) {
    		android.util.Log.e(TAG, text);
		}
    }
    public static void printException(Context context, Exception e){
    	if (PhoneStateUtils.getDebugable(context)) {
			e.printStackTrace();
		}
    }
    
    public static void w(String tag ,String string){
    	android.util.Log.w(tag,string);
    }
}
