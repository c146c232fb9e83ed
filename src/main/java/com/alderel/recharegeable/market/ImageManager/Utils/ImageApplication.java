/*
 * Application that builds one ImageCacheWorker and its ImageCache when the process starts and
 * closes that cache on termination. Activities reach both through the getters. The cache
 * parameters turn the memory cache off.
 */
package com.alderel.recharegeable.market.ImageManager.Utils;

import android.app.Application;

import com.alderel.recharegeable.market.ImageManager.Cache.ImageCache;
import com.alderel.recharegeable.market.ImageManager.Worker.ImageCacheWorker;
import com.alderel.recharegeable.market.ImageManager.Worker.ImageFetcher;

public class ImageApplication extends Application {
	
    private ImageCacheWorker mImageWorker;
    private ImageCache mImageCache;
    

    public ImageCacheWorker getImageCacheWorker() {
        return mImageWorker;
    }

    public ImageCache getImageCache(){
        return mImageCache;
    }

    protected void setImageUrl(String url) {
    	// The URL is stored in a static field, so it applies to every ImageFetcher, not one
    	// instance.
    	ImageFetcher.imageUrl = url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageManager();
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        exitImageManager();
    }
    
    private void initImageManager() {
        mImageWorker = new ImageCacheWorker();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "testing");
        cacheParams.memoryCacheEnabled = false;
        mImageWorker.initImageCache(cacheParams);
        // Read after initImageCache so it holds the cache the worker created.
        mImageCache = mImageWorker.getImageCache();

    }

    private void exitImageManager(){
        //close cache
        mImageWorker.closeCache();
    }


}
