/*
 * Shows orders fetched from the server as a paged, expandable list, and lets an unpaid order go on
 * to payment method selection. getOrderList fetches pages of 10 orders in one of three modes (0
 * first load, 1 pull refresh, 2 load more). Each HTTP callback parses the saved reply into
 * dealTypeList and posts a Message whose "state" and "dataState" values InitViewHandler turns into
 * page setup, list updates or end-of-load indicators. dealTypeList, orderIndex and total are
 * shared by the callbacks and the handler, and MyListAdapter reads the same list. Tapping the buy
 * button of an expanded unpaid row queries that order's state and, on success, stores the order in
 * preferences before opening SelectPayMethodActivity.
 */
package com.alderel.recharegeable.market.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.DealListData;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.bean.GetOrderStateSubmitBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetOrderList;
import com.alderel.recharegeable.market.json.JsonUtil;
import com.alderel.recharegeable.market.json.retrySumbitOrder;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XListViewActivity extends HttpActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	/**
	 * Scrolls the list to an expanded row; it is created in initPage together with the list view,
	 * so it is null until the first load shows a list.
	 */
	private MyScrollHandler scrollHandler;
	private MyListAdapter dealListAdapter = null;
	/**
	 * Orders shown, in the order received; null until the first order is parsed, cleared on
	 * refresh, and read by MyListAdapter as the same list object.
	 */
	private List<DealListData> dealTypeList = null;
	/**
	 * Adapter position of the one expanded row, or -1 when every row is collapsed; it is a single
	 * int, so expanding a row collapses the previous one.
	 */
	private int currentPosition = -1;
	private InitViewHandler viewHandler;
	/**
	 * Order count reported by the server in s_total; onLoadMore compares it with the list size to
	 * decide whether another page exists.
	 */
	private int total = 0;
	/**
	 * Offset sent with the next page request, equal to the number of orders received since the
	 * last refresh; with 10 orders held it is 10, so load more asks for orders from index 10.
	 */
	private int orderIndex = 0;
	/**
	 * Set when the screen was opened from a push; together with recvPushAppRunFlag it decides in
	 * onKeyDown whether leaving also calls MainActivity.goToSudoku.
	 */
	private Boolean isPush = false;
	private Boolean recvPushAppRunFlag = false;
	/**
	 * Progress dialog shared by the first load and the order-state query; each assignment replaces
	 * the previous one, and InitViewHandler closes whichever is current when a state 0 or 3
	 * message arrives.
	 */
	private CircularProgressDialog waitProDialog;
	
	Button btnBack;
	Button btnGoAccount;
	Button BtnBackSudoku;
	TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		viewHandler=new InitViewHandler();
		
		// The first page (index 0, mode 0) is queued before initView; viewHandler was created on
		// the main thread, so the reply is handled only after onCreate returns, and waitProDialog
		// already exists when the state 0 message closes it.
		getOrderList(orderIndex, 0);
		initView();
		
		// The push flags are copied into fields before PushData.iniPushData() runs, so later back
		// handling reads only this activity's copy.
		if(PushData.isFromPush)
		{
			isPush = true;
			recvPushAppRunFlag = PushData.recvPushAppRunFlag;
			PushData.iniPushData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryData();
	}
	
	/**
	 * Counters are reset only when the list holds orders; the adapter reference is dropped in
	 * either case.
	 */
	private void destoryData()
	{		
		if(dealTypeList != null && dealTypeList.size() !=0)
		{		
			orderIndex=0;
			total=0;
			dealTypeList.clear();
			dealTypeList=null;
		}
		if(dealListAdapter != null)
		{
			dealListAdapter = null;
		}
	}
	
	/**
	 * Preferences are written with a synchronous commit before the Intent is started, so the
	 * selected order's values are stored by the time SelectPayMethodActivity is launched.
	 */
	private void goToSelectPayMethod(int position,String payTypes)
	{
		saveOrderInfoToPrefFile(position,payTypes);
		Intent intent=new Intent(this,SelectPayMethodActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Requests 10 orders starting at index and reports through viewHandler. state selects the
	 * mode: 0 first load, 1 pull refresh (the list is replaced), or 2 load more (appends). The
	 * reply is saved to a temp file, which the callback reads back.
	 */
	private void getOrderList(int index,final int state)
	{
 		String postData = GetOrderList.getOrderListJson(XListViewActivity.this, index, 10);
		String getOrderListFilePath = FileCache.getTempFilesFolderPath() + "getOrderList.json";
		HttpRequest getOrderListRequest=new HttpRequest(XListViewActivity.this,Constant.getOrderList(),getOrderListFilePath,HttpConst.HTTP_POST,postData);
		getOrderListRequest.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				// On success the break inside the try leaves the switch; only an exception falls
				// through into default.
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:
					if(state!=0)
					{
						Log.e("hzm", "\u6e05\u7a7a\u524d\u94fe\u8868\u957f\u5ea6" + dealTypeList.size());
					}	
					
					// Refresh clears the list here, after a reply has arrived, so a failed refresh
					// leaves the old rows on screen.
					if(state==1)
					{
						dealTypeList.clear();
						orderIndex=0;
					}
					
					if(state!=0)
					{
						Log.e("hzm", "\u6e05\u7a7a\u540e\u94fe\u8868\u957f\u5ea6" + dealTypeList.size());
					}
					
					// getInt and getJSONArray throw on a missing key. The catch then goes on to the
					// failure message below, so the spinner or refresh indicator still ends.
					JSONObject Jsondata = JsonUtil.getJsonFromFile(request.getFileSavePath());	
					try {
						total = Jsondata.getInt("s_total");
						
						JSONArray tmpArray=Jsondata.getJSONArray("orderlists");
						int i=0;
						// Each entry becomes one DealListData appended through setOrderListData;
						// the int state declared inside the loop is the order's own state and
						// hides the mode only within the loop body.
						for (i = 0; i < tmpArray.length(); i++) {
							
							JSONObject tmp = tmpArray.getJSONObject(i);
							String id=tmp.getString("order_id");
							int state=tmp.getInt("state");
							String orderTime=tmp.getString("order_time");							
							int businessType=tmp.getInt("business_type");
							String businessName=tmp.getString("business_name");
							String paySum=tmp.getString("pay_sum");
							String payPhone=tmp.getString("pay_phone");
							String actualPaySum=tmp.getString("actual_pay_sum");
							String content=tmp.getString("content");
							
							setOrderListData(id,state,orderTime,businessType,businessName,paySum,payPhone,actualPaySum,content);
						}
						
						// i equals the number of entries in this reply, so orderIndex advances by
						// the count actually received; for example, 20 plus a short page of 5
						// gives 25.
						orderIndex=orderIndex+i;
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putInt("state", state);
						
						// Load more reports dataState 2 when the list now holds every order, as
						// with total 25 after pages of 10, 10 and 5, and 0 otherwise; the other
						// modes always report 0 on success.
						if(state==2)
						{
							if(dealTypeList.size()!=total)
							{
								Log.e("hzm","\u53d1hangder0 dealTypeList.size():"+dealTypeList.size()+"total:"+total);
								b.putInt("dataState", 0);
							}
							else 
							{
								Log.e("hzm","\u53d1hangder2 dealTypeList.size():"+dealTypeList.size()+"total:"+total);
								b.putInt("dataState", 2);								
							}
						}
						else
						{
							b.putInt("dataState", 0);
						}
						
						msg.setData(b);
						
						viewHandler.sendMessage(msg);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				// Any non-zero result, or a reply that cannot be read, is reported as failure
				// (dataState 1) for the same mode.
				default:
					Message msg=new Message();
					Bundle b=new Bundle();
					b.putInt("state", state);
					b.putInt("dataState", 1);
					msg.setData(b);
					
					viewHandler.sendMessage(msg);
					break;
				}
				
			}
		});
		
		httputil.addHttpTask(getOrderListRequest);
	}

	/**
	 * Asks the server for the current state of one order before payment. pos is the row position:
	 * on success it returns as the dataState of a state 3 message so the handler can store that
	 * row, and -1 marks failure. A progress dialog is shown while the request runs.
	 */
	private void getOrderState(final String orderId,final int pos)
	{
		GetOrderStateSubmitBean bean = new GetOrderStateSubmitBean();
		bean.channel_id = PhoneStateUtils.getChannel(this);
		bean.order_id =orderId;
		bean.user_id = AccountInfo.getUserId(this);
 		String postData = bean.toString();
		String getOrderStateFilePath = FileCache.getTempFilesFolderPath() + "sumbitGetOrderState.json";
		final HttpRequest getOrderStateRequest=new HttpRequest(XListViewActivity.this,Constant.getOrderStateUrl(),getOrderStateFilePath,HttpConst.HTTP_POST,postData);
		getOrderStateRequest.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:					
					JSONObject Jsondata = JsonUtil.getJsonFromFile(request.getFileSavePath());	
					try 
					{
						// Reading state and notice without using them makes a reply that lacks
						// either key throw and take the failure path.
						Jsondata.getInt("state");
						Jsondata.getString("notice");
						// The paytypes array is passed on as its JSON text and later stored in
						// preferences as that string.
						String payTypes = Jsondata.getJSONArray("paytypes").toString();
						
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putInt("state", 3);
						b.putInt("dataState", pos);
						b.putString("paytypes", payTypes);
						msg.setData(b);						
						viewHandler.sendMessage(msg);
						break;
					} catch (Exception e) {
						// A reply that cannot be read goes on to the failure message below.
						e.printStackTrace();
					}
				default:
					Message msg=new Message();
					Bundle b=new Bundle();
					b.putInt("state", 3);
					b.putInt("dataState", -1);
					msg.setData(b);
					
					viewHandler.sendMessage(msg);
					break;
				}
				
			}
		});
		httputil.addHttpTask(getOrderStateRequest);	
		
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(this);
		waitProDialog.show();
		// Closing or cancelling this dialog stops only this request, unlike the first-load dialog,
		// which stops all requests and finishes the screen.
		waitProDialog.setCloseButtonClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				httputil.stopOneRequest(getOrderStateRequest);	
				waitProDialog.close();
			}
			
		});
		
		waitProDialog.setOnCancleListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				waitProDialog.close();
				httputil.stopOneRequest(getOrderStateRequest);	
			}
			
		});
	}
	
	/**
	 * Posts a resubmit request for orderId with 5 built into the body; the callback ignores the
	 * result.
	 */
	private void getFastSumbitOrder(
			String orderId
			)
	{
 		String postData = retrySumbitOrder.retrySumbitOrderJson(
 				XListViewActivity.this,
 				orderId, 5
 				);
		String retrySumbitOrderFilePath = FileCache.getTempFilesFolderPath() + "retrySumbitOrderList.json";
		HttpRequest retrySumbitOrderRequest=new HttpRequest(XListViewActivity.this,Constant.getReSubmit(),retrySumbitOrderFilePath,HttpConst.HTTP_POST,postData);
		retrySumbitOrderRequest.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
			}
		});
		
		httputil.addHttpTask(retrySumbitOrderRequest);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true) on every path, and other keys go to the default
		// handling. MyClick calls this method with a null event, which the back path never reads.
		boolean back=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{			
			// Only a push opening with recvPushAppRunFlag false also calls MainActivity.goToSudoku
			// after finishing; every other case just finishes.
			if(isPush)
			{
				if(recvPushAppRunFlag)
				{
					finish();
				}
				else
				{
					finish();
					MainActivity.goToSudoku(XListViewActivity.this);
				}
			}
			else
			{
				finish();
			}
		}
		else
		{
			back=super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * Row taps are handled by listeners on each row's layout_item in MyListAdapter.getView, so
	 * this list-level callback does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
	}

	/**
	 * Set in initPage when the list layout is inflated; the refresh, load-more and scroll paths
	 * use it, and they can only start from that list.
	 */
	private XListView mListView;

	/**
	 * Sets up the title bar and shows the progress dialog for the first load; handleMessage closes
	 * it when the state 0 message arrives.
	 */
	private void initView() {
		// 设置标题栏
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		
		BtnBackSudoku.setVisibility(View.VISIBLE);
		btnGoAccount.setVisibility(View.GONE);
		
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvTitle.setText("\u6211\u7684\u8ba2\u5355");
		btnBack.setOnClickListener(new MyClick());
		BtnBackSudoku.setOnClickListener(new MyClick());

		// Closing or cancelling the first-load dialog stops every queued request and finishes the
		// activity, since no page has been built yet.
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(this);
		waitProDialog.show();
		waitProDialog.setCloseButtonClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				httputil.stopAllRequest();
				waitProDialog.close();
				finish();
			}
			
		});
		
		waitProDialog.setOnCancleListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				waitProDialog.close();
				httputil.stopAllRequest();
				finish();
			}
			
		});
	}

	/**
	 * Builds the page once the first load reports. dealTypeList is created only when an order is
	 * added, so it stays null both when the reply has no orders and when the request failed;
	 * either case shows the empty layout with its two buttons.
	 */
	private void initPage() {
		if (dealTypeList == null) {
			RelativeLayout layout = (RelativeLayout)LayoutInflater.from(XListViewActivity.this).inflate(R.layout.account_no_list, null);
				LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
				lineLayout.removeAllViews();
				lineLayout.addView(layout);
				
				TextView text_detail = (TextView)findViewById(R.id.text_detail);
				TextView text_other = (TextView)findViewById(R.id.text_other);
				
				Button left_button = (Button)findViewById(R.id.left_button);
				Button right_button = (Button)findViewById(R.id.right_button);
				left_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.goToPhoneRecharge(XListViewActivity.this);
						finish();
					}
					
				});
				
				right_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.goToSudoku(XListViewActivity.this);
						finish();
					}
					
				});
			} else {
				// The list layout is inflated and wired only once, while no adapter exists; later
				// calls reuse mListView.
				if (dealListAdapter == null) {
					Log.e("hzm", "\u8fdb\u5165\u4e0d\u7a7a\u8ba2\u5355");
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							XListViewActivity.this).inflate(
							R.layout.activity_order_list_mg, null);
					LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_main);
					lineLayout.removeAllViews();
					lineLayout.addView(layout);
					mListView = (XListView) findViewById(R.id.xListView);
					mListView.setOnItemClickListener(XListViewActivity.this);
					mListView.setXListViewListener(XListViewActivity.this);
					mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// FLING, IDLE and TOUCH_SCROLL are handled alike: whenever the top of
							// the list is shown, the line_fist view in child 1 is made visible.
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
								}
								if (mListView.getFirstVisiblePosition() == 0) {
									try {
										// Child 1 is read rather than child 0; if it is missing or
										// lacks line_fist, the exception is caught and logged.
										View firstLine = (View) view.getChildAt(1).findViewById(R.id.line_fist);
										firstLine.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;

							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}

					});
					
					scrollHandler = new MyScrollHandler();
				}
				if (dealTypeList != null) {
					setDataAdapter();
				}

				// Load more is offered only when the list holds at least one full page of 10, so
				// with 7 orders it is disabled.
				mListView.setPullRefreshEnable(true);
				if(dealTypeList.size()<10)
				{
					mListView.setPullLoadEnable(false);
				}
				else
				{
					mListView.setPullLoadEnable(true);
				}
			}
	}
	/**
	 * Creates dealTypeList on the first order, so a reply with no orders leaves it null; each call
	 * appends one row.
	 */
	private void setOrderListData(String id,int state,String orderTime,int businessType,String businessName,String paySum,String payPhone,String actualPaySum,String content)
	{

		// 将数据加入业务列表中
		if (dealTypeList == null) {
			dealTypeList = new ArrayList<DealListData>();
		}
		DealListData dataTemp = new DealListData();
		dataTemp.setDealNum(id);
		dataTemp.setState(state);
		dataTemp.setTime(orderTime);
		dataTemp.setBusinessType(businessType);
		dataTemp.setBusinessName(businessName);
		dataTemp.setMoney(paySum);
		dataTemp.setDetailPhoneNum(payPhone);
		dataTemp.setActualMoney(actualPaySum);
		dataTemp.setContent(content);


		dealTypeList.add(dataTemp);
	}
	
	/**
	 * The adapter keeps a reference to dealTypeList itself, so after the first call, rows added or
	 * cleared by getOrderList appear through notifyDataSetChanged.
	 */
	private void setDataAdapter() {
		if (dealListAdapter == null) {
			Log.e("hzm", "setAdapter\u94fe\u8868\u957f\u5ea6" + dealTypeList.size());
			dealListAdapter = new MyListAdapter(this, dealTypeList);
			mListView.setAdapter(dealListAdapter);
		} else {
			Log.e("hzm", "\u94fe\u8868\u957f\u5ea6" + dealTypeList.size());
			dealListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * code 1 is used for a successful refresh and 0 for a failed one; the message is handed to
	 * XListView with it.
	 */
	private void onStopLoad(int code, String message) {
		mListView.stopRefreshOther(code, message);
	}

	/**
	 * Pull refresh asks again from index 0 in mode 1.
	 */
	@Override
	public void onRefresh() {
		getOrderList(0,1);
	}

	/**
	 * When the list already holds total orders, no request is sent and a state 2, dataState 2
	 * message is posted directly so the footer still stops. With total 25 and 20 held, a request
	 * from orderIndex 20 is queued instead.
	 */
	@Override
	public void onLoadMore() {
		Log.e("hzm","orderIndex:"+orderIndex+"total:"+total);
		if(dealTypeList.size()!=total)
		{
			getOrderList(orderIndex,2);
			Log.e("hzm","\u8fdb\u5165");
		}
		else
		{
			Message msg=new Message();
			Bundle b=new Bundle();
			b.putInt("state", 2);
			b.putInt("dataState", 2);//返回一条消息
			msg.setData(b);
			
			viewHandler.sendMessage(msg);			
		}
	}

	/**
	 * Parses dateStr with the pattern, formats it back with the same pattern and prints the
	 * result; input that does not match throws ParseException to the caller.
	 */
	@SuppressLint("SimpleDateFormat")
	public String dateTo24(String dateStr) throws ParseException {
		final SimpleDateFormat sdformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = sdformat.parse(dateStr);
		String LgTime = sdformat.format(date);
		System.out.println(LgTime);
		return LgTime;
	}
	
	/**
	 * Stores the row at pos under fixed keys in the private orderinfo_prfs file; pos must be a
	 * valid index into dealTypeList.
	 */
	public void saveOrderInfoToPrefFile(int pos,String payTypes) {			
		SharedPreferences sp = getSharedPreferences("orderinfo_prfs", Context.MODE_PRIVATE);	
		
		if(sp != null)
		{
			SharedPreferences.Editor edt = sp.edit(); 
			
			edt.putString("phone_number", dealTypeList.get(pos).getDetailPhoneNum());
			edt.putString("pay_sum", dealTypeList.get(pos).getMoney());
			edt.putString("actual_pay_sum", dealTypeList.get(pos).getActualMoney());
			// belong_to and operators are always written as empty strings, replacing any earlier
			// values.
			edt.putString("belong_to","");
			edt.putString("operators","");
			edt.putString("order_id", dealTypeList.get(pos).getDealNum());
			edt.putString("paytypes", payTypes);

			edt.commit();			
		}		
	}

	/**
	 *获取iten距离手机顶部的高度
	 *
	 */
	public int getHeightFromTop(ListView listView,int currentItem) {
		// Estimates how far row currentItem lies from the top by summing the on-screen heights of
		// visible children from the first visible one through currentItem, then adding one divider
		// per gap. For example, first visible 3, currentItem 5, three fully shown rows of 100 and
		// dividers of 2 give 300 + 2×2 = 304. An empty or missing adapter gives 0.
		int totalHeight=0;        
		ListAdapter listAdapter = listView.getAdapter();       
		if (listAdapter == null || listAdapter.getCount() == 0) {           
			return 0;        
		}       
		else {            
			Rect r = new Rect();
			int firstVisablePose = listView.getFirstVisiblePosition();
			for(int i=0; i<=currentItem-firstVisablePose; i++){           
				Boolean flag = listView.getChildAt(i).getGlobalVisibleRect(r);
				if(flag){
					totalHeight += r.height();
				}
			}
			totalHeight += listView.getDividerHeight()*(currentItem-firstVisablePose);                                 
		}           
		// When no positive height was found, the first two children are used instead: each adds
		// its visible height minus its full height (zero or negative), and the dividers are
		// subtracted.
		if(totalHeight<=0){
			int firstVisablePose = listView.getFirstVisiblePosition();
			Rect r= new Rect();
			for(int i=0; i<=1; i++){           
				Boolean flag = listView.getChildAt(i).getGlobalVisibleRect(r);
				if(flag){
					totalHeight += r.height() - listView.getChildAt(i).getHeight();
				}
			}
			totalHeight -= listView.getDividerHeight()*(currentItem-firstVisablePose);
		}
		return totalHeight; 
	} 
	
	/**
	 * Selects the list position one past the adapter position, so expanded item 4 gives
	 * setSelection(5).
	 */
	private void scroll(ListView listView,int currentItem){
		listView.setSelection(currentItem+1);
	}

	/**
	 * Created in initPage on the main thread; each message carries the expanded row in "item" and
	 * scrolls mListView there, so the scroll runs in a later message rather than inside the click.
	 */
	@SuppressLint("HandlerLeak")
	class MyScrollHandler extends Handler {
		public MyScrollHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int item = msg.getData().getInt("item");
				XListViewActivity.this.scroll(XListViewActivity.this.mListView, item);
		}

	}

	/**
	 * Binds dealTypeList rows to item_comm_note views. A row is expanded when its position equals
	 * currentPosition; clicks change that field and refresh the whole list, so only one row is
	 * expanded at a time.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context context;
		private List<DealListData> TypeList;
		private LayoutInflater inflater;

		public MyListAdapter(Activity activity, List<DealListData> dealTypeList) {
			this.context = activity;
			this.TypeList = dealTypeList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return TypeList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return TypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// New row views get a ViewHolder stored as the tag and recycled views reuse it, so
			// text, colours, visibility and listeners are set again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comm_note, parent,
						false);
				holder = new ViewHolder();
				holder.layout_item = (LinearLayout) convertView
						.findViewById(R.id.layout_item);
				 holder.text_cat = (TextView) convertView
						.findViewById(R.id.text_cat);
				 holder.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				holder.text_detail = (TextView) convertView
						.findViewById(R.id.text_detail);
				holder.layout_other = (LinearLayout) convertView
						.findViewById(R.id.layout_other);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				holder.img_money = (TextView) convertView.findViewById(R.id.mon_bg);
				holder.text_way = (TextView)convertView.findViewById(R.id.text_way);
				holder.text_mon = (TextView)convertView.findViewById(R.id.text_mon);
				holder.text_num = (TextView)convertView.findViewById(R.id.text_num);
				holder.button_buy_now = (Button)convertView.findViewById(R.id.button_buy_now);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DealListData deal = TypeList.get(position);

			// Only business type 1 shows a per-state label, and 0 to 5 are mapped; any other state
			// shows none. Other types always show the same label and show content instead of the
			// phone number.
			if(deal.getBusinessType() == 1)
			{
				switch (deal.getState()) {
				case 0:
					holder.text_cat.setText("\u5f85\u4ed8\u6b3e");
					holder.text_cat.setTextColor(Color.parseColor("#EA6616"));
					break;
				case 1:
					holder.text_cat.setText("\u4ed8\u6b3e\u4e2d");
					holder.text_cat.setTextColor(Color.parseColor("#888888"));
					break;
				case 2:
					holder.text_cat.setText("\u5df2\u4ed8\u6b3e\uff0c\u5145\u503c\u4e2d");
					holder.text_cat.setTextColor(Color.parseColor("#888888"));
					break;
				case 3:
					holder.text_cat.setText("\u4ea4\u6613\u6210\u529f");
					holder.text_cat.setTextColor(Color.parseColor("#888888"));
					break;
				case 4:
					holder.text_cat.setText("\u9000\u6b3e\u4e2d");
					holder.text_cat.setTextColor(Color.parseColor("#888888"));
					break;
				case 5:
					holder.text_cat.setText("\u4ea4\u6613\u5173\u95ed");
					holder.text_cat.setTextColor(Color.parseColor("#888888"));
					break;
				default:
					holder.text_cat.setText("");
					break;
				}
			}
			else
			{	
				holder.text_cat.setText("\u4ea4\u6613\u6210\u529f");
				holder.text_cat.setTextColor(Color.parseColor("#888888"));
			}				

			holder.text_date.setText(deal.getTime());

			if(deal.getBusinessType() == 1)
			{	
				holder.text_detail.setText(deal.getDetailPhoneNum());	
			}
			else
			{
			    holder.text_detail.setText(deal.getContent());
			}			

			// An expanded row shows the order number, the paid amount, a highlighted background
			// and the down arrow; tapping it again collapses it by resetting currentPosition to
			// -1.
			if (position == currentPosition) {
				holder.text_num.setText("\u8ba2\u5355\u7f16\u53f7:"+deal.getDealNum());
				holder.text_mon.setText("\u652f\u4ed8\u91d1\u989d:"+deal.getActualMoney()+"\u5143");
				holder.img_money.setText("\uffe5"+deal.getMoney());
				holder.layout_item.setBackgroundColor(Color.parseColor("#EAEAEA"));
				holder.arrow.setBackgroundResource(R.drawable.am_arrow_down);
				holder.layout_other.setVisibility(View.VISIBLE);
				holder.layout_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPosition = -1;
						MyListAdapter.this.notifyDataSetChanged();
					}
					
				});

				// 判断是否显示购买按钮
				if(deal.getState() == 0 && deal.getBusinessType() == 1)
				{
					// Buy now starts payment through getOrderState and passes position, so the
					// reply picks the same row from dealTypeList.
					holder.button_buy_now.setVisibility(View.VISIBLE);
					holder.button_buy_now.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							getOrderState(TypeList.get(position).getDealNum(),position);
	
						}
	
					});
				}
				else
				{
	
					holder.button_buy_now.setVisibility(View.GONE);
				}
	
			} else {
				holder.layout_item.setBackgroundColor(Color.parseColor("#FAFAFA"));
				holder.layout_other.setVisibility(View.GONE);
				holder.img_money.setText("\uffe5"+deal.getMoney());
				holder.arrow.setBackgroundResource(R.drawable.am_arrow_up);
				// Tapping a collapsed row expands it, refreshes the list and posts the position to
				// scrollHandler so the expanded row is brought into view.
				holder.layout_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPosition = position;
						MyListAdapter.this.notifyDataSetChanged();
						
						
						Message message = new Message();  
						Bundle b = new Bundle();
						b.putInt("item", currentPosition);
						message.setData(b); 
						scrollHandler.sendMessage(message);                        
					}
				});
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a view is first inflated.
		 */
		class ViewHolder {
			public LinearLayout layout_item;
			public TextView text_cat;
			public TextView text_date;
			public TextView text_detail;
			public LinearLayout layout_other;
			public ImageView arrow;
			public TextView img_money;
			public TextView text_way;
			public TextView text_mon;
			public TextView text_num;
			public Button button_buy_now;
		}
	}

	/**
	 * For title-bar clicks, back goes through onKeyDown so the push rules apply; the other button
	 * calls MainActivity.goToSudoku and finishes.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.BtnTitleBack:
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case R.id.BtnBackSudoku:
				MainActivity.goToSudoku(XListViewActivity.this);
				XListViewActivity.this.finish();
				break;
			}
		}
	}
	
	/**
	 * Runs on the main thread for every result message. "state" is the mode (0 first load, 1
	 * refresh, 2 load more, 3 order state). "dataState" is 0 for success, 1 for failure and 2 for
	 * all loaded, except in mode 3, where it is the row position or -1.
	 */
	@SuppressLint("HandlerLeak")
	class InitViewHandler extends Handler {
		public InitViewHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int state = b.getInt("state");
			int dataState=b.getInt("dataState");
			// The first load builds the page whatever dataState says; a failure shows the empty
			// layout because no list was created.
			if (state == 0) {
				// initpage
				initPage();
				waitProDialog.close();
			} else if (state == 1) {
				// 下拉
				if(dealTypeList.size()<10)
				{
					// After a refresh, load more is enabled only if the new first page is full, so
					// 10 orders enable it but 9 do not.
					mListView.setPullLoadEnable(false);
				}
				else
				{
					mListView.setPullLoadEnable(true);
				}
				if(dataState==0)
				{
					onStopLoad(1, "\u8ba2\u5355\u52a0\u8f7d\u6210\u529f");
				}
				else
				{
					onStopLoad(0, "\u7cdf\u7cd5,\u52a0\u8f7d\u5931\u8d25\u4e86....");
				}				
				setDataAdapter();
			} else if (state == 2) {
				// 加载更多
				if(dataState==0)//加载成功
				{
					// Code 1 is used with different messages for a new page and for the end of the
					// list, and code 0 for failure; setDataAdapter runs in all three cases.
					mListView.stopLoadMore(1, "\u8ba2\u5355\u52a0\u8f7d\u6210\u529f");
				}
				else if(dataState==2)
				{
					mListView.stopLoadMore(1, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u6761\u4e86");
				}
				else
				{
					mListView.stopLoadMore(0, "\u7cdf\u7cd5,\u52a0\u8f7d\u5931\u8d25\u4e86....");
				}				
				setDataAdapter();
			} 
			else if (state == 3) {
				// 订单状态返回，进入支付方式选择
				waitProDialog.close();
				// The dialog is closed on both outcomes; a failure only shows a toast, and the
				// list stays as it is.
				if(dataState != -1)
				{
					String payTypes = b.getString("paytypes");

					goToSelectPayMethod(dataState,payTypes);
				}
				else
				{
					Toast.makeText(
							getApplicationContext(),
							"\u7f51\u7edc\u9519\u8bef",
							Toast.LENGTH_SHORT).show();
				}
			} 
		}

	}
}
