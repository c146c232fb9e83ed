/*
 * Lets the user buy a Q-coin top-up. The available amounts come from a cached qsum.json, or from a
 * POST given that same path when the file is absent, and are shown in a ListDialog backed by
 * SumListAdapter. Picking an entry stores its index in moneyselect and writes the amounts onto
 * BtnSelAmount. BtnNext then posts an order whose response path is qorder.json.
 * QOrderFinishCallback copies yinlian_serialno from that response into selTn, and startUppay
 * launches the payment plugin. The plugin's result arrives in onActivityResult and is forwarded to
 * RechargeResultActivity as a numeric code.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.bean.QOrderSubmitBean;
import com.alderel.recharegeable.market.bean.QamountParseBean;
import com.alderel.recharegeable.market.bean.QorCardOrderParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetQorCardData;
import com.alderel.recharegeable.market.json.QorCardOrder;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.UPPayAssistExTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QRechargeActivity extends HttpActivity {
	
	private static final String TAG = "QRechargeActivity";
	
	//标题栏控件
	protected Button BtnBackSudoku;
	protected Button BtnTitleBack;
	protected Button BtnAccountMag;
	protected TextView TextTitle;

	private Button BtnSelAmount;//选择Q币充值金额的按钮
	private Button BtnNext;//下一步按钮
	
	public PromtDialog promtDialog;
    private ListDialog listdialog;
	private CircularProgressDialog progDialog;// 等待请求对话框
	
	private String qSumFilePath;
	private HttpRequest qSumRequest;
	private String qOrderFilePath;
	private HttpRequest qOrderRequest;
	private List<QamountParseBean> pricelist;
	/**
	 * Index into pricelist of the chosen amount. It stays 0 until a list item is clicked.
	 */
	private int moneyselect = 0;
	
	private UPPayAssistExTool uppayTool = null;
	/**
	 * Transaction number handed to the payment plugin. It is set from each order response before
	 * startUppay runs.
	 */
	private String selTn = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_recharge);
        initTitle();	
        // Both cache paths are fixed names in the temp folder. A later launch therefore reuses any
        // qsum.json already on disk instead of requesting it again.
        qSumFilePath = FileCache.getTempFilesFolderPath() + "qsum.json";
        qOrderFilePath = FileCache.getTempFilesFolderPath() + "qorder.json";
        progDialog = CircularProgressDialog.getCircularProgressDialog(this);
        promtDialog = PromtDialog.getPromtDialog(this);
        listdialog = ListDialog.getListDialog(this);
        // When the cache file exists, no request is made and the progress dialog is not shown; the
        // list is parsed straight from disk.
        File file = new File(qSumFilePath);
        if(!file.exists())
        {
        	String json = GetQorCardData.getQorCardData(this);
            qSumRequest = new HttpRequest(this,Constant.getQcoinsdataUrl(),qSumFilePath,HttpConst.HTTP_POST,json);
            qSumRequest.setCallback(new QSumFinishCallback());
            httputil.addHttpTask(qSumRequest);
            if(progDialog != null)
            {
            	progDialog.show();
            }
        }else{
        	initPriceList();
        }
        BtnSelAmount = (Button)findViewById(R.id.BtnSelAmount);
        BtnNext = (Button)findViewById(R.id.BtnNext);
        BtnSelAmount.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// pricelist stays null until initPriceList runs. Taps made before the price
				// request finishes, or after it fails, therefore fall through to the out-of-stock
				// toast.
				if(pricelist != null && pricelist.size()>0)
		    	{    
		    		listdialog.show();
		    	}
		    	else
		    	{
		    		Toast.makeText(QRechargeActivity.this, "很抱歉，没有库存了", Toast.LENGTH_SHORT).show();
		    	}
			}
		});
        BtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button label doubles as the selection flag. ListviewItemClickListener writes
				// the chosen amounts into it and sets moneyselect to that entry.
				if(!BtnSelAmount.getText().toString().equals(""))
	    		{
	    			QOrderSubmitBean orderBean = new QOrderSubmitBean();
	    			// Example: after the second row is tapped, moneyselect is 1, so the order
	    			// carries q_actual_sum, q_sum and stock_id from pricelist.get(1).
	    			orderBean.actual_pay_sum = pricelist.get(moneyselect).q_actual_sum;
	    			orderBean.pay_sum = pricelist.get(moneyselect).q_sum;
	    			orderBean.stock_id = pricelist.get(moneyselect).stock_id;
	    			orderBean.mobile_type = PhoneStateUtils.getPhoneModel();
	    			String json = QorCardOrder.getQorderSubmitJson(QRechargeActivity.this, orderBean);
	    			// This is a local variable, so the qOrderRequest field is not assigned here.
	    			// The response path is qOrderFilePath, which QOrderFinishCallback reads back
	    			// on success.
	    			HttpRequest qOrderRequest = new HttpRequest(QRechargeActivity.this,Constant.getBuyQcoinOrderUrl(),qOrderFilePath,HttpConst.HTTP_POST,json);
	    			qOrderRequest.setCallback(new QOrderFinishCallback());
	    			httputil.addHttpTask(qOrderRequest);
	    			if(progDialog != null)
	    			{
	    				progDialog.show();
	    			}    		
	    		}
			}
		});
	}	
	@Override  
    protected void onResume() {  
        super.onResume();
		//账户管理按钮图标替换为红点： 账户信息完整度未达标（未填写昵称或未绑定手机）
		if (BtnAccountMag != null) {
			// getUserType value 1 selects the regular account icon; any other value selects the
			// completeinfo drawable.
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
    }  
	   
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// uppayTool exists only after startUppay has run, so the install receiver is unregistered
		// only in that case.
		if (uppayTool != null) {
			uppayTool.unregisterInstallReceiver();
		}
	}
    
	protected void initTitle()
	{
		TextTitle = (TextView)findViewById(R.id.TextTitle);
    	BtnBackSudoku = (Button)findViewById(R.id.BtnBackSudoku);
    	BtnTitleBack = (Button)findViewById(R.id.BtnTitleBack);
    	BtnAccountMag = (Button)findViewById(R.id.BtnAccountMag);
    	TextTitle.setText(R.string.qrecharge);
		BtnTitleBack.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		BtnAccountMag.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	public void initPriceList()
	{
		// Parses whatever was written to qSumFilePath and builds a new adapter on every call. The
		// adapter therefore always wraps the current pricelist, and row positions match pricelist
		// indexes.
		JSONObject json = JsonUtils.getJsonFromFile(qSumFilePath);
		pricelist = GetQorCardData.getQPriceList(this, json);
		listdialog.setDialogTitle("选择充值金额");
		listdialog.initListView(new SumListAdapter(QRechargeActivity.this, pricelist),
				new ListviewItemClickListener());
	}
	
	public void initTestPriceList()
	{
		pricelist = new ArrayList<QamountParseBean>();
		QamountParseBean testBean = new QamountParseBean();
    	testBean.q_sum = "30元";
    	testBean.q_actual_sum = "29.9元";
    	testBean.stock_id = "1";
    	testBean.type_id = "0";
			    	
    	pricelist.add(testBean);
	}
	
	public class SumListAdapter extends BaseAdapter {
		private Context context;
		private List<QamountParseBean> list;

		public SumListAdapter(Context context, List<QamountParseBean> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * When the list recycles a row, this reuses convertView and the ViewHolder stored in its
		 * tag. It inflates listitem_sum only for new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				 holder = new ViewHolder();
		
				 LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 convertView = inflater.inflate(R.layout.listitem_sum, null);
				 holder.TextRechargeSum = (TextView) convertView.findViewById(R.id.TextFixedRechargeSum);
				 holder.TextTrueSum = (TextView) convertView.findViewById(R.id.TextFixedTrueSum);
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because recycled rows keep whatever background they had before.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			// Example: q_sum "30" and q_actual_sum "29.9" display as "30元" and "29.9元".
			holder.TextRechargeSum.setText(list.get(position).q_sum + "元" );
			holder.TextTrueSum.setText(list.get(position).q_actual_sum + "元");
			return convertView;
		}

		class ViewHolder {
			TextView TextRechargeSum;
			TextView TextTrueSum;
		}

	}
	
	public class ListviewItemClickListener implements AdapterView.OnItemClickListener {
		//点击list上的金额事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {	
			// position indexes pricelist directly, which works because the adapter was built over
			// the same list. Example: a row with q_sum "30" and q_actual_sum "29.9" labels the
			// button "30--29.9".
			BtnSelAmount.setText(pricelist.get(position).q_sum + "--" + pricelist.get(position).q_actual_sum);
			moneyselect = position;
			listdialog.dismiss();
		}
	}
	
	
	/**
	 * 启动银联支付控件
	 */
	public void startUppay(){
		// The tool is created once and reused; later orders only replace its transaction number
		// through setTN.
		if (uppayTool == null) {
			uppayTool = new UPPayAssistExTool(this, selTn);
		} else {
			uppayTool.setTN(selTn);
		}
		//当前Activiy启动银联控件
		uppayTool.startUPPayPlugin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any exception raised while handling the result is caught and ignored, leaving this
		// screen open with no result page.
		try {
			// Only results with RESULT_OK and request code 10 are handled; anything else leaves
			// this screen unchanged.
			if (resultCode == RESULT_OK && requestCode == 10) {
				if (intent != null && intent.getExtras() != null) {
					int rechargeResult = 0;
					String pay_result = "";

					// 获取交易状态码
					pay_result = intent.getExtras().getString("pay_result");
					// A missing pay_result counts as "fail", so the null check below always
					// passes. Values other than success, fail and cancel leave the code 0.
					if (pay_result == null) {
						pay_result = "fail";
						rechargeResult = 2;
					}

					// The matching ignores case, so "SUCCESS" or "Cancel" also match. Codes 1, 2
					// and 3 are the values RechargeResultActivity reads as success, fail and
					// cancel.
					if (pay_result.equalsIgnoreCase("success")) {
						rechargeResult = 1;
					} else if (pay_result.equalsIgnoreCase("fail")) {
						rechargeResult = 2;
					} else if (pay_result.equalsIgnoreCase("cancel")) {
						rechargeResult = 3;
					}
					
					// pay_result can no longer be null here. Every handled result therefore opens
					// RechargeResultActivity with the Q-recharge title and the code, then closes
					// this screen.
					if (pay_result !=null ) {
						Intent resultIntent = new Intent();
						resultIntent.setClass(QRechargeActivity.this, RechargeResultActivity.class);
						Bundle data = new Bundle();
						// RechargeResultActivity compares this title against string resources to
						// decide where its retry button leads.
						data.putString("title", getResources().getString(R.string.qrecharge));//来自哪个页面
						data.putInt("result", rechargeResult);//充值结果
						resultIntent.putExtras(data);
						startActivity(resultIntent);
						finish();
						// Called after finish to replace the default transition with a slide.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public class QSumFinishCallback implements HttpFinishCallback
	{
    	@Override
		public void finishCallback(HttpRequest request, int resultMsg)
		{
    		// Closed before the switch, so the progress dialog disappears on both success and
    		// failure.
    		progDialog.close();
        	switch(resultMsg)
        	{
        	    // On success, initPriceList reads the response back from qSumFilePath. Any other
        	    // code shows a network-error toast and leaves pricelist unchanged.
        	    case HttpConst.HTTP_REQUEST_SUCCESS:
        	    	//得到有效信息
        	    	initPriceList();
        	    	break;
        	    default:
        	    	//IO错误等
        	    	Toast.makeText(QRechargeActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
        	    	break;
        	}
		}
	}
	
    public class QOrderFinishCallback implements HttpFinishCallback
	{
    	@Override
		public void finishCallback(HttpRequest request, int resultMsg)
		{
    		if(progDialog != null)
    		{
    			progDialog.close();
    		}
        	switch(resultMsg)
        	{
        	    case HttpConst.HTTP_REQUEST_SUCCESS:
        	    	//得到有效信息
        	    	JSONObject json = JsonUtils.getJsonFromFile(qOrderFilePath);
        	    	// If the response file cannot be parsed, nothing more happens: the dialog is
        	    	// already closed and no toast is shown.
        	    	if(json != null)
        	    	{
        	    		QorCardOrderParseBean qorEntity = QorCardOrder.getQorCardParseData(QRechargeActivity.this, json);
        	    		// selTn must be set before startUppay, which hands it to the payment tool.
        	    		selTn = qorEntity.yinlian_serialno;
        	    		startUppay();     	    		
        	    	}
        	    	break;
        	    default:
        	    	//IO错误等
        	    	Toast.makeText(QRechargeActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
        	    	break;
        	}
		}
	}
}
