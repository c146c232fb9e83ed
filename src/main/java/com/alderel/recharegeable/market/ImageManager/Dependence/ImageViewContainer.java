package com.alderel.recharegeable.market.ImageManager.Dependence;

import android.util.Log;
import android.widget.ImageView;

public class ImageViewContainer extends WeakContainer<ImageView> { 

	public ImageViewContainer(){
		// By default at most 30 views are kept. Registering more drops the oldest first.
		super(30);
	}
	
	public ImageViewContainer(int containerSizeLimit){
		super(containerSizeLimit);
	}

	public void unbindDrawables(){
		// poll() removes the head, so take the count once and always poll the head
		int count = this.size();
		for(int i = 0; i < count; i++){
			ImageView iv = this.poll(0);
			if(iv != null)
				iv.setImageDrawable(null);
			else
				Log.i("BitmapCache", "ImageView has been recycled automatically");
		}
		
		// Drops both queues, so the next RegisterItem starts from empty.
		this.Clear();
		
	}
}
