/*
 * Adds nothing to Gallery beyond the constructor used when inflating from layout XML.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 广告图片横向滑动展示 */
public class AdvertisementGallery extends Gallery {

	public AdvertisementGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
