/*
 * Shows a paged list of notices that loads ten at a time and supports pull-to-refresh and
 * load-more. getNoticeList posts a page request at offset Index; its callback appends parsed rows
 * to list, moves Index forward and sends InitViewHandler a message. The message carries state (0
 * for the first load, 1 for refresh, 2 for load-more) and dataState (0 for success, 1 for failure,
 * 2 for everything loaded). The handler, created in onCreate on the UI thread, builds the page on
 * the first message, ends refresh or load-more on later ones and updates the adapter. XListView
 * drives onRefresh and onLoadMore, and tapping a row opens that notice's URL through
 * AdavatisementActivity.
 */
package com.alderel.recharegeable.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.bean.NoticeBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetNoticeList;
import com.alderel.recharegeable.market.json.JsonUtil;
import com.alderel.recharegeable.market.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class NoticeActivity extends HttpActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set up by initPage only when the first load returned notices; the handler's refresh and
	 * load-more branches use it afterwards.
	 */
	private XListView mListView;
	private NoticeAdapter noticeAdapter;
	protected TextView TextTitle;
	protected Button BtnBackSudoku, BtnTitleBack, BtnAccountMag;
	/**
	 * Carries each parsed result from the HTTP callback to the UI, where initPage and the list
	 * view calls run.
	 */
	private InitViewHandler viewHandler;

	/** 网络等待框 */
	private CircularProgressDialog waitProDialog;

	/**
	 * Stays null until setListData adds the first notice, and initPage takes null to mean there
	 * are no notices to show.
	 */
	private ArrayList<NoticeBean> list; // 数据集

	TextView tvTitle;

	/**
	 * Index counts the notices loaded so far and is sent as the offset of the next page; total is
	 * s_total from the latest successful response.
	 */
	private int Index = 0, total = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		viewHandler = new InitViewHandler();
		// The first page is requested with state 0; initTitle then shows waitProDialog, and the
		// handler's state 0 branch closes it.
		getNoticeList(Index, 0);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(BtnAccountMag != null){
			if (AccountInfo.getUserType(NoticeActivity.this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryData();
	}

	/**
	 * 销毁管理的数据
	 */
	private void destoryData() {
		// Counters and rows are reset only when the list holds items; an empty or null list is
		// left as it is.
		if (list != null && list.size() != 0) {
			Index = 0;
			total = 0;
			list.clear();
			list = null;
		}
		if (noticeAdapter != null) {
			noticeAdapter = null;
		}
	}

	private void getNoticeList(final int index, final int state) {
		// Asks for 10 notices starting at offset index; the response is saved to
		// getNoticeList.json in the temp folder and read back in the callback.
		String postData = GetNoticeList.getNoticeListJson(this, index, 10);
		String filePath = FileCache.getTempFilesFolderPath()
				+ "getNoticeList.json";
		HttpRequest request = new HttpRequest(this, Constant.getNoticeList(),
				filePath, HttpConst.HTTP_POST, postData);
		request.setCallback(new HttpFinishCallback() {
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:
					// On a refresh the old rows and the offset are cleared only after the request
					// succeeds, so a failed refresh keeps the current list on screen.
					if (state == 1) {
						list.clear();
						Index = 0;
					}
					JSONObject Jsondata = JsonUtil
							.getJsonFromFile(request.getFileSavePath());
					try {
						total = Jsondata.getInt("s_total");
						JSONArray tmpArray = Jsondata.getJSONArray("notices");
						int i = 0;
						for (; i < tmpArray.length(); i++) {
							JSONObject tmp = tmpArray.getJSONObject(i);
							int id = tmp.getInt("notice_id");
							String iconUrl = tmp.getString("notice_icon");
							String title = tmp.getString("title");
							String noticeUrl = tmp.getString("notice_url");
							setListData(id, iconUrl, title, noticeUrl);
						}
						// The offset grows by the number of rows parsed: from Index 10, a page of
						// 7 notices makes it 17.
						Index = Index + i;
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("state", state);
						// Only load-more can report that everything is loaded: with total 17 and
						// 17 rows held, dataState is 2; otherwise it is 0.
						if (state == 2) {
							if (list.size() != total) {
								b.putInt("dataState", 0);
							} else {
								b.putInt("dataState", 2);
							}
						} else {
							b.putInt("dataState", 0);
						}
						msg.setData(b);
						viewHandler.sendMessage(msg);
						// On success this break leaves the switch, so the failure message below is
						// not sent as well.
						break;
					} catch (Exception e) {
						// A parse failure goes on to the failure message below, so the
						// dialog and the list footer still end.
						e.printStackTrace();
					}

				default:
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("state", state);
					b.putInt("dataState", 1);
					msg.setData(b);
					viewHandler.sendMessage(msg);
					break;
				}
			}
		});
		httputil.addHttpTask(request);
	}

	/**
	 * 公告列表
	 */
	private void setListData(int id, String iconUrl, String title,
			String noticeUrl) {
		// The list is created lazily here, so a response with no notices leaves list null.
		if (list == null) {
			list = new ArrayList<NoticeBean>();
		}
		NoticeBean dataTemp = new NoticeBean();
		dataTemp.setId(id);
		dataTemp.setText(title);
		dataTemp.setIconUrl(iconUrl);
		dataTemp.setNoticeUrl(noticeUrl);
		list.add(dataTemp);
	}

	protected void initTitle() {

		TextTitle = (TextView) findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.more_notice);

		// Closing or cancelling this dialog stops all requests, closes it and finishes the whole
		// activity, not just the wait.
		waitProDialog = CircularProgressDialog
				.getCircularProgressDialog(NoticeActivity.this);
		waitProDialog.show();
		waitProDialog.setCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httputil.stopAllRequest();
				waitProDialog.close();
				finish();
			}
		});
		waitProDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				waitProDialog.close();
				httputil.stopAllRequest();
				finish();
			}
		});

		BtnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BtnAccountMag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeActivity.this,
						AccountMgActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化列表
	 */
	private void initPage() {

		// Reached when the first load brought no notices or failed; the main layout is replaced by
		// account_no_list with a fixed message, and its other text and both buttons are hidden.
		if (list == null) {

			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.account_no_list, null);
			LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
			lineLayout.removeAllViews();
			lineLayout.addView(layout);

			TextView text_detail = (TextView) findViewById(R.id.text_detail);
			TextView text_other = (TextView) findViewById(R.id.text_other);
			Button left_button = (Button) findViewById(R.id.left_button);
			Button right_button = (Button) findViewById(R.id.right_button);
			text_detail.setText("很遗憾当前没有公告！");
			text_other.setVisibility(View.INVISIBLE);
			left_button.setVisibility(View.INVISIBLE);
			right_button.setVisibility(View.INVISIBLE);
		} else {
			// The notice layout is inflated and the XListView wired only while no adapter exists,
			// so later calls just refresh the data.
			if (noticeAdapter == null) {
				Log.e("NoticeLog","进入不空订单");
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.notice, null);
				LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
				lineLayout.removeAllViews();
				lineLayout.addView(layout);

				mListView = (XListView) findViewById(R.id.xListView1);
				mListView.setOnItemClickListener(this);
				mListView.setXListViewListener(this);
				AbsListView.OnScrollListener l = new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case SCROLL_STATE_IDLE:
						case SCROLL_STATE_TOUCH_SCROLL:
						case SCROLL_STATE_FLING:
							if (mListView.getLastVisiblePosition() == mListView
									.getCount() - 1) {
							}
							// While the first row is visible, child 1's line_fist view is made
							// visible; the try catches the case where that child or view is not
							// there.
							if (mListView.getFirstVisiblePosition() == 0) {
								try {
									view.getChildAt(1)
											.findViewById(R.id.line_fist)
											.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}

					@Override
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				};
				mListView.setOnScrollListener(l);
			}
			if (list != null) {
				setDataAdapter();
			}
			mListView.setPullRefreshEnable(true);
			// Load-more is offered only when at least a full page of 10 rows is held; with 7 rows
			// it stays off.
			if (list.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * 加载数据到listview
	 */
	private void setDataAdapter() {
		// The first call wraps the shared list in a new adapter, and later calls only notify it,
		// because the adapter reads that same list.
		if (noticeAdapter == null) {
			noticeAdapter = new NoticeAdapter(this, list);
			mListView.setAdapter(noticeAdapter);
		} else {
			noticeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载完成
	 */
	private void onStopLoad(int code, String message) {
		// The handler passes 1 with a success message and 0 with a failure message.
		mListView.stopRefreshOther(code, message);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh asks for the first page again with state 1, and the callback then replaces the
		// rows.
		getNoticeList(0, 1);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		Log.e("NoticeLog","Index:"+Index+",id:"+list.get(Index-1).getId());
		// When every notice is already held, no request is sent; a state 2, dataState 2 message is
		// queued directly so the footer shows the last-item text.
		if (list.size() != total) {
			getNoticeList(Index, 2);
		} else {

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("state", 2);
			b.putInt("dataState", 2);
			msg.setData(b);
			viewHandler.sendMessage(msg);
			Log.e("NoticeLog","更新UI");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is shifted by one to index list, so position 1 maps to the first
		// notice; the stored notice_url is appended to the host URL.
		String url = Constant.getHostUrl()
				+ list.get(position - 1).getNoticeUrl();
		String title = "公告";
		AdavatisementActivity.startActivity(this, url, title);

	}

	/**
	 * noticeList holds the same list object as the activity, so notifyDataSetChanged picks up rows that
	 * were added to it or cleared from it.
	 */
	class NoticeAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		ArrayList<NoticeBean> noticeList;

		public NoticeAdapter(Context context, ArrayList<NoticeBean> list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			noticeList = list;
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but for a recycled view it is replaced by the
			// one stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notice_item, parent,
						false);
				holder.mtext = (TextView) convertView
						.findViewById(R.id.noticeselectcontent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			noticeList.get(position).getText();

			// Concatenating with "" turns a null text into the string "null" instead of throwing.
			holder.mtext.setText("" + noticeList.get(position).getText());
			return convertView;
		}

		class ViewHolder {
			TextView mtext;
		}
	}

	@SuppressLint("HandlerLeak")
	class InitViewHandler extends Handler {
		public InitViewHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int state = b.getInt("state");
			int dataState = b.getInt("dataState");
			if (state == 0) {
				initPage();
				waitProDialog.close();
			} else if (state == 1) {
				if (list.size() < 10) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				if (dataState == 0) {
					onStopLoad(1, "加载公告成功");
				} else {
					onStopLoad(0, "糟糕,加载失败了....");
				}
				setDataAdapter();
			} else if (state == 2) {
				if (dataState == 0) {
					mListView.stopLoadMore(1, "加载公告成功");
				} else if (dataState == 2) {
					mListView.stopLoadMore(1, "已经是最后一条了");

				} else {
					mListView.stopLoadMore(0, "糟糕,加载失败了....");

				}
				setDataAdapter();
			}
		}
	}
}
