/*
 * Keeps downloaded image files in an "http" folder inside a cache folder under the app's cache
 * directory. ImageCacheParams picks that folder, the constructor derives the http folder from it,
 * and the init methods create both. Writers get an open stream from add and close it themselves,
 * while readers ask getFilePathFromHttpCache for a path by key. After close, add returns null, but
 * paths, deletes and clears still work.
 */
package com.alderel.recharegeable.market.ImageManager.Cache;

import android.content.Context;

import com.alderel.recharegeable.market.ImageManager.Worker.BitmapIDFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Disk cache of downloaded images under the app's cache directory. Each file is named
 * BitmapIDFactory.idMaker(url): add and delete take the URL, getFilePathFromHttpCache the key.
 */
public class ImageCache {
	private static final String HTTP_CACHE_DIR = "http";

	private File diskCacheDir;
	private File httpCacheDir;
	private boolean closed = false;

	public static class ImageCacheParams {
		public File diskCacheDir;
		public boolean memoryCacheEnabled;

		public ImageCacheParams(Context context, String uniqueName) {
			// The folder is only named here. Nothing is created until initDiskCache,
			// initHttpDiskCache or add runs.
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		httpCacheDir = new File(diskCacheDir, HTTP_CACHE_DIR);
	}

	public void initDiskCache() {
		diskCacheDir.mkdirs();
	}

	public void initHttpDiskCache() {
		httpCacheDir.mkdirs();
	}

	/** 清除全部缓存文件 */
	public void clearCache() {
		clearDir(diskCacheDir);
	}

	public void clearHttpDiskCache() {
		clearDir(httpCacheDir);
	}

	/**
	 * Recurses into subfolders and deletes their files but keeps every folder, including dir
	 * itself. A missing dir gives null from listFiles and is skipped.
	 */
	private static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					clearDir(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
	}

	/** 文件由调用者写入并关闭，无需再刷新 */
	public void flush() {
	}

	public void close() {
		closed = true;
	}

	/** key为BitmapIDFactory.idMaker(url)，文件可能尚不存在 */
	public String getFilePathFromHttpCache(String key) {
		return new File(httpCacheDir, key).getAbsolutePath();
	}

	/** 打开url对应的缓存文件供写入，缓存已关闭或无法写入时返回null */
	public FileOutputStream add(String url) {
		// closed is never reset in this class, so once close has run every later add returns null.
		if (closed) {
			return null;
		}
		try {
			// Creating the folder again lets writing work after a clear or before
			// initHttpDiskCache. The new stream truncates any file already stored for the same
			// URL.
			httpCacheDir.mkdirs();
			return new FileOutputStream(new File(httpCacheDir, BitmapIDFactory.idMaker(url)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void delete(String url) {
		new File(httpCacheDir, BitmapIDFactory.idMaker(url)).delete();
	}
}
