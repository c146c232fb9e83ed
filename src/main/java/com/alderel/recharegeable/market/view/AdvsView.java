/*
 * Builds image views for advertisements from parsed beans. Each shows the cached image file when
 * it decodes, and otherwise a placeholder while the image downloads to the cache. The download
 * runs through the activity's HTTP helper, and its callback decodes the saved file and swaps it in
 * on success.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.bean.AdvsParseBean;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AdvsView extends ImageView {
	private static final String TAG = "AdvsView";
    
	protected WeakReference<MainActivity> mainActivity;
	public AdvsParseBean infobean;
	public AdvsView(Context context) {
		super(context);
		// The context must be a MainActivity. The weak reference is used later to reach the
		// activity's HTTP helper.
		mainActivity=new WeakReference<MainActivity>((MainActivity) context);
	}
    
	//     set AdvsView layout Parameter   
	public static AdvsView getAdvsView(Context context,AdvsParseBean infobean)
	{
		AdvsView advsView=new AdvsView(context);
	    Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT);
	    advsView.setLayoutParams(lp);
	    advsView.setScaleType(ImageView.ScaleType.FIT_XY);
	    advsView.setInfobean(infobean);
	    
		if(StringUtils.isEmpty(advsView.infobean.img_url))
		{    
			advsView.setBackgroundResource(R.drawable.advertisement);
		}
		else
		{   
			// The cache file name is the part of img_url after the last slash, so .../ads/a1.jpg
			// becomes a1.jpg. A URL without a slash is used whole, since lastIndexOf gives -1.
			advsView.imgfilename=advsView.infobean.img_url.substring(advsView.infobean.img_url.lastIndexOf("/")+1);
			advsView.imgFilePath=FileCache.getImagesFolderPath()+advsView.imgfilename;
			// decodeFile gives null when the file is missing or can't be decoded, and that starts
			// the download.
			Bitmap imageBitmap=BitmapFactory.decodeFile(advsView.imgFilePath);
			if(imageBitmap == null)
			{
				advsView.setBackgroundResource(R.drawable.advertisement);
				advsView.getAdvsPhoto();
			}else{
				advsView.setImageBitmap(imageBitmap);
			}
		}
		return advsView;
	}
	
	private String imgfilename;
    private String imgFilePath;
    
    private void setInfobean(AdvsParseBean bean) {
    	// Copies the seven fields into a new bean, so reassigning fields on the caller's bean does
    	// not reach this view.
    	this.infobean=new AdvsParseBean();
    	infobean.adv_app=bean.adv_app;
    	infobean.adv_id=bean.adv_id;
    	infobean.adv_type=bean.adv_type;
    	infobean.adv_url=bean.adv_url;
    	infobean.content=bean.content;
    	infobean.img_url=bean.img_url;
    	infobean.title=bean.title;
    	
	}

    //获取广告图片
    public void getAdvsPhoto()
    {
    	// imgFilePath must already be set, as getAdvsPhoto's caller does first; the response is
    	// saved to that path.
    	HttpRequest photoRequest = new HttpRequest(mainActivity.get(), infobean.img_url, imgFilePath, HttpConst.HTTP_GET);
    	photoRequest.setCallback(new GetPhotoFinishCallback());
    	mainActivity.get().httputil.addHttpTask(photoRequest);
    }
    //获取广告图片结束回调
    public class GetPhotoFinishCallback implements HttpFinishCallback{
    	public void finishCallback(HttpRequest request,int resultMsg) {
    		switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
			{
	            // On success the file is decoded again and set as the image, drawn over the
	            // placeholder background; any other result leaves the placeholder.
	            Bitmap imageBitmap=BitmapFactory.decodeFile(imgFilePath);
	    	    if(imageBitmap != null)
	    	    {    	
	    			     setImageBitmap(imageBitmap);
	    	    }
			}
			break;
			default:	
				break;
			}
    	}
    }
}
