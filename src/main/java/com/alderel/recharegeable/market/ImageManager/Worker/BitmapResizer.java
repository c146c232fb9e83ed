/*
 * Adds sizing to BitmapAsync for subclasses' processBitmap. The target width, height and ScaleMode
 * are stored fields that the decode helpers read. The file path first reads only the bounds to
 * pick a power-of-two inSampleSize, then decodes. Both the file and stream paths end in scale.
 */
package com.alderel.recharegeable.market.ImageManager.Worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alderel.recharegeable.market.ImageManager.Dependence.BitmapDecodeTryer;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes bitmaps at the target size. A size of -1 (or 0) means no resizing. SAMPLE only
 * subsamples by a power of two so the image is not smaller than the target; EXACT then scales to
 * the target size.
 */
public abstract class BitmapResizer extends BitmapAsync {

	public enum ScaleMode {
		SAMPLE, EXACT
	}

	protected ScaleMode mScaleMode = ScaleMode.SAMPLE;
	protected int mImageWidth;
	protected int mImageHeight;

	public BitmapResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		setImageSize(imageWidth, imageHeight);
	}

	public BitmapResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void Scale(ScaleMode mode, int size) {
		Scale(mode, size, size);
	}

	/**
	 * Takes height before width, then stores them as width and height.
	 */
	public void Scale(ScaleMode mode, int heightPixel, int widthPixel) {
		mScaleMode = mode;
		setImageSize(widthPixel, heightPixel);
	}

	protected Bitmap decodeSampledBitmapFromFile(ScaleMode mode, String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sampling is skipped for non-positive sizes, so the full image is decoded.
		if (reqWidth > 0 && reqHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapDecodeTryer.tryDecodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
		}
		return scale(mode, BitmapDecodeTryer.tryDecodeFile(path, options), reqWidth, reqHeight);
	}

	protected Bitmap decodeSampledBitmapFromStream(ScaleMode mode, InputStream is, int reqWidth, int reqHeight) {
		// The stream is decoded at full size with no sampling. Only EXACT mode resizes it
		// afterwards.
		return scale(mode, BitmapDecodeTryer.tryDecodeStream(is), reqWidth, reqHeight);
	}

	private static Bitmap scale(ScaleMode mode, Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null || mode != ScaleMode.EXACT || reqWidth <= 0 || reqHeight <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
	}

	/**
	 * Doubles the sample size while both halved sides stay at least the target. For a 1000x800
	 * image and a 200x200 target, 2 gives 500x400 and 4 gives 250x200. 8 would give only 125 wide,
	 * so 4 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
