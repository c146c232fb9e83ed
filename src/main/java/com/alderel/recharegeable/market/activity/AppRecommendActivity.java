/*
 * Shows the server's recommended apps two per row in a pull-to-refresh list and opens an app's
 * link when its icon is tapped. getAppList posts a paged request, and its callback parses the
 * saved JSON reply into recAppList. The callback then sends viewHandler a message with a state (0
 * first load, 1 refresh, 2 load more) and a dataState (0 success, 1 failure, 2 nothing more). The
 * handler runs on the main thread and builds the page on the first load, or updates the list
 * footer and adapter for the other two states. recAppList, orderIndex and total are shared by the
 * callback, the handler and onLoadMore, and recAppList stays null until the first app is parsed.
 */
package com.alderel.recharegeable.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.ImageManager.Dependence.ImageViewContainer;
import com.alderel.recharegeable.market.ImageManager.Utils.ImageActivity;
import com.alderel.recharegeable.market.ImageManager.Utils.ImageManager;
import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.appdata.RecommendAppData;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.GetAppList;
import com.alderel.recharegeable.market.json.JsonUtil;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the XListView's refresh and load-more listener, and on back may send the user to the
 * recharge screen when opened from a push.
 */
public class AppRecommendActivity extends ImageActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private XListView mListView;
	private List<RecommendAppData> recAppList;
	HttpUtil httpUtil;
	private CircularProgressDialog waitProDialog;
	Button btnBack, btnGoAccount;
	TextView tvTitle;
	private Rec_App_Adapater recAppAdapter;
	private InitViewHandler viewHandler;
	/**
	 * Set from PushData in onCreate; together with recvPushAppRunFlag it decides what the back key
	 * does.
	 */
	private Boolean isPush = false;
	private Boolean recvPushAppRunFlag = false;
	/**
	 * Number of apps parsed since the last reset; onLoadMore uses orderIndex - 1 to find the last
	 * loaded app.
	 */
	private int orderIndex = 0;
	/**
	 * Compared with recAppList.size() to tell whether more pages remain; stays 0 until the first
	 * successful reply.
	 */
	private int total = 0;// 服务器端一共的数据个数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);

		// Must exist before the first request, because the request's callback posts its result to
		// this handler.
		viewHandler = new InitViewHandler();
		// Requested before initView creates the wait dialog, which works because the reply reaches
		// the screen only through viewHandler messages that run on the main thread after onCreate
		// returns.
		getAppList(orderIndex, 0);
		initView();

		// 如果是推送过来的
		if (PushData.isFromPush) {
			isPush = true;
			// The push flags are copied into fields before PushData.iniPushData() runs, so later
			// key handling does not depend on PushData's later state.
			recvPushAppRunFlag = PushData.recvPushAppRunFlag;
			PushData.iniPushData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (btnGoAccount != null) {
			// User type 1 gets the account management icon; any other type gets the complete-info
			// icon.
			if (AccountInfo.getUserType(this) != 1) {
				btnGoAccount.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				btnGoAccount.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list request ends with the screen, so its answer never meets the nulled list.
		httpUtil.stopAllRequest();
		destoryData();
	}

	/****
	 * 清空数据
	 */
	private void destoryData() {
		// The counters are reset only when the list holds items; a null or empty list is left
		// alone.
		if (recAppList != null && recAppList.size() != 0) {
			orderIndex = 0;
			total = 0;
			recAppList.clear();
			recAppList = null;
		}
		if (recAppAdapter != null) {
			recAppAdapter = null;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是推送过来的且应用未在运行，则跳转到充值页面，否则直接退出
			if (isPush) {
				if (recvPushAppRunFlag) {
					finish();
				} else {// 跳转到充值模块
					finish();
					MainActivity.goToPhoneRecharge(AppRecommendActivity.this);
				}
			} else {
				finish();
			}
		} else {
			// Keys other than back keep the default handling; back always reports handled and
			// never reads the event, which lets MyClick pass null.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvTitle.setText("应用推荐");
		MyClick click = new MyClick();
		btnBack.setOnClickListener(click);
		btnGoAccount.setOnClickListener(click);

		// Stays open until the handler's state 0 message closes it, or until the user closes or
		// cancels it.
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(this);
		waitProDialog.show();
		waitProDialog.setCloseButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// httpUtil is replaced on every getAppList call, so this stops the util of the
				// latest request.
				httpUtil.stopAllRequest();
				waitProDialog.close();
				finish();
			}
		});
		waitProDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				waitProDialog.close();
				httpUtil.stopAllRequest();
				finish();
			}
		});
	}

	/********
	 * 初始化页面
	 */
	private void initPage() {

		// recAppList is created only when the first app is parsed, so null here means the first
		// load got no apps or failed; the empty-state layout then replaces the content with its
		// extra text and buttons hidden.
		if (recAppList == null) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.account_no_list, null);
			LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
			lineLayout.removeAllViews();
			lineLayout.addView(layout);
			TextView text_detail = (TextView) findViewById(R.id.text_detail);
			TextView text_other = (TextView) findViewById(R.id.text_other);
			Button left_button = (Button) findViewById(R.id.left_button);
			Button right_button = (Button) findViewById(R.id.right_button);
			text_detail.setText("很遗憾当前没有应用推荐！");
			text_other.setVisibility(View.INVISIBLE);
			left_button.setVisibility(View.INVISIBLE);
			right_button.setVisibility(View.INVISIBLE);
		} else {

			// The list layout is inflated only once; later calls find the adapter already set and
			// reuse mListView.
			if (recAppAdapter == null) {
				// 添加列表
				Log.e("appRec", "进入不空应用列表");
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_recommend_app,
						null);
				LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
				lineLayout.removeAllViews();
				lineLayout.addView(layout);
				mListView = (XListView) findViewById(R.id.ListView);
				// 设置点击事件和滑动监听事件
				mListView.setOnItemClickListener(this);
				mListView.setXListViewListener(this);
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 判断滚动到底部
							if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {

							}

							break;
						}
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
			}
			// 加载数据
			if (recAppList != null) {
				setDataAdapter();
			}
			mListView.setPullRefreshEnable(true);
			// Fewer than 10 items turns load more off; for example, a first page of 8 apps
			// disables it, and a page of 20 enables it.
			if (recAppList.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * Creates recAppList lazily, so the list exists only after at least one app has been parsed.
	 */
	private void setAppListData(int id, String appName, int downCount, String appUrl, int appSize, String appIconUrl) {
		if (recAppList == null) {
			recAppList = new ArrayList<RecommendAppData>();
		}
		RecommendAppData dataTemp = new RecommendAppData();
		dataTemp.setAppId(id);
		dataTemp.setAppName(appName);
		dataTemp.setDownCount(downCount);
		dataTemp.setAppUrl(appUrl);
		dataTemp.setAppSize(appSize);
		dataTemp.setAppIconUrl(appIconUrl);
		recAppList.add(dataTemp);
	}

	/*******
	 * 获取应用推荐列表数据
	 */
	public void getAppList(int index, final int state) {
		httpUtil = HttpFactory.newHttpUtilInstance();
		// Page size is 20. Callers pass 0 as the index for the first load and refresh, and the id
		// of the last loaded app for load more.
		String postData = GetAppList.getAppListJson(this, index, 20);
		// The reply is written to this file and read back from request.getFileSavePath() in the
		// callback.
		String filePath = FileCache.getTempFilesFolderPath() + "getAppList.json";
		HttpRequest request = new HttpRequest(this, Constant.getAppList(), filePath, HttpConst.HTTP_POST, postData);
		request.setCallback(new HttpFinishCallback() {
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:
					// Refresh clears the list and the counter only when the request succeeds, so a
					// failed request leaves the shown items in place.
					if (state == 1) {
						recAppList.clear();
						orderIndex = 0;
					}
					JSONObject jsonData = JsonUtil.getJsonFromFile(request.getFileSavePath());
					try {
						// A null or malformed reply throws here or inside the loop; apps parsed
						// before the error stay in the list.
						total = jsonData.getInt("s_total");
						JSONArray apps = jsonData.getJSONArray("apps");
						int i = 0;
						for (i = 0; i < apps.length(); i++) {
							JSONObject app = apps.getJSONObject(i);
							int id = app.getInt("app_id");
							String appName = app.getString("app_name");
							int downCount = app.getInt("download");
							// Both the app and icon paths in the reply are relative and get the
							// host URL prepended.
							String appUrl = Constant.getHostUrl() + app.getString("app_url");
							int appSize = app.getInt("app_size");
							String appIconUrl = Constant.getHostUrl() + app.getString("app_icon");
							setAppListData(id, appName, downCount, appUrl, appSize, appIconUrl);
						}
						// i ends equal to the number of apps in this reply, for example 20 after a
						// full page.
						orderIndex = orderIndex + i;
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("state", state);
						// Only load more can report dataState 2, and only when the list now
						// matches total, for example 40 of 40.
						if (state == 2) {// 上拉加载更多操作
							if (recAppList.size() != total) {
								b.putInt("dataState", 0);
							} else {
								b.putInt("dataState", 2);
							}
						} else {
							b.putInt("dataState", 0);
						}
						msg.setData(b);
						viewHandler.sendMessage(msg);
						// This break leaves the switch only after a full parse and message send.
						break;
					} catch (Exception e) {
						// A reply that cannot be read goes on to the failure message below.
						e.printStackTrace();
					}

				default:
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("state", state);
					// dataState 1 marks failure for every state; for state 0 the handler still
					// builds the page from whatever recAppList holds.
					b.putInt("dataState", 1);
					msg.setData(b);
					viewHandler.sendMessage(msg);
					break;
				}
			}
		});
		httpUtil.addHttpTask(request);
	}

	/****
	 * 设置适配器
	 */
	private void setDataAdapter() {
		// The first call wraps recAppList itself, so later notifyDataSetChanged calls reflect the
		// callback's clear and add calls.
		if (recAppAdapter == null) {
			recAppAdapter = new Rec_App_Adapater(this, recAppList);
			mListView.setAdapter(recAppAdapter);
		} else {
			recAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/*****
	 * 用于停止刷新
	 */
	private void onStopLoad(int code, String str) {
		// Ends the pull-down refresh; the handler passes code 1 with a success text or 0 with a
		// failure text.
		mListView.stopRefreshOther(code, str);
	}

	@Override
	public void onRefresh() {
		getAppList(0, 1);

	}

	@Override
	public void onLoadMore() {
		Log.e("appRec", "进入上拉加载更多");
		Log.e("appRec", "recAppList.size():" + recAppList.size() + ",total:" + total);
		// More pages remain while size differs from total. The app at orderIndex - 1 is the last
		// one loaded, and its id becomes the next request's index. When nothing remains, the "no
		// more" result is posted without a request.
		if (recAppList.size() != total) {
			getAppList(recAppList.get(orderIndex - 1).getAppId(), 2);
		} else {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("state", 2);
			b.putInt("dataState", 2);
			msg.setData(b);
			viewHandler.sendMessage(msg);
		}
	}

	/*******
	 * 下载文件
	 */
	private void downApk(String url) {
		// Opened with ACTION_VIEW, so the system picks whichever app handles this URL.
		Uri uri = Uri.parse(url);
		// 采用数据层次的结构，使用一个对象来描述目的地址，通过Uri来传递给了下载动作
		Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
		// 开启一个可以显示网页的Activity
		startActivity(downloadIntent);
	}

	public String get_file_name(String url) {
		if (url == null)
			return null;
		String[] fileName = url.split("/");
		return fileName[fileName.length - 1];
	}

	/****
	 * 下载图片函数
	 * 
	 * @param cn
	 * @param iconURL
	 * @param appid
	 *            应用id号
	 */
	private void downPic(Context context, String iconURL, final int appid) {
		final String image_name = get_file_name(iconURL);
		final String imgpath = FileCache.getImagesFolderPath() + image_name;
		HttpRequest picRequest = new HttpRequest(context, iconURL, imgpath, HttpConst.HTTP_GET);
		picRequest.setCallback(new HttpFinishCallback() {

			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:
					// 更新UI
					Log.e("appRec", "图片下载完成");
					for (int i = 0; i < recAppList.size(); i++) {
						if (appid == recAppList.get(i).getAppId()) {
							Bitmap b = BitmapFactory.decodeFile(imgpath);
							if (b != null) {
								BitmapDrawable drawable = new BitmapDrawable(b);
								recAppList.get(i).setAppIcon(drawable);
								recAppList.get(i).setappIconDefaultFlag(1);// 标识下载到APP图标图片
								if (recAppAdapter != null) {
									recAppAdapter.notifyDataSetChanged();
								}
							}
							break;
						}
					}
					break;

				default:
					break;
				}

			}
		});
		((HttpActivity) context).httputil.addHttpTask(picRequest);
	}

	/**
	 * Lays out two apps per row, so row n shows apps 2n and 2n + 1 of the list it was given.
	 */
	@SuppressLint("NewApi")
	public class Rec_App_Adapater extends BaseAdapter {
		public List<RecommendAppData> appList = null;
		private Context mContext;
		ImageManager fetcher; // 图片加载的管理器
		private ImageViewContainer mImageContainer;

		public Rec_App_Adapater(Context context, List<RecommendAppData> list) {
			mContext = context;
			appList = list;
			// Each adapter has its own image manager, which loads every row's icons by URL.
			fetcher = new ImageManager(context); // 得到图片加载管理器
			mImageContainer = new ImageViewContainer();
		}

		@Override
		public int getCount() {
			// Rows are the app count halved and rounded up; for example, 5 apps give 5/2 + 5%2 = 3
			// rows.
			return appList == null ? 0 : appList.size() / 2 + appList.size() % 2;
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RecommendAppData leftApp;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.app_recommend_list, null);
			}
			ImageView app_img1 = (ImageView) convertView.findViewById(R.id.apk_img1);
			TextView text_app_name1 = (TextView) convertView.findViewById(R.id.text_app_name);
			ImageView app_img2 = (ImageView) convertView.findViewById(R.id.apk_img2);
			TextView text_app_name2 = (TextView) convertView.findViewById(R.id.text_app_name2);
			TextView text_down_name2 = (TextView) convertView.findViewById(R.id.text_down_name2);
			RelativeLayout right_layout_bottom = (RelativeLayout) convertView.findViewById(R.id.rel_third);

			LinearLayout rel_img_one = (LinearLayout) convertView.findViewById(R.id.rel_img_one);
			LinearLayout rel_img_two = (LinearLayout) convertView.findViewById(R.id.rel_img_two);
			ImageView img_down_icon2 = (ImageView) convertView.findViewById(R.id.img_down_icon2);

			// 动态设置LinearLayout高度
			int scrWidth = SystemData.getScrWidth();
			int marginWidth = (int) mContext.getResources().getDimension(R.dimen.app_recommend_margin_total);
			// Each tile is half the width left after the margins, and its image block is 0.55 of
			// that; a 1080-pixel screen with 40 pixels of margin gives 520 and a height of 286.
			int imgWidth = (scrWidth - marginWidth) / 2;
			LinearLayout.LayoutParams laParamsOne = (LinearLayout.LayoutParams) rel_img_one.getLayoutParams();
			laParamsOne.height = (int) (imgWidth * 0.55);
			rel_img_one.setLayoutParams(laParamsOne);
			LinearLayout.LayoutParams laParamsTwo = (LinearLayout.LayoutParams) rel_img_two.getLayoutParams();
			laParamsTwo.height = (int) (imgWidth * 0.55);
			rel_img_two.setLayoutParams(laParamsTwo);

			// Because position is below getCount, 2 * position is always a valid index; with 5
			// apps, row 2 shows only app 4.
			leftApp = appList.get(position * 2);
			if (leftApp != null) {
				text_app_name1.setText(appList.get(position * 2).getAppName());
				fetcher.setImageSize(mContext.getResources(), R.dimen.apk_icon_w);
				fetcher.setLoadingImage(R.drawable.apk_default_icon);
				fetcher.loadImage(appList.get(position * 2).getAppIconUrl(), app_img1);
				mImageContainer.RegisterItem(app_img1);
				// The listener is set again on every bind, so a recycled row opens the app it now
				// shows.
				app_img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("appRec", "downApk的position:" + position);
						downApk(appList.get(position * 2).getAppUrl());
					}
				});
				// With an odd count the last row has no right item. Its fields and click listener
				// are cleared because convertView may be a recycled row that still shows an older
				// app, and a full row puts the right tile's icon and background back.
				if (position * 2 + 1 < appList.size()) {
					text_app_name2.setText(appList.get(position * 2 + 1).getAppName());
					img_down_icon2.setBackgroundResource(R.drawable.app_down_icon);
					right_layout_bottom.setBackgroundResource(R.color.lists_tile_bottom);
					fetcher.setImageSize(mContext.getResources(), R.dimen.apk_icon_w);
					fetcher.setLoadingImage(R.drawable.apk_default_icon);
					fetcher.loadImage(appList.get(position * 2 + 1).getAppIconUrl(), app_img2);
					mImageContainer.RegisterItem(app_img2);
					app_img2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("appRec", "downApk的position:" + position + "appList.size():" + appList.size());
							downApk(appList.get(position * 2 + 1).getAppUrl());
						}
					});
				} else {
					Log.e("appRec", "我进入了");
					text_app_name2.setText(null);
					img_down_icon2.setBackgroundDrawable(null);
					app_img2.setImageDrawable(null);
					text_down_name2.setText(null);
					app_img2.setOnClickListener(null);
					right_layout_bottom.setBackgroundDrawable(null);
				}
			}
			return convertView;
		}
	}

	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.BtnTitleBack:
				// The title back button reuses the back-key logic, including the push redirect.
				AppRecommendActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case R.id.BtnAccountMag:
				// Opens account management; onResume later refreshes this button's icon for the
				// user type.
				Intent intent = new Intent(AppRecommendActivity.this, AccountMgActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may change views.
	 */
	@SuppressLint("HandlerLeak")
	class InitViewHandler extends Handler {
		public InitViewHandler() {

		}

		@Override
		public void handleMessage(Message msg) {

			// 更新界面
			super.handleMessage(msg);

			Bundle b = msg.getData();
			int state = b.getInt("state");
			int dataState = b.getInt("dataState");
			// State 0 builds the page whatever dataState says, then closes the wait dialog that
			// initView showed.
			if (state == 0) {
				initPage();
				waitProDialog.close();
			} else if (state == 1) {
				Log.e("appRec", "handler收到:下拉刷新");
				// A refresh can shrink the list, so load more is switched again from the new size.
				if (recAppList.size() < 10) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
				if (dataState == 0) {
					onStopLoad(1, "加载应用成功");
				} else {
					onStopLoad(0, "糟糕,加载失败了....");
				}
				setDataAdapter();
			} else if (state == 2) {
				Log.e("appRec", "handler收到:上拉加载更多");
				// dataState 0 means more apps arrived, 2 means the list already equals total, and
				// anything else means the request failed.
				if (dataState == 0) {
					mListView.stopLoadMore(1, "加载应用成功");
				} else if (dataState == 2) {
					mListView.stopLoadMore(1, "已经是最后一条了");
				} else {
					mListView.stopLoadMore(0, "糟糕,加载失败了....");
				}
				// The adapter is notified after every load-more result, including the case where
				// no request was sent.
				setDataAdapter();
			}

		}
	}
}
