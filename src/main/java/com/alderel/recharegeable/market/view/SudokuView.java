/*
 * Builds the home screen's grid of function entries from a list of SudokuFunctionsParseBean.
 * getSudokuView copies the list and then calls init, which inflates the layout and fills the
 * GridView. Each entry gets a bundled icon chosen by title or type. An entry with a func_url
 * instead gets a bitmap from the image cache folder; on a cache miss it shows the default icon and
 * queues a download whose callback swaps in the new bitmap. Clicks dispatch on the entry's type to
 * an activity or the main screen and log a statistic event.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.AppRecommendActivity;
import com.alderel.recharegeable.market.activity.BalanceCardInfoActivity;
import com.alderel.recharegeable.market.activity.BalanceShakeActivity;
import com.alderel.recharegeable.market.activity.LifeServiceActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.MoreActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.adapter.SudokuAdapter;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.bean.SudokuFunctionsParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 主界面的九宫格 */
public class SudokuView extends RelativeLayout {
	private static final String TAG = "SudokuView";
	private static final String LocalImage = "localimage.png";

	protected Context context;
	protected LayoutInflater mInflater;
	/**
	 * The constructor casts the context, so only a MainActivity can host this view.
	 */
	protected WeakReference<MainActivity> mainActivity;

	private List<SudokuFunctionsParseBean> sudokulist;
	private int index = 0;

	private GridView GridVMeum;
	private AdvertisementGallery GlyAdv;

	private SudokuAdapter sudokuadapter;
	/**
	 * Built in step with sudokulist, so index i in one matches index i in the other; the click
	 * handler and the download callback rely on this.
	 */
	private ArrayList<SudokuItem> sudokucontent;
	private ArrayList<Drawable> advertisement;

	// 广告图片
	private Integer advertiseimages[] = { R.drawable.advertisement,
			R.drawable.advertisement, R.drawable.advertisement,
			R.drawable.advertisement, R.drawable.advertisement };
	// 功能名称
	private String names[] = { "缴费充值", "我的订单", "应用推荐", "查询话费", "软件设置" };

	private Integer images[] = { R.drawable.sudoku_phone_icon,
			R.drawable.sudoku_my_order, R.drawable.sudoku_app_icon, R.drawable.sudoku_query_call,
			R.drawable.sudoku_setup_icon };

	public SudokuView(Context context) {
		super(context);
		this.mainActivity = new WeakReference<MainActivity>((MainActivity) context);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	protected void init() {
		// Inflating with this view as root attaches the layout directly, so findViewById on this
		// view finds the grid.
		mInflater.inflate(R.layout.sudoku, this);
		GridVMeum = (GridView) findViewById(R.id.GridVMeum);
		initGridVMeum();
	}

	public class SudokuItem {
		public String text;
		public Bitmap image;
	}

	/**
	 * Maps a Chinese title or an English type key to a bundled icon. Some entries match only by
	 * title, and any other value gets the default icon. The cast assumes each resource is a
	 * BitmapDrawable.
	 */
	private Bitmap getDefaultSudokuIcon(String type) {
		BitmapDrawable bd = null;
		// 购买话费
		if (type.equals("缴费充值") || type.equals("charge")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_phone_icon);
		}
		// 订单
		else if (type.equals("我的订单") || type.equals("orders")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_my_order);
		}
		// 应用推荐
		else if (type.equals("应用推荐") || type.equals("applist")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_app_icon);
		}
		// 查询话费
		else if (type.equals("查询话费") || type.equals("balance")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_query_call);
		}
		// 体检
		else if (type.equals("全民体检")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_examination_icon);
		}
		// 鲜花
		else if (type.equals("鲜花预定")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_flower_icon);
		}
		// 机票
		else if (type.equals("机票预定")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_airticket_icon);
		}
		// 门票
		else if (type.equals("景点门票")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_attractionsticket_icon);
		}
		// 软件设置
		else if (type.equals("软件设置") || type.equals("settings")) {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_setup_icon);
		}
		// 其他默认图片
		else {
			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.sudoku_defaulticon);
		}

		return bd.getBitmap();
	}

	protected void initGridVMeum() {
		sudokucontent = new ArrayList<SudokuItem>();
		// An empty list still gets an adapter, which gives an empty grid.
		if (sudokulist.size() > 0) {
			for (int i = 0; i < sudokulist.size(); i++) {
				SudokuItem item = new SudokuItem();
				item.text = sudokulist.get(i).title;
				//本地默认icon图片
				if (StringUtils.isEmpty(sudokulist.get(i).func_url)) {
					//快捷入口图片类型
					if(StringUtils.isEmpty(sudokulist.get(i).type) || sudokulist.get(i).type.equals("html5")){
						// Entries with no type, or type html5, are looked up by title; for
						// example, the title 鲜花预定 gives the flower icon.
						item.image = getDefaultSudokuIcon(sudokulist.get(i).title);
					} else {
						// Other entries use their type key; for example, charge gives the phone
						// icon.
						item.image = getDefaultSudokuIcon(sudokulist.get(i).type);
					}
				}
				//服务器图片
				else {
					// The cache file name is the last path segment of func_url, so a URL ending in
					// /img/a.png is cached as a.png. Two URLs with the same last segment share one
					// file.
					String imgname = sudokulist.get(i).func_url.substring(sudokulist.get(i).func_url.lastIndexOf("/") + 1);
					String filepath =FileCache.getImagesFolderPath() + imgname;
					
					Bitmap imageBitmap = BitmapFactory.decodeFile(filepath);
					if (imageBitmap == null) {
						// The default icon shows until the download finishes. The request saves to
						// the same path that was just tried, so later builds find the file.
						item.image = getDefaultSudokuIcon("");
						// 本地缓存图片没获取到，向服务器请求图片
						HttpRequest getSudokuPhotoRequest = new HttpRequest(mainActivity.get(), sudokulist.get(i).func_url,filepath,HttpConst.HTTP_GET);
						getSudokuPhotoRequest.setCallback(new GetSudokuPhotoFinishCallback());
						mainActivity.get().httputil.addHttpTask(getSudokuPhotoRequest);
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filepath, options);
						item.image = imageBitmap;
					}
				}
				sudokucontent.add(item);
			}
		}
		// Items whose image arrives later are updated in sudokucontent, and the adapter is
		// notified then.
		sudokuadapter = new SudokuAdapter(mainActivity.get(), sudokucontent);
		GridVMeum.setAdapter(sudokuadapter);
		GridVMeum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes sudokulist directly, which works because one grid item was built per
				// entry, in the same order.
				onSudokuItemClick(sudokulist.get(pos));
				// 有订单时显示的新单提示
				if(sudokulist.get(pos).title.equals("我的订单")){
					ImageView promtimg = (ImageView) view.findViewById(R.id.imgpromt);
					if(promtimg!=null){
						// Hiding the new-order badge also sets the stored failed-order count to 0
						// through AccountInfo.
						if(promtimg.getVisibility()==View.VISIBLE){
							promtimg.setVisibility(View.GONE);
							AccountInfo.setFailorder(mainActivity.get(),0);
						}
					}
				}
			}
		});
	}

	public void setViewScrollToTop(){
		GridVMeum.smoothScrollToPosition(0, 0);
	}
	
	/**
	 * Dispatches on type only, so an unknown type opens nothing and logs no event. Each handled
	 * type reports its func_id to Statistic.
	 */
	private void onSudokuItemClick(SudokuFunctionsParseBean bean) {
		if (bean.type.equals("charge")) {
			 mainActivity.get().scrollToPhoneRechargeView();
			 Statistic.getInstance().onEvent(context, bean.func_id);
		} else if (bean.type.equals("orders")) {
			Intent intent = new Intent(context, XListViewActivity.class);
			intent.putExtra("MOD", "suc");
			context.startActivity(intent);
			Statistic.getInstance().onEvent(context, bean.func_id);
		} else if (bean.type.equals("applist")) {
			Intent intent = new Intent(context, AppRecommendActivity.class);
			context.startActivity(intent);
			Statistic.getInstance().onEvent(context, bean.func_id);
		} 
		// 查询话费
		else if (bean.type.equals("balance")) {
			// With no saved SIM brand the user goes to BalanceCardInfoActivity; otherwise the user
			// goes straight to BalanceShakeActivity.
			String savedBrand = SPFSUtils.getValue(context, "SIM_SAVEDATA", "SIM_SAVEBRAND");
			Intent intent;
			if (StringUtils.isEmpty(savedBrand)) {
				intent = new Intent(context, BalanceCardInfoActivity.class);
			} else {
				intent = new Intent(context, BalanceShakeActivity.class);
			}
			context.startActivity(intent);
			Statistic.getInstance().onEvent(context, bean.func_id);
		} else if (bean.type.equals("settings")) {
			//软件设置
			Intent intent = new Intent(context,MoreActivity.class);
			context.startActivity(intent);
			Statistic.getInstance().onEvent(context, bean.func_id);
		} else if (bean.type.equals("html5")) {
			//Html5 网页
			 LifeServiceActivity.startActivity(context, bean.html5, bean.title);
			 Statistic.getInstance().onEvent(context, bean.func_id);
		}
	}

	/**
	 * The order matters: setSudokuList must fill sudokulist before init builds the grid from it.
	 */
	public static SudokuView getSudokuView(Context context,List<SudokuFunctionsParseBean> functions) {
		SudokuView sudokuview = new SudokuView(context);
		sudokuview.setSudokuList(functions);
		sudokuview.init();
		return sudokuview;
	}
	
	public void setSudokuList(List<SudokuFunctionsParseBean>functions){
		// Copies each bean field by field, so later changes to the caller's beans do not reach the
		// grid.
		sudokulist =  new ArrayList<SudokuFunctionsParseBean>();
		for(int i=0;i<functions.size();i++){
			SudokuFunctionsParseBean bean = new SudokuFunctionsParseBean();
			bean.func_id = functions.get(i).func_id;
			bean.func_url =functions.get(i).func_url;
			bean.html5 = functions.get(i).html5;
			bean.title = functions.get(i).title;
			bean.type  = functions.get(i).type;
			sudokulist.add(bean);
		}
	}
	
	/**
	 * Runs when a queued icon download ends and swaps the downloaded bitmap into the matching grid
	 * item.
	 */
	public class GetSudokuPhotoFinishCallback implements HttpFinishCallback{
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				//服务器图片下载成功
				Bitmap imageBitmap = BitmapFactory.decodeFile(request.getFileSavePath());
				if(imageBitmap!=null){
					for(int i=0;i<sudokulist.size();i++){
						// Only the first entry whose func_url equals the request URL is updated.
						// Later entries with the same URL keep the default icon until the grid is
						// rebuilt.
						if(request.getUrl().equals(sudokulist.get(i).func_url)){
							sudokucontent.get(i).image = imageBitmap;
							sudokuadapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			// Failed requests leave the default icon in place.
			default:
				break;
			}
		}
	}
}
