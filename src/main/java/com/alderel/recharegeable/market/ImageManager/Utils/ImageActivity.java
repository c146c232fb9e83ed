/*
 * Activity base that hands out ImageFetcher objects bound to itself and drives them with its
 * lifecycle. Each CreatImageFetcher overload builds a fetcher for a target size and records it in
 * a list. onResume lets every recorded fetcher run its tasks. onPause tells them to exit tasks
 * early and flushes the cache worker that onCreate took from the application.
 */
package com.alderel.recharegeable.market.ImageManager.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alderel.recharegeable.market.ImageManager.Worker.ImageCacheWorker;
import com.alderel.recharegeable.market.ImageManager.Worker.ImageFetcher;

import java.util.ArrayList;

public class ImageActivity extends Activity {
    private ArrayList<ImageFetcher> mFetchers = new ArrayList<ImageFetcher>();
    private ImageCacheWorker mImageWorker;

    public ImageFetcher CreatImageFetcher(){
        // Without a target size, -1 is passed for both width and height.
        ImageFetcher fetcher = new ImageFetcher(this, -1, -1);
        addFetcher(fetcher);
        return fetcher;
    }

    public ImageFetcher CreatImageFetcher(int targetSize){
    	// One value serves as both width and height, giving a square target.
    	ImageFetcher fetcher = new ImageFetcher(this, targetSize, targetSize);
    	addFetcher(fetcher);
    	return fetcher;
    }

    public ImageFetcher CreatImageFetcher(int targetImageWidth, int targetImageHeigh){
    	ImageFetcher fetcher = new ImageFetcher(this, targetImageWidth, targetImageHeigh);
    	addFetcher(fetcher);
    	return fetcher;
    }
    
    
    private void addFetcher(ImageFetcher fetcher) {
        // onDestroy sets the list to null, so a fetcher created afterwards starts a fresh list.
        if(mFetchers == null) {
            mFetchers = new ArrayList<ImageFetcher>();
        }

        mFetchers.add(fetcher);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = getApplication();
        // Only an ImageApplication supplies the worker; otherwise mImageWorker stays null and
        // onPause skips the flush.
        if (application instanceof ImageApplication) {
        	ImageApplication app = (ImageApplication) application;
            mImageWorker = app.getImageCacheWorker();//获得ImageCacheWorker对象
        }else{
        	Log.e("ImageActivity", "your application is not an ImageApplication, get image worker failed.");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        for(ImageFetcher fetcher: mFetchers) {
            fetcher.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs before the flush, so recorded fetchers are told to stop before cached data is
        // written out.
        for(ImageFetcher fetcher: mFetchers) {
            fetcher.setExitTasksEarly(true);
        }

        if(mImageWorker != null) {
        	mImageWorker.flushCache();
        }
        
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFetchers.clear();
		mFetchers = null;
    }

}
