/*
 * Builds and manages the app's folders under its private files directory. initAllSavePath fixes
 * the root and creates the five folders. Every path getter goes through getRootPath, which runs
 * that setup with the application context if it has not run yet. The clear methods empty folders
 * but keep them: quitAppClearDir covers the temp and files folders, and ClearAllDir also clears
 * the image and apk ones.
 */
package com.alderel.recharegeable.market.appdata;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.update.VersionUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's cache folders, all under its own files directory. The folders are created by
 * initAllSavePath and are kept; the clear methods delete only the files inside them.
 */
public class FileCache {
	private static final String TAG = "FileCache";
	private static final boolean DEBUG = true;

	private static String rootPath = null;

	public static void initAllSavePath(Context context, String channel) {
		rootPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/recharge/";
		// The channel is only logged and does not change any path.
		log(TAG, "initAllSavePath root=" + rootPath + " channel=" + channel);
		mkdir(getTempFilesFolderPath());
		mkdir(getFilesFolderPath());
		mkdir(getImagesFolderPath());
		mkdir(getApkFolderPath());
		mkdir(getTmpApkFolderPath());
	}

	private static String getRootPath() {
		// Lazy setup for callers that reach a path before initAllSavePath. It works only once
		// RechargeApplication's context is set.
		if (rootPath == null && RechargeApplication.getContext() != null) {
			initAllSavePath(RechargeApplication.getContext(), null);
		}
		return rootPath;
	}

	/**
	 * Returns the path unchanged so calls can be nested, as isExistSdCard does.
	 */
	private static String mkdir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** 服务器返回数据的临时文件夹 */
	public static String getTempFilesFolderPath() {
		return getRootPath() + "temp/";
	}

	public static String getFilesFolderPath() {
		return getRootPath() + "files/";
	}

	public static String getImagesFolderPath() {
		return getRootPath() + "images/";
	}

	public static String getApkFolderPath() {
		return getRootPath() + "apk/";
	}

	public static String getTmpApkFolderPath() {
		return getRootPath() + "tmpapk/";
	}

	/**
	 * 0: 可用, 1: 空间不足(小于待下载的安装包), 2: 存储不可用
	 */
	public static int isExistSdCard(Context context) {
		// Checks the app's own tmp apk folder, not external storage. Its usable space is compared
		// with the latest apk size from VersionUpdateInfo.
		File dir = new File(mkdir(getTmpApkFolderPath()));
		if (!dir.isDirectory() || !dir.canWrite()) {
			return 2;
		}
		if (dir.getUsableSpace() < VersionUpdateInfo.getInstance().getLastestApkSize()) {
			return 1;
		}
		return 0;
	}

	public static void copyFileTo(String srcPath, String destPath) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		// An existing destination file is overwritten.
		OutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** 退出时清除服务器返回的数据文件，文件夹保留 */
	public static void quitAppClearDir() {
		clearDir(new File(getTempFilesFolderPath()));
		clearDir(new File(getFilesFolderPath()));
	}

	/** 清除全部缓存文件，文件夹保留 */
	public static void ClearAllDir() {
		quitAppClearDir();
		clearDir(new File(getImagesFolderPath()));
		clearDir(new File(getApkFolderPath()));
		clearDir(new File(getTmpApkFolderPath()));
	}

	private static void clearDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing folder, so the folder is created instead of emptied.
		if (files == null) {
			dir.mkdirs();
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				clearDir(files[i]);
			} else {
				files[i].delete();
			}
		}
	}

	public static void log(String tag, String msg) {
		// DEBUG is a compile-time constant set to true, so these debug logs are always written.
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
