/*
 * Lets the user pick a province, operator and brand, then posts those choices as JSON to a balance
 * endpoint. Picks are made through Commondialog list pop-ups, which write the chosen text into the
 * matching TextView and keep index_province, index_oprator, index_brand and curProvinceId in step.
 * onBtnSure checks that all three fields are filled, maps the operator label and brand index to
 * server codes, and queues an HttpRequest with a progress dialog showing. On a good reply,
 * queryBalanceCallBack stores the reply and the choices under the SIM_SAVEDATA group, then
 * MyHandler opens BalanceShakeActivity and closes this screen.
 */
package com.alderel.recharegeable.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.adapter.OneTextListAdapter;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.bean.ParseBalanceBean;
import com.alderel.recharegeable.market.bean.QueryBalanceBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.utils.InputErrorUtil;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UISetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceCardInfoActivity extends HttpActivity implements View.OnClickListener{
	public static final String TAG = "BalanceCardInfoActivity";
	
	private TextView tvTitle;
	private TextView tvProvince;
	private TextView tvOperator;
	private TextView tvBrand;	
	
	private TextView tvPrmt_Province;
	private TextView tvPrmt_Operator;
	private TextView tvPrmt_Brand;
	
	private Button btnBack;
	private Button btnGoAccount;
	private Button btnSure;
	/**
	 * The brand arrays are ordered to match getBrandId: position 0..2 of mobile, 0..1 of unicom
	 * and 0 of telecom are the only indices that give a brand id other than -1.
	 */
	private static final String[] oper={"中国移动","中国联通","中国电信"};
	private static final String[] mobile={"神州行","动感地带","全球通"};
	private static final String[] unicom={"联通3G","联通2G"};
	private static final String[] telecom={"中国电信"};
	/**
	 * Holds the most recently opened picker; each tap on a field builds a new one.
	 */
	private Commondialog dialog;
	private Context context;
	private String[] province_names;
	private String[] province_id;
	/**
	 * Only assigned when a province is picked from the dialog, so it stays null until then.
	 */
	private String curProvinceId;
	/**
	 * The selected positions in the current picker lists; index_brand is reset to 0 whenever the
	 * operator changes.
	 */
	private int index_province = 0;
	private int index_oprator = 0;
	private int index_brand = 0;
	private final int MSG_START_NEXTPAGE = 101;
	private MyHandler handler = new MyHandler();
	private final String URL_BALANCE = "http://erapi.example:8088/protocol/v4_0/balance";
	private CircularProgressDialog progressDialog;
	/**
	 * Set from PushData in onCreate and read only by onKeyDown to decide where back leads.
	 */
	private Boolean isPush = false;
	private Boolean recvPushAppRunFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		this.setContentView(R.layout.activity_balance_cardinfo);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvProvince=(TextView) findViewById(R.id.tv_province);
		tvOperator=(TextView) findViewById(R.id.tv_operator);
		tvBrand=(TextView) findViewById(R.id.tv_brand);		
		
		tvPrmt_Province=(TextView) findViewById(R.id.prmt_province);
		tvPrmt_Operator=(TextView) findViewById(R.id.prmt_operator);
		tvPrmt_Brand=(TextView) findViewById(R.id.prmt_brand);
		
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button)findViewById(R.id.BtnAccountMag);
		UISetHelper.showBtnAccountMg(btnGoAccount);
		btnSure=(Button) findViewById(R.id.btnSure);		
		initData();
		// The flags are copied before PushData.iniPushData() is called, so this activity keeps
		// them whatever that call changes.
		if (PushData.isFromPush) {
			isPush = true;
			recvPushAppRunFlag = PushData.recvPushAppRunFlag;
			PushData.iniPushData();
		}
	}
	
	private void initData(){
		progressDialog = CircularProgressDialog.getCircularProgressDialog(this);
		// Both the close button and a cancel stop every queued request through httputil, so
		// queryBalanceCallBack is not expected to arrive after the user dismisses the dialog.
		progressDialog.setCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httputil.stopAllRequest();
				progressDialog.close();
			}
        });
		
		progressDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				httputil.stopAllRequest();
				progressDialog.close();
			}
        });
		// The two arrays are read as parallel lists: the position picked in province_names is used
		// directly as an index into province_id.
		province_names = getResources().getStringArray(R.array.province);
		province_id = getResources().getStringArray(R.array.province_id);
		tvTitle.setText(R.string.balance_title);		
		
		btnBack.setOnClickListener(this);
		btnGoAccount.setOnClickListener(this);
		tvProvince.setOnClickListener(this);
		tvOperator.setOnClickListener(this);
		tvBrand.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_province:
			onBtnProvince();
			break;
		case R.id.tv_operator:
			onBtnOperator();
			break;
		case R.id.tv_brand:
			onBtnBrand();
			break;
		case R.id.btnSure:
			onBtnSure();
			break;
		case R.id.BtnTitleBack:
			// Routes the title back button through the same path as the hardware back key; the
			// null event is safe here because the back branch never reads it.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.BtnAccountMag:
			onBtnAccountMag();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From a push, when recvPushAppRunFlag is false, MainActivity.goToSudoku is also
			// called after finishing; in every other back case the activity just finishes.
			if (isPush) {
				if (recvPushAppRunFlag) {
					this.finish();
				} else {
					finish();
					MainActivity.goToSudoku(this);
				}
			} else {
				finish();
			}

		} else {
			// Any key other than back is left to the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void onBtnBack(){
		MainActivity.goToSudoku(this);
	}
	
	private void onBtnAccountMag(){
		Intent intent = new Intent(this, AccountMgActivity.class);
		startActivity(intent);
	}
	
	private void onBtnSure() {
		// Each empty field stops the submit and is marked with an error background and a prompt,
		// checked in the order province, operator, brand.
		if(StringUtils.isEmpty(tvProvince.getText().toString())){
			InputErrorUtil.showError(tvProvince, R.drawable.input_error_bg, tvPrmt_Province, "请选择省份");
			return;
		}
		if(StringUtils.isEmpty(tvOperator.getText().toString())){
			InputErrorUtil.showError(tvOperator, R.drawable.input_error_bg, tvPrmt_Operator, "请选择运营商");
			return;
		}
		if(StringUtils.isEmpty(tvBrand.getText().toString())){
			InputErrorUtil.showError(tvBrand, R.drawable.input_error_bg, tvPrmt_Brand, "请选择品牌");
			return;
		}
		
		QueryBalanceBean bean = new QueryBalanceBean();
		// Stays -1 if the operator text matches none of the three labels, which sends the flow to
		// the brand error toast. Example: second operator label with index_brand 1 gives operator
		// "1" and getBrandId(1, 1) = 11.
		int ret = -1;
		if (tvOperator.getText().toString().equals("中国移动")) {
			bean.setOperator("0");
			ret = getBrandId(0, index_brand);
		} else if (tvOperator.getText().toString().equals("中国联通")) {
			bean.setOperator("1");
			ret = getBrandId(1, index_brand);
		} else if (tvOperator.getText().toString().equals("中国电信")) {
			bean.setOperator("4");
			ret = getBrandId(4, index_brand);
		}
		bean.setProvinceId(curProvinceId);
		if (ret != -1) {
			bean.setBrandId(ret);
			String jsonReq = this.getBalanceJson(bean);
			// The response body is written to a file named after TAG in the temp folder; the
			// callback later reads it back through request.getFileSavePath().
			String fileSavePath = FileCache.getTempFilesFolderPath();
			HttpRequest request = new HttpRequest(this,
					this.URL_BALANCE, fileSavePath + File.separator
							+ TAG, HttpConst.HTTP_POST,
					jsonReq);
			request.setCallback(this.queryBalanceCallBack);
			this.httputil.addHttpTask(request);
			// The progress dialog is shown after the task is queued and is closed first thing in
			// queryBalanceCallBack.
			this.progressDialog.show();
		} else {
			StringUtils.showToast(this, "品牌错误");
		}
	}
	
	// Maps the operator type and the brand index to the server's brand id, -1 if unknown
	private int getBrandId(int operaType, int index) {
		int ret = -1;
		switch (operaType) {
		case 0:
			if (index == 0) {
				return 0;
			} else if (index == 1) {
				return 1;
			} else if (index == 2) {
				return 2;
			}
			break;
		case 1:
			if (index == 0) {
				return 10;
			} else if (index == 1) {
				return 11;
			}
			break;
		case 4:
			if (index == 0) {
				return 40;
			}
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Builds the request body from the channel, the user id and the bean's operator, brand id and
	 * province id. A JSONException is only printed, so whatever keys were set before it are still
	 * sent.
	 */
	private String getBalanceJson(QueryBalanceBean bean){
		JSONObject js = new JSONObject();
		try {
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("user_id", AccountInfo.getUserId(this));
			js.put("operator", bean.getOperator());
			js.put("mobileBrand", bean.getBrandId());
			js.put("province", bean.getProvinceId());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "GetBalanceReqJson: "+js.toString());
		return js.toString();
	}
	
	/**
	 * Any result other than HTTP_REQUEST_SUCCESS shows the network error toast. On success, an
	 * empty body or any of smsCont, key1 or key2 missing (getString throws) shows the data error
	 * toast instead. A blank smsCont shows a separate retry message.
	 */
	public HttpFinishCallback queryBalanceCallBack = new HttpFinishCallback() {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			progressDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					StringUtils.showToast(BalanceCardInfoActivity.this, R.string.data_error);
				} else {
					Log.v(TAG, "GetBalanceResultJson: "+result);
					try {
						JSONObject rjson = new JSONObject(result);
						String smsCont = rjson.getString("smsCont");
						if (StringUtils.isEmpty(smsCont)) {
							StringUtils.showToast(BalanceCardInfoActivity.this, "数据异常，请稍后再试");
						} else {
							String key1 = rjson.getString("key1");
							String key2 = rjson.getString("key2");
							ParseBalanceBean bean = new ParseBalanceBean();
							bean.setSmsCont(smsCont);
							bean.setKeyStart(key1);
							bean.setKeyEnd(key2);
							
							// A fixed number string is chosen for each operator label and stored
							// as the bean's operator, separate from the "0"/"1"/"4" code sent in
							// the request.
							if (tvOperator.getText().toString().equals("中国移动")) {
								bean.setOperator("10086");
							}
							if (tvOperator.getText().toString().equals("中国联通")) {
								bean.setOperator("10010");
							}
							if (tvOperator.getText().toString().equals("中国电信")) {
								bean.setOperator("10001");
							}
							saveData(bean);
							// Navigation goes through the handler so the next activity is started
							// from its message queue rather than inside this callback.
							handler.sendEmptyMessage(MSG_START_NEXTPAGE);
						}
					} catch (JSONException e) {
						StringUtils.showToast(BalanceCardInfoActivity.this, R.string.data_error);
					}
				}
				break;
			default:
				StringUtils.showToast(BalanceCardInfoActivity.this, R.string.net_error);
				break;
			}
		}
	};

	/**
	 * Writes nine values under the SIM_SAVEDATA group: the three displayed choices (trimmed),
	 * curProvinceId, index_brand as a string, and the four fields of the parsed reply.
	 */
	private void saveData(ParseBalanceBean balancebean) {
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEPROVINCE",tvProvince.getText().toString().trim());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEID",curProvinceId);
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEOPRATOR", tvOperator.getText().toString().trim());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEBRAND", tvBrand.getText().toString().trim());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEBRANDID", String.valueOf(index_brand));
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVESMOT", balancebean.getSmsCont());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_SAVEBACKOPERATOR", balancebean.getOperator());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_KEY_START", balancebean.getKeyStart());
		SPFSUtils.putValue(context, "SIM_SAVEDATA", "SIM_KEY_END", balancebean.getKeyEnd());
	}
	

	
	/**
	 * Wraps a ListDialog that shows the given items and, on a tap, updates the state tied to the
	 * target TextView; the target's view id decides which fields are touched.
	 */
	class Commondialog implements android.widget.AdapterView.OnItemClickListener{
		private ListDialog selectDialog;
		AlertDialog.Builder dialog;
		private TextView mtextview;
		private String[] items;
		public Commondialog(Context context,String[] items,String title,TextView textView,int location){
			mtextview= textView;
			this.items = items;
			selectDialog = ListDialog.getListDialog(context);
			selectDialog.setDialogTitle(title);
			List<String> list = new ArrayList<String>();
			for(String item : items) {
				list.add(item);
			}
			selectDialog.initListView(new OneTextListAdapter(context, list), this);
		}
		public void show(){
			selectDialog.show();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which,
				long id) {
			if(mtextview.getId()==R.id.tv_province){
				index_province = which;
				curProvinceId = province_id[which];
				// Sets curProvinceId by the same position as the displayed name, relying on the
				// two province arrays staying aligned.
				mtextview.setText(items[which]);
				InputErrorUtil.dismissError(tvProvince, R.drawable.input_bg, tvPrmt_Province);
			}
				
			if(mtextview.getId()==R.id.tv_operator){
				index_oprator = which;
				mtextview.setText(items[which]);
				// Changing the operator pre-fills the first brand of that operator and resets
				// index_brand to 0, so a brand from the previous operator is never sent with the
				// new one.
				if(mtextview.getText().toString().equals("中国移动")){
					tvBrand.setText(mobile[0]);
				}
				if(mtextview.getText().toString().equals("中国联通")){	
					tvBrand.setText(unicom[0]);
				}
				if(mtextview.getText().toString().equals("中国电信")){	
					tvBrand.setText(telecom[0]);
				}
				index_brand = 0;
				InputErrorUtil.dismissError(tvOperator, R.drawable.input_bg, tvPrmt_Operator);
				InputErrorUtil.dismissError(tvBrand, R.drawable.input_bg, tvPrmt_Brand);
			}
			if (mtextview.getId() == R.id.tv_brand) {
				index_brand = which;
				mtextview.setText(items[which]);
				InputErrorUtil.dismissError(tvBrand, R.drawable.input_bg, tvPrmt_Brand);
			}
			// The dialog is dismissed after any tap, including one on a view id none of the
			// branches match.
			selectDialog.dismiss();
		};
	}
	
	/**
	 * Syncs index_brand with the brand text already shown, falling back to 0 when the text is not
	 * in arr. Example: text equal to mobile[1] gives index_brand 1.
	 */
	private void resetBrandPos(String[] arr){
		String str = tvBrand.getText().toString();
		for(int m=0;m<arr.length;m++){
			if(str.equals(arr[m])){
				index_brand = m;
				return;
			}
		}
		index_brand = 0;
	}
	
	private int resetPos(TextView v,String[] arr){
		String str = v.getText().toString().trim();
		for(int m=0;m<arr.length;m++){
			if(str.equals(arr[m]))
				return m;
		}
		return -1;
	}

	private void onBtnBrand(){
		// A brand can only be picked once an operator is chosen, because the brand list depends on
		// it.
		if(StringUtils.isEmpty(tvOperator.getText().toString())){
			InputErrorUtil.showError(tvOperator, R.drawable.input_error_bg, tvPrmt_Operator, "请选择运营商");
			return;
		}
		if(tvOperator.getText().toString().equals("中国移动")){
			// index_brand is re-derived before the picker opens so it matches the visible text.
			resetBrandPos(mobile);
			dialog = new Commondialog(this, mobile,"中国移动",tvBrand,index_brand);
			dialog.show();
		}
		if(tvOperator.getText().toString().equals("中国联通")){	
			resetBrandPos(unicom);
			dialog = new Commondialog(this, unicom,"中国联通",tvBrand,index_brand);
			dialog.show();
		}
		if(tvOperator.getText().toString().equals("中国电信")){	
			resetBrandPos(telecom);
			dialog = new Commondialog(this, telecom,"中国电信",tvBrand,index_brand);
			dialog.show();
		}
	}
	
	private void onBtnOperator(){
		dialog = new Commondialog(this, oper,"选择运营商",tvOperator,index_oprator);
		dialog.show();
	}
	
	private void onBtnProvince(){
		dialog = new Commondialog(this, province_names,"选择省份",tvProvince,index_province);
		dialog.show();
	}
	
	/**
	 * Created as a field while the activity is constructed, so it uses the looper of that thread;
	 * only MSG_START_NEXTPAGE is handled, and it replaces this screen with BalanceShakeActivity.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_NEXTPAGE:
				Intent intent = new Intent(BalanceCardInfoActivity.this, BalanceShakeActivity.class);
				BalanceCardInfoActivity.this.startActivity(intent);
				BalanceCardInfoActivity.this.finish();
				break;
			}

		};
	};
}
