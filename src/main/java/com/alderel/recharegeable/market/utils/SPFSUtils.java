/*
 * Thin wrappers over a named private SharedPreferences file. Each write opens an editor, makes one
 * change and saves it with commit, which writes synchronously and ignores the returned result;
 * getValue returns "" for a missing key.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPFSUtils  {
	private static String TAG="SPFSUtils";
    /**
     * 将信息存储到sp文件中
     */
	public static void putValue(Context context,String fileName,String key,String value){
		SharedPreferences.Editor sp= context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		sp.putString(key, value);
		sp.commit();
	}
	/**
	 * 获取键值对中的数据
	 */
	public static String getValue(Context context,String fileName,String key){
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String value = preferences.getString(key, "");
		return value;
	}
	/**
	 * 清空存储的某个数据
	 */
	public static void cleanData(Context context,String fileName,String key){
		SharedPreferences.Editor sp= context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		sp.remove(key);
		sp.commit();
	}
	/**
	 * 清空存储的所有数据
	 */
	public static void cleanAllData(Context context,String fileName){
		// Removes every key in the named file and leaves other preference files alone.
		SharedPreferences.Editor sp= context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		sp.clear();
		sp.commit();
	}
}
