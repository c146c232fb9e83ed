/*
 * Base for image loaders. loadImage tags the ImageView with the URL, shows the loading bitmap and
 * starts a BitmapWorkerTask. The task calls the subclass's processBitmap off the main thread and
 * passes a non-null result through the optional refactBitmap. Back on the main thread, it hands
 * the bitmap to the optional setImageView or sets it directly. The view's tag ties it to its
 * latest URL, so a result for an older URL is dropped.
 */
package com.alderel.recharegeable.market.ImageManager.Worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alderel.recharegeable.market.ImageManager.Cache.ImageCache;
import com.alderel.recharegeable.market.ImageManager.Dependence.BitmapDecodeTryer;
import com.alderel.recharegeable.market.ImageManager.Utils.ImageApplication;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps off the main thread: loadImage shows the loading image, runs processBitmap in
 * the background and sets the result on the view, unless the view has since been given another
 * URL or the tasks were told to exit early.
 */
public abstract class BitmapAsync {

	/** 图片显示前的处理 */
	public interface refactBitmap {
		Bitmap refact(Bitmap bitmap);
	}

	/** 自定义把图片设置到ImageView */
	public interface setImageView {
		void setImage(ImageView imageView, Bitmap bitmap);
	}

	protected Context mContext;
	protected ImageCache mBitmapCache;
	private Bitmap mLoadingBitmap;
	private boolean mExitTasksEarly = false;
	private refactBitmap mRefactor;
	private setImageView mSetter;

	protected BitmapAsync(Context context) {
		mContext = context;
		// The application object must be an ImageApplication, or this cast throws. The one cache
		// it returns is shared by every loader.
		mBitmapCache = ((ImageApplication) context.getApplicationContext()).getImageCache();
	}

	/** 在后台线程中取得图片 */
	protected abstract Bitmap processBitmap(Object data);

	public void loadImage(String url, ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		// A view already tagged with this URL is loading or showing it, so no second task starts.
		// A failed load clears the tag so the same URL can be retried.
		if (url.equals(imageView.getTag())) {
			return;
		}
		imageView.setTag(url);
		if (mLoadingBitmap != null) {
			imageView.setImageBitmap(mLoadingBitmap);
		}
		// The task holds the view only weakly, so a view its screen has dropped can be collected
		// before the result arrives.
		new BitmapWorkerTask(imageView, url).execute();
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapDecodeTryer.tryDecodeResource(mContext.getResources(), resId);
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void setBitmapRefactor(refactBitmap refactor) {
		mRefactor = refactor;
	}

	public void setImageViewSetter(setImageView setter) {
		mSetter = setter;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> viewRef;
		private final String url;

		BitmapWorkerTask(ImageView imageView, String url) {
			viewRef = new WeakReference<ImageView>(imageView);
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Checked once before work starts. Setting exit early after this point does not stop
			// processBitmap, but onPostExecute still skips display.
			if (mExitTasksEarly) {
				return null;
			}
			Bitmap bitmap = processBitmap(url);
			if (bitmap != null && mRefactor != null) {
				bitmap = mRefactor.refact(bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = viewRef.get();
			// The tag is compared again because a recycled view may have been given another URL
			// while this task ran.
			if (imageView == null || !url.equals(imageView.getTag())) {
				return;
			}
			if (bitmap == null || mExitTasksEarly) {
				// 未取得图片，下次可重新加载
				imageView.setTag(null);
				return;
			}
			if (mSetter != null) {
				mSetter.setImage(imageView, bitmap);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
