package com.alderel.recharegeable.market.ImageManager.Dependence;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Every decode helper catches OutOfMemoryError and returns null. Callers therefore get null both
 * for data that cannot be decoded and for running out of memory. Other errors and exceptions still
 * propagate.
 */
public class BitmapDecodeTryer {
	private static final String TAG = "BitmapDecodeTryer";
	
	/**
	 * Decode bitmap resources with try.
	 */
	public static Bitmap tryDecodeResource(Resources res, int resId){
		return tryDecodeResource(res, resId, null);
	}

	/**
	 * Decode bitmap resources with options and try.
	 */
	public static Bitmap tryDecodeResource(Resources res, int resId, Options opts){
		Bitmap out = null;
		
		if(opts == null)
			Log.i(TAG, "decode resource, name = " + resId);
		else
			Log.i(TAG, "decode resource with options, name = " + resId);
		
		try{
			// When decoding fails, BitmapFactory returns null, so out stays null and no log line
			// is written.
			out = BitmapFactory.decodeResource(res, resId, opts);
		} catch(OutOfMemoryError e){
			Log.e(TAG, "OutOfMemory:decodeResource Failed, resId = " + resId);
		}
		
		return out;
	}
	
	/**
	 * Decode bitmap file with try.
	 */
	public static Bitmap tryDecodeFile(String path){
		return tryDecodeFile(path, null);
	}
	
	/**
	 * Decode bitmap file with options and try.
	 */
	public static Bitmap tryDecodeFile(String path, Options opts){
		Bitmap out = null;
		
		if(opts == null)
			Log.i(TAG, "decode file, name = " + path);
		else
			Log.i(TAG, "decode file with options, path = " + path);
		
		try{
			out = BitmapFactory.decodeFile(path, opts);
		} catch(OutOfMemoryError e){
			Log.e(TAG, "OutOfMemory:decodeFile Failed, path = " + path);
		}
		
		return out;
	}
	
	/**
	 * Decode bitmap file descriptor with try.
	 */
	public static Bitmap tryDecodeFileDescriptor(FileDescriptor fd){
		return BitmapDecodeTryer.tryDecodeFileDescriptor(fd, null);
	}
	
	/**
	 * Decode bitmap file descriptor with options and try.
	 */
	public static Bitmap tryDecodeFileDescriptor(FileDescriptor fd, Options opts){
		return BitmapDecodeTryer.tryDecodeFileDescriptor(fd, null, opts);
	}
	
	/**
	 * Decode bitmap file descriptor with several options and try.
	 */
	public static Bitmap tryDecodeFileDescriptor(FileDescriptor fd, Rect outPadding, Options opts){
		Bitmap out = null;
		
		if(opts == null)
			Log.i(TAG, "decode file descriptor, name = " + fd);
		else
			Log.i(TAG, "decode file descriptor with options, fd = " + fd);

		try{
			out = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
		} catch(OutOfMemoryError e){
			Log.e(TAG, "OutOfMemory:decodeFileDescriptor Failed, fd = " + fd);
		}
			
		return out;

	}

	/**
	 * Decode bitmap input stream with try.
	 */
	public static Bitmap tryDecodeStream(InputStream is){
		// Padding and options are both null, so BitmapFactory's default decoding applies.
		return BitmapDecodeTryer.tryDecodeStream(is, null, null);
	}
	
	/**
	 * Decode bitmap input stream with several options and try.
	 */
	public static Bitmap tryDecodeStream(InputStream is, Rect outPadding, Options opts){
		Bitmap out = null;
		
		if(opts == null)
			Log.i(TAG, "decode stream, name = " + is);
		else
			Log.i(TAG, "decode stream with options, is = " + is);
		
		try {
			// The stream is neither reset nor closed here. The caller owns it and must close it.
			out = BitmapFactory.decodeStream(is, outPadding, opts);
		} catch (OutOfMemoryError e){
			Log.e(TAG, "OutOfMemory:decodeStream Failed, is = " + is);
		}
		
		return out;
	}
}
