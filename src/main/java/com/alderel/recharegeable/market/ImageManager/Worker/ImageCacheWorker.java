/*
 * Owns one ImageCache and runs its disk-touching operations on background AsyncTasks.
 * initImageCache builds the cache and queues the disk init. clearCache, flushCache and closeCache
 * each queue an operation code, which CacheAsyncTask maps to the matching Internal method. Each of
 * these methods does nothing while mImageCache is null, which closing sets, so operations after a
 * close are skipped. After each background operation the listener, if set, is called on the main
 * thread.
 */
package com.alderel.recharegeable.market.ImageManager.Worker;

import android.os.AsyncTask;

import com.alderel.recharegeable.market.ImageManager.Cache.ImageCache;

public class ImageCacheWorker {
   
   /** 图片缓存 */
    private ImageCache mImageCache;
    
    /** Disk/memory Cache initialized listener */
    private OnImageCacheCreatedListener mCacheCreatedListener;

    
    public ImageCache getImageCache() {
		return mImageCache;
	}
    
    /** @void init ImageCache
     */
    public void initImageCache(ImageCache.ImageCacheParams cacheParams) {
		// The disk and http disk caches are opened only later by the queued task, so they may not
		// be ready when this returns.
		setImageCache(new ImageCache(cacheParams));
		
		// initialize the disk caches on a background thread
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}
    
    /** @void init ImageCache with a listener
     */
	public void initImageCache(ImageCache.ImageCacheParams cacheParams, OnImageCacheCreatedListener l) {
		initImageCache(cacheParams);
		// The listener is set after the task is queued. onPostExecute is posted to the main
		// thread, so when this runs on that thread the listener is in place before it fires.
		setOnImageCacheCreatedListener(l);
	}
    
    /** @void set ImageCache manually
     */
	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

    /** @void setOnImageCacheCreatedListener
     */
    public void setOnImageCacheCreatedListener(OnImageCacheCreatedListener cacheCreatedListener) {
		mCacheCreatedListener = cacheCreatedListener;
	}
	
	
    /**
     * Initializes the disk and http disk caches. Note that this includes disk
     * access so this should not be executed on the main/UI thread.
     */
	protected void initDiskCacheInternal() {
        if (mImageCache != null) {
        	// Both disk caches are opened one after the other on the background thread, keeping
        	// disk access off the UI thread.
        	mImageCache.initDiskCache();
        	mImageCache.initHttpDiskCache();
        }
	}
	
    public void clearCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
            mImageCache.clearHttpDiskCache();
        }
    }
	
    protected void clearBitmapCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }
    
    protected void clearHttpCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearHttpDiskCache();
        }
    }

    protected void flushCacheInternal() {
        if (mImageCache != null) {
        	mImageCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (mImageCache != null) {
        	mImageCache.close();
        	// Nulling the field makes every later operation on this worker a no-op until
        	// setImageCache supplies a new cache.
        	mImageCache = null;
        }
    }

    public void clearCache() {
		// Clears both the cache and the http disk cache in the background; see clearCacheInternal.
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    public void flushCache() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    public void closeCache() {
    	new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }	
	
	
	
	/** Operation codes for the background cache task */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;
    private static final int MESSAGE_CLEAR_BITMAP_CACHE = 4;
    private static final int MESSAGE_CLEAR_HTTP_CACHE = 5;

	/**
     * Subclass of AsyncTask to perform cache operations (init, clear, flush, close)
     * on a background thread.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The first argument must be a boxed Integer operation code. Any other type throws
            // ClassCastException, and a code with no case does nothing.
            switch ((Integer)params[0]) {
                case MESSAGE_INIT_DISK_CACHE:
                	initDiskCacheInternal();
                    break;
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_CLEAR_BITMAP_CACHE:
                    clearBitmapCacheInternal();
                    break;
                case MESSAGE_CLEAR_HTTP_CACHE:
                    clearHttpCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                	flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                	closeCacheInternal();
                    break;
            }
            return null;
        }
        
        /** 缓存任务完成后通知监听器 */
        @Override
		protected void onPostExecute(Void result) {
			// Runs after every operation, not only init, so the listener is also called after
			// clear, flush and close.
			if (mCacheCreatedListener != null) {
				mCacheCreatedListener.onImageCacheCreated();
			}
		}
    }

    
    public interface OnImageCacheCreatedListener{
    	public void onImageCacheCreated();
    }
}
