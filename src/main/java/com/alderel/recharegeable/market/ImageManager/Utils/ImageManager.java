/*
 * Front end that loads images into ImageViews through an ImageFetcher created by an ImageActivity.
 * Only mode 2 creates a fetcher, and the public constructor always picks it. Every setter forwards
 * to the fetcher and does nothing when there is none. The context must be an ImageActivity,
 * because the constructor casts it.
 */
package com.alderel.recharegeable.market.ImageManager.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.alderel.recharegeable.market.ImageManager.Worker.BitmapAsync;
import com.alderel.recharegeable.market.ImageManager.Worker.BitmapResizer;
import com.alderel.recharegeable.market.ImageManager.Worker.ImageFetcher;

public class ImageManager {
	private int mMode = 0;
	protected ImageFetcher mImageFetcher;
	
	private ImageManager(Context context, int mode) {
		// A context that is not an ImageActivity throws ClassCastException here.
		ImageActivity myactivity = (ImageActivity)context;
		
		mMode = mode;
		
		switch (mode) {
		case 2:
			mImageFetcher = myactivity.CreatImageFetcher();
			break;
		default:		
			break;
		}
	}
	//以方法的重载实现参数的可选。== 默认使用ImageFetcher
	public ImageManager(Context context) {
		this(context, 2);
	}


	public void loadImage(String url, ImageView imageView) {
		// Any mode other than 2 ignores the request, so no image is loaded.
		switch (mMode) {
		case 2:
			mImageFetcher.loadImage(url, imageView);
			break;
		default:
			break;
		}
	}

	public void setLoadingImage(int resId){
		if(mImageFetcher != null)mImageFetcher.setLoadingImage(resId);
	}

	/**
	 * 设置正方形图片的大小
	 */
	public void setImageSize(Resources res, int pixelID){
		// getDimension gives pixels as a float, and the cast truncates it: 48.7 becomes 48.
		int size = (int)res.getDimension(pixelID);
		setImageSize(size, size);
	}
	
	/**
	 * 设置长方形图片的大小
	 */
	public void setImageSize(Resources res, int widthID, int heightID){
		int width = (int)res.getDimension(widthID);
		int height = (int)res.getDimension(heightID);
		setImageSize(width, height);
	}	

	/**
	 * 设置正方形图片的大小
	 */
	public void setImageSize(int size){
		setImageSize(size, size);
	}

	/**
	 * 设置长方形图片的大小
	 */
	public void setImageSize(int width, int height){
		if(mImageFetcher != null)mImageFetcher.setImageSize(width, height);
	}
	
	/**
	 * 设置正方形的缩放大小
	 * @param mode 缩放模式
	 * @param size
	 */
	public void Scale(BitmapResizer.ScaleMode mode, int size) {
		if(mImageFetcher != null)mImageFetcher.Scale(mode, size);
	}

	/**
	 * 设置用像素点精确缩放
	 * @param mode 缩放模式
	 * @param heightPixel
	 * @param widthPixel
	 */
	public void Scale(BitmapResizer.ScaleMode mode, int heightPixel, int widthPixel){
		// Arguments are passed in height-then-width order, unlike setImageSize, which takes width
		// first.
		if(mImageFetcher != null)mImageFetcher.Scale(mode, heightPixel, widthPixel);
	}

	/**
	 * 设置图片处理器
	 */
	public void setBitmapRefactor(BitmapAsync.refactBitmap resizer){
		if(mImageFetcher != null)mImageFetcher.setBitmapRefactor(resizer);
	}
	
	/**
	 * 自定义ImageView的显示图片的类
	 */
	public void setImageViewSetter(BitmapAsync.setImageView setter){
		if(mImageFetcher != null)mImageFetcher.setImageViewSetter(setter);
	}
}
