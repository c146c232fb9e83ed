/*
 * Shows the home screen: a title bar, an auto-scrolling advertisement banner with page indicators,
 * and a two-page pager holding a phone-recharge view and a grid of functions. On creation it
 * parses index-page JSON cached in a temp file; if that yields no bean it posts a request whose
 * response is saved to the same file, and IndexPageDataFinishCallback re-parses it, stores account
 * fields and builds the views. Banner auto-scroll uses a single-thread scheduled executor whose
 * ScrollTask posts a message every 4 seconds to a main-thread handler that advances the banner.
 * Scrolling starts in onResume and after data arrives, and stops on pause, stop and touch down.
 * goToSudoku and goToPhoneRecharge bring an existing instance forward and pick a page through
 * onNewIntent.
 */
package com.alderel.recharegeable.market.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.bean.IndexPageDataParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.dialog.QuitDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetIndexPageData;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.update.VersionUpdateUtil;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.view.Advertisement3DView;
import com.alderel.recharegeable.market.view.AdvsView;
import com.alderel.recharegeable.market.view.HomeViewPager;
import com.alderel.recharegeable.market.view.PhoneRechargeView;
import com.alderel.recharegeable.market.view.SudokuView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint("NewApi") public class MainActivity extends HttpActivity {
	private static final String TAG = "MainActivity";
	
	protected TextView TextTitle;
	protected Button BtnBackSudoku, BtnTitleBack, BtnAccountMag;
	
	private ViewPager pagerviewPager;
	private PhoneRechargeView rechargeView;
	private SudokuView sudokuView;
	/**
	 * Holds exactly two pages, recharge then sudoku, so page indices 0 and 1 are used directly
	 * with setCurrentItem throughout.
	 */
	private ArrayList<View> pageViews;
	private ImageView ImgCurrPage;
	private PromtDialog getDataFailDialog, getSystemDataFailDialog;
	/**
	 * The HTTP request writes its response to this path, and both onCreate and the finish callback
	 * parse the bean from it.
	 */
	private String IndexPageDataFilePath;
	private IndexPageDataParseBean IndexPageDataBean;
	private RelativeLayout avdrll;
	private LinearLayout lladvIndex;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * One indicator per ad, not per banner view, so with two ads this has two entries while
	 * advsviewList has four.
	 */
	private ArrayList<ImageView> imageviewList;
	private AdvPagerAdapter advadapter;
	private HomeViewPager advviewPager;
	private Advertisement3DView advertisement3DView;
	/**
	 * Null until ad data has been parsed, which makes startScheduledExecutorService a no-op before
	 * then.
	 */
	private ArrayList<AdvsView> advsviewList;
	public CircularProgressDialog prograssDialog;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while set, the handler does not
	 * advance the banner.
	 */
	private boolean isOnTouch = false;
	/**
	 * Press coordinates, compared on release to tell a tap from a swipe.
	 */
	private float mLastMotionX, mLastMotionY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initTitle();
		pagerviewPager = (ViewPager) findViewById(R.id.pagerviewpager);
		ImgCurrPage = (ImageView) findViewById(R.id.ImgCurrPage);
		avdrll = (RelativeLayout) findViewById(R.id.avdrll);
		ViewGroup.LayoutParams rlparam=avdrll.getLayoutParams();
		// Banner height keeps a 400:1080 ratio to screen width using integer math, e.g. 720 px
		// wide gives 720*400/1080 = 266.
		rlparam.height=SystemData.getScrWidth()*400/1080;
		advviewPager = (HomeViewPager) findViewById(R.id.advviewpager);
		lladvIndex = (LinearLayout) findViewById(R.id.advIndex);
		IndexPageDataFilePath=FileCache.getTempFilesFolderPath()+"indexPageData.json";
		JSONObject json=JsonUtils.getJsonFromFile(IndexPageDataFilePath);
		IndexPageDataBean=GetIndexPageData.getParseBean(json);
		// A missing or unparseable cache gives a null bean, and the views are then built only when
		// the network callback succeeds.
		if(IndexPageDataBean!=null){
			initmaindata();
		}else{
			getIndexPageData();
		}
		VersionUpdateUtil.getInstance().setContext(this).autoUpdateRecharge(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and shows the quit dialog instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			QuitDialog.quitDialogShow(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(BtnAccountMag!=null){
			// User type 1 gets the account-management icon; every other type gets the
			// complete-info icon.
			if (AccountInfo.getUserType(this) != 1){
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			}else{
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}		
		}
		// Also runs on the first resume, before any network data, where it starts nothing because
		// advsviewList is still null.
		startScheduledExecutorService();
	}
	
	private void initmaindata() {
		initAdvertisement();
		initViewPager();
	}
	
	public void startScheduledExecutorService() {
		
		// Shutting down the previous executor first keeps two timers from advancing the banner at
		// once.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		
		// A single ad never scrolls, and with no ad list yet nothing is scheduled.
		if (advsviewList != null && advsviewList.size() >= 2) {
			
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// First tick after 4 seconds, then every 4 seconds at a fixed rate.
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
		}

	}
	
	public void closeScheduledExecutorService() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeScheduledExecutorService();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Shuts down but keeps the reference; the next start call shuts it down again harmlessly
		// before creating a new one.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}
	
	protected void initTitle() {
		TextTitle = (TextView) findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		BtnAccountMag=(Button)findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.jiaofeibao);
		BtnBackSudoku.setVisibility(View.GONE);
		BtnTitleBack.setVisibility(View.GONE);
		BtnAccountMag.setVisibility(View.VISIBLE);
		BtnAccountMag.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
		  Intent intent = new Intent(MainActivity.this,AccountMgActivity.class);
		  startActivity(intent);
		  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		 }});
	}
	
	protected void initAdvertisement() {
		advsviewList = new ArrayList<AdvsView>();
		// One AdvsView per ad; a view can only sit in one pager slot, so the duplicate set below
		// builds new views rather than reusing these.
		for (int i = 0; i < IndexPageDataBean.advs.size(); i++) {
			AdvsView advsView = AdvsView.getAdvsView(MainActivity.this, IndexPageDataBean.advs.get(i));
			advsviewList.add(advsView);
		}
		// With exactly two ads, add a second set of views so the looping pager has enough pages
		if(IndexPageDataBean.advs.size()==2){
			for (int i = 0; i < IndexPageDataBean.advs.size(); i++) {
				AdvsView advsView = AdvsView.getAdvsView(MainActivity.this, IndexPageDataBean.advs.get(i));
				advsviewList.add(advsView);
			}
		}
		
		// With zero ads the whole banner container is hidden and no adapter or indicators are
		// created.
		if (advsviewList.size() > 0) {
			advadapter = new AdvPagerAdapter();
			advviewPager.setAdapter(advadapter);
			advviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					if(IndexPageDataBean!=null&&imageviewList!=null){
						for (int i = 0; i < imageviewList.size(); i++) {
							// Uses the ad count, not the view count, so with two ads doubled to
							// four views, position 3 lights indicator 1.
							if (i == position % IndexPageDataBean.advs.size()) {
								imageviewList.get(i).setImageResource(R.drawable.advertlight);
							} else {
								imageviewList.get(i).setImageResource(R.drawable.advertnormal);
							}
						}
					}
				}
				
			});
			// Starting mid-range lets the user swipe backwards; e.g. 3 ads give 3000 pages and
			// start at 1500, and 1500 % 3 = 0 shows the first ad, matching the lit first
			// indicator.
			advviewPager.setCurrentItem(advadapter.getCount() / 2);
			advviewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// Returns false at the end, so the pager still receives every event and swipes
					// keep working.
					final float x = ev.getX();
					final float y = ev.getY();
					int action = ev.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mLastMotionX = x;
						mLastMotionY = y;
						isOnTouch = true;
						// Stops auto-scroll while the finger is down so the banner does not move
						// underneath it.
						if (scheduledExecutorService != null) {
							scheduledExecutorService.shutdown();
							scheduledExecutorService = null;
						}
					} else if (action == MotionEvent.ACTION_UP) {
						if (scheduledExecutorService != null) {
							scheduledExecutorService.shutdown();
						}
						
						// Maps the virtual page back to an ad by ad count, which also covers the
						// doubled two-ad case.
						int index = advviewPager.getCurrentItem() % IndexPageDataBean.advs.size();
						// A release close to the press point counts as a tap on the ad
						if (java.lang.Math.abs(x - mLastMotionX) < 10 && java.lang.Math.abs(y - mLastMotionY) < 10) {
							// Type 2 opens the ad URL in the in-app activity with a fixed title;
							// type 1 hands adv_app to ACTION_VIEW, and other types hand adv_url to
							// ACTION_VIEW.
							if (IndexPageDataBean.advs.get(index).adv_type == 2) {
								String url = IndexPageDataBean.advs.get(index).adv_url;
								String title = "彩客易充";
								AdavatisementActivity.startActivity(MainActivity.this, url, title);
							} else {
								String url = "";
								if (IndexPageDataBean.advs.get(index).adv_type == 1) {
									url = IndexPageDataBean.advs.get(index).adv_app;
								} else {
									url = IndexPageDataBean.advs.get(index).adv_url;
								}
								if (!StringUtils.isEmpty(url)) {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										// 没有能打开此链接的应用（如目标应用未安装）：留在首页，广告照常轮播
										startScheduledExecutorService();
									}
								} else{
									// Nothing was launched for an empty URL, so auto-scroll
									// restarts here; when an activity is launched, onResume
									// restarts it on return.
									if (advsviewList != null && advsviewList.size() >= 2) {
										scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
										scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
									}
								}
							}
							// The ad event is recorded for every tap, whether or not anything
							// could be opened.
							Statistic.getInstance().onAdviseEvent(MainActivity.this, IndexPageDataBean.advs.get(index).adv_id);
						}else{
							// A swipe (movement of 10 px or more) only resumes auto-scroll.
							if (advsviewList != null && advsviewList.size() >= 2) {
								scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
								scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
							}
						}
						
						isOnTouch = false;
					} else if (action == MotionEvent.ACTION_CANCEL) {
						// A cancelled gesture replaces any executor and resumes scrolling when
						// there are at least two views.
						if (advsviewList != null && advsviewList.size() >= 2) {
							if (scheduledExecutorService != null) {
								scheduledExecutorService.shutdown();
							}
							scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
							scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
						}
						isOnTouch = false;
					}
					return false;
				}
			});
			
			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();
			// Indicator width splits the screen evenly among the ads, e.g. 1080 px with 3 ads
			// gives 360 px each.
			int width = d.getWidth() / IndexPageDataBean.advs.size();
			imageviewList = new ArrayList<ImageView>();
			for (int i = 0; i < IndexPageDataBean.advs.size(); i++) {
				ImageView view = new ImageView(MainActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(params);
				// Every indicator except the last gets a 3-px right gap.
				if (i != IndexPageDataBean.advs.size() - 1) {
					view.setPadding(0, 0, 3, 0);
				}
				view.setImageResource(R.drawable.advertnormal);
				imageviewList.add(view);
				lladvIndex.addView(view);
			}
			// INVISIBLE rather than GONE keeps the indicator row's space in the layout for a
			// single ad.
			if(IndexPageDataBean.advs.size()<=1){
				lladvIndex.setVisibility(View.INVISIBLE);
			}
			// Lights the first indicator to match the starting page, which always maps to ad 0.
			imageviewList.get(0).setImageResource(R.drawable.advertlight);
			
		} else {
			avdrll.setVisibility(View.GONE);
		}
		
	}
	
	public void initViewPager() {
		// Only the value "sudoku" opens on the grid page and passes false to getPhoneRechargeView;
		// any other value or no extra starts on the recharge page.
		String viewid = getIntent().getStringExtra("viewid");
		boolean getsumlist=true;
		if(viewid!=null&&viewid.equals("sudoku")){
			getsumlist=false;
		}
		pageViews=new ArrayList<View>();
		rechargeView=PhoneRechargeView.getPhoneRechargeView(this,getsumlist);
		pageViews.add(rechargeView);
		sudokuView=SudokuView.getSudokuView(this,IndexPageDataBean.functions);
		pageViews.add(sudokuView);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		pagerviewPager.setAdapter(adapter);
		pagerviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows the recharge icon; leaving it hides the soft keyboard, inside a try
				// because getCurrentFocus can return null.
				if ((position % pageViews.size()) == 0) {
					ImgCurrPage.setBackgroundResource(R.drawable.rechargeitem);
				} else {
					try {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
					
					ImgCurrPage.setBackgroundResource(R.drawable.sudokuitem);
				}
				
			}
		});
		
		if(getsumlist){
			pagerviewPager.setCurrentItem(0);
		}else{
			pagerviewPager.setCurrentItem(1);
		}
	}	
		
	/**
	 * Reached when an intent from goToSudoku or goToPhoneRecharge hits the existing top instance;
	 * it switches pages without animation and ignores unknown or missing viewid values.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String viewid = intent.getStringExtra("viewid");
		if(viewid!=null){
			if(viewid.equals("recharge")){
				pagerviewPager.setCurrentItem(0,false);
			}else if(viewid.equals("sudoku")){
				pagerviewPager.setCurrentItem(1, false);
			}
		}
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP clears activities above an existing MainActivity and delivers the
	 * intent to onNewIntent instead of creating a new instance.
	 */
	public static void goToSudoku(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("viewid", "sudoku");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public static void goToPhoneRecharge(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("viewid", "recharge");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public void scrollToPhoneRechargeView() {
		pagerviewPager.setCurrentItem(0, true);
	}

	public void scrollToSudokuView() {
		pagerviewPager.setCurrentItem(1, true);
	}

	/**
	 * Expects a page index, 0 for recharge or 1 for the grid.
	 */
	public void setViewpagerSlection(int id) {
		pagerviewPager.setCurrentItem(id);
	}
	
	public ViewPager getViewPager(){
		return pagerviewPager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
		// Results reach the recharge view only while page 0 is showing; exceptions, such as a null
		// rechargeView before data loads, are swallowed.
		if(pagerviewPager.getCurrentItem()==0){
			rechargeView.phoneRechargeViewForResult(requestCode, resultCode, data);
		}
		}catch(Exception e){
		}
	}
	
	
	private void getIndexPageData() {
		IndexPageDataFilePath=FileCache.getTempFilesFolderPath()+"indexPageData.json";
		// Without a request body nothing is sent, and the user gets a dialog whose only action
		// quits the app.
		String json= GetIndexPageData.getSubmitJson(this);
		if(json!=null){
			prograssDialog=CircularProgressDialog.getCircularProgressDialog(this);
			prograssDialog.setCloseState(View.GONE);
			HttpRequest IndexPageDataRequest=new HttpRequest(this, Constant.getIndexPageDataUrl(), IndexPageDataFilePath, HttpConst.HTTP_POST, json);
			IndexPageDataRequest.setCallback(new IndexPageDataFinishCallback());
			// The callback reads the result from IndexPageDataFilePath rather than from the
			// request, so the path must be set before this call.
			httputil.addHttpTask(IndexPageDataRequest);
			prograssDialog.show();
			
		}else{
			createGetSystemDataFail();
		}
	}
	
	public void createGetSystemDataFail() {
		// Built once and reused; the left button has no listener, and the right button clears the
		// field and quits the app.
		if (getSystemDataFailDialog == null) {
			getSystemDataFailDialog = PromtDialog.getPromtDialog(this);
			getSystemDataFailDialog.setDialogTitleText(R.string.quit);
			getSystemDataFailDialog.setDialogContentText(R.string.get_phone_state_error_tip);
			
			getSystemDataFailDialog.setDialogLeftButtonOnclickListener(null);
			getSystemDataFailDialog.setDialogRightButtonText(R.string.quit);
			getSystemDataFailDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getSystemDataFailDialog.dismiss();
					getSystemDataFailDialog = null;
					RechargeApplication.getContext().quitApp(MainActivity.this, true);
				}
			});
		}
		
		getSystemDataFailDialog.show();
		
	}
      
    public void createGetDataFailDialog(String Title,String hintmsg) {
		
		// Built only on the first call, so later calls show the same dialog and their Title and
		// hintmsg are not applied.
		if (getDataFailDialog == null) {
			getDataFailDialog = PromtDialog.getPromtDialog(this);
			getDataFailDialog.setDialogTitleText(Title);
			getDataFailDialog.setDialogContentText(hintmsg);
			getDataFailDialog.setDialogLeftButtonText("取消");
			getDataFailDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getDataFailDialog.dismiss();
					RechargeApplication.getContext().quitApp(MainActivity.this, true);
				}
			});
			
			getDataFailDialog.setDialogRightButtonText("重试");
			getDataFailDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getDataFailDialog.dismiss();
					// Retry calls getIndexPageData again, which shows a new progress dialog and
					// sends the request again.
					getIndexPageData();
				}
			});
		}
		
		getDataFailDialog.show();
		
	}
    
    public class IndexPageDataFinishCallback implements HttpFinishCallback{
		
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closed first so that neither the success path nor a failure dialog is covered by the
			// spinner.
			prograssDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				JSONObject json=JsonUtils.getJsonFromFile(IndexPageDataFilePath);
				// On success the bean is re-read from the file the request wrote, the same way
				// onCreate reads the cache.
				IndexPageDataBean=GetIndexPageData.getParseBean(json);
				if(IndexPageDataBean!=null){
					AccountInfo.setUserId(MainActivity.this, IndexPageDataBean.user_id);
					AccountInfo.setUserPhone(MainActivity.this, IndexPageDataBean.user_phone);
					AccountInfo.setUserType(MainActivity.this, IndexPageDataBean.user_type);
					AccountInfo.setDateTime(MainActivity.this, IndexPageDataBean.datetime);	
					AccountInfo.setLastRechargePhone(MainActivity.this, IndexPageDataBean.last_phone);
					AccountInfo.setFailorder(MainActivity.this, IndexPageDataBean.failorder);
					// Repeated from onResume (with the banner's auto-scroll below), because
					// onResume already ran before this data arrived.
					if(BtnAccountMag!=null){
						if (AccountInfo.getUserType(MainActivity.this) != 1){
							BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
						}else{
							BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
						}		
					}
					// Views are built only now, then auto-scroll starts, which needs advsviewList
					// filled by initmaindata.
					initmaindata();
					startScheduledExecutorService();
				}else{
					createGetDataFailDialog(getResources().getString(R.string.net_error), getResources().getString(R.string.net_error_retry));
				}
				break;
			default:
				// Any result other than success offers retry or quit through the same dialog as a
				// parse failure.
				createGetDataFailDialog(getResources().getString(R.string.net_error), getResources().getString(R.string.net_error_retry));
				break;
			}
		}
	}
	
	/**
	 * destroyItem does nothing, so pages stay attached once added, and re-adding an attached view
	 * throws, which instantiateItem catches.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, final int position, Object object) {
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(pageViews.get(position % pageViews.size()));
			} catch (Exception e) {
				
			}
			return pageViews.get(position % pageViews.size());
		}
	}
	
	private class AdvPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Several ads get a large virtual page count so the pager appears to loop endlessly
			int count;
			// One ad gives one page, so the pager cannot loop or be swiped; two or more ads give
			// 1000 virtual pages per view.
			if(advsviewList.size() == 1 ){
				count = advsviewList.size();
			}else{
				count = advsviewList.size()*1000;
			}
			return count;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, final int position, Object object) {
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// The same view object serves every position with the same remainder; the pager keeps
			// the current page and its neighbours alive, so with only two views one would be
			// needed twice, which is why two ads are doubled.
			try {
				((ViewPager) container).addView(advsviewList.get(position % advsviewList.size()));
			} catch (Exception e) {
				
			}
			return advsviewList.get(position % advsviewList.size());
		}
	}
	
	private class ScrollTask implements Runnable {
		
		public void run() {
			// Runs on the executor thread and only posts a message, so the pager is touched on the
			// handler's thread.
			synchronized (advviewPager) {
				handler.obtainMessage().sendToTarget();
			}
		}
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so messages are handled on the main
	 * looper where view changes are allowed.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (!isOnTouch) {
				// At the last virtual page it jumps back to the middle without animation; e.g.
				// with 3000 pages, 2999 jumps to 1500, which is the same ad as the next page would
				// have shown.
				if (advviewPager.getCurrentItem() == advadapter.getCount() - 1) {
					advviewPager.setCurrentItem(advadapter.getCount() / 2, false);
				} else {
					// Otherwise moves one page forward with the normal slide animation.
					advviewPager.setCurrentItem(advviewPager.getCurrentItem() + 1, true);
				}
			}
		}
		
	};


	
}
