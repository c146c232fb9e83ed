/*
 * Collects a phone number, SMS code and a password typed twice, checks them locally, then posts
 * JSON either to the code-sending endpoint or to the register endpoint. Requests are queued on
 * httputil while a progress dialog shows. The two callbacks parse the saved response and post
 * messages to handler, which alone changes views. After a successful code request a Timer thread
 * posts a countdown each second, and the handler uses it to lock the phone field and the code
 * button. A successful registration stores the phone, sets user type 1 and closes the screen.
 */
package com.alderel.recharegeable.market.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.InputBoxTextWatcher;
import com.alderel.recharegeable.market.utils.InputErrorUtil;
import com.alderel.recharegeable.market.utils.MD5Util;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UISetHelper;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectsInfoActivity extends HttpActivity implements View.OnClickListener{
	
	public static final String TAG = "PerfectsInfoActivity";
	private final String URL_GET_MSGCODE = "http://api.service.example:8088/protocol/v4_0/registercode";
	private final String URL_REGISTER    = "http://api.service.example:8088/protocol/v4_0/register";
	
	private final int PERFCT_INFO_FAIL     = 100;   // 完善信息失败
	private final int PERFCT_INFO_SUCESS    = 101;    // 完善信息成功
	private final int GET_MSG_FAIL           = 103;  //获取短信校验码失败
	private final int GET_MSG_SUCESS         = 104;  //获取短信校验码成功
	
	/**
	 * arg1 carries the seconds left. Any value above zero locks the inputs, while zero or below
	 * unlocks them.
	 */
	private final int MSG_TIME = 105;

	private TextView tvTitle;
	private EditText etAccount;
	private EditText etPwd;
	private EditText etCheckPwd;
	private EditText etCheckCode;
	private TextView tvPrmt_account;
	private TextView tvPrmt_checkcode;
	private TextView tvPrmt_pwd;
	private LinearLayout layout_pwd;
	
	private Button btnBackSudoku;
	private Button btnBack;
	private Button btnAccount;
	private Button btnSure;
	private Button btnGetMsgCode;
	
	/**
	 * Created only when the code request returns "200". Case 303 in handleError stops it and
	 * clears it so the countdown ends at once.
	 */
	private Timer timer;
	private CircularProgressDialog waitProDialog;
	
	/**
	 * Created during field initialisation on the main thread, so its messages run there. The HTTP
	 * callbacks and the Timer thread post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Bundle data;
			String reson;
			String code;
			switch (msg.what) {
			// The specific error path needs both "notice" and "result" in the bundle, and
			// handleError then routes by code. A bare empty message falls through to the generic
			// failure toast.
			case PERFCT_INFO_FAIL:
				data = msg.getData();
				if (data != null) {
					reson = data.getString("notice");
					if (reson != null) {
						code = data.getString("result");
						if (code != null) {
							handleError(code, reson);
							break;
						}
					}
				}
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.prmt_register_fail);
				break;
			case PERFCT_INFO_SUCESS:
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.prmt_register_success);
				finish();
				break;
			case GET_MSG_FAIL:
				data = msg.getData();
				if (data != null) {
					reson = data.getString("notice");
					if (reson != null) {
						InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, reson);
						break;
					}
				}
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.prmt_get_msg_fail);
				break;
			case GET_MSG_SUCESS:
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.prmt_get_msg_success);
				break;
			case MSG_TIME: 
				// Timer sends 60, 59 … 1, which disable the button and show the countdown text.
				// The final 0, or the -1 sent by handleError, restores the editable field and the
				// default button text.
				int time = msg.arg1;
				if(time > 0){
					etAccount.setLongClickable(false);
					etAccount.setFocusable(false);
					etAccount.setFocusableInTouchMode(false);
					
					btnGetMsgCode.setClickable(false);
					btnGetMsgCode.setBackgroundResource(R.drawable.btn_dark_bg);
					btnGetMsgCode.setTextColor(getResources().getColor(R.color.inputtext_color));
					
					btnGetMsgCode.setText(time + "秒后可重新获取");
				}else{
					etAccount.setLongClickable(true);
					etAccount.setFocusable(true);
					etAccount.setFocusableInTouchMode(true);
					
					// This is the same 11-character rule the text watcher applies, so after the
					// countdown the button is only enabled if the current number could be valid.
					if(etAccount.getText().length() == 11){
						btnGetMsgCode.setClickable(true);
						btnGetMsgCode.setBackgroundResource(R.drawable.btn_red_bg);
						btnGetMsgCode.setTextColor(getResources().getColor(R.color.white));
					}else{
						btnGetMsgCode.setClickable(false);
						btnGetMsgCode.setBackgroundResource(R.drawable.btn_gray_bg);
						btnGetMsgCode.setTextColor(getResources().getColor(R.color.inputtext_color));
					}		
					btnGetMsgCode.setText("立即获取短信验证码");
				}
				break;
			default:
				break;
			}
		}
	};
	
	//获取短信验证码回调
	public HttpFinishCallback getSmsCallBack = new HttpFinishCallback() {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// The dialog is closed before any branch, so it closes on network failure and on bad
			// data alike.
			waitProDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					StringUtils.showToast(PerfectsInfoActivity.this, "数据异常,请稍后再试");
					break;
				}
				Log.v(TAG, "RegisterMsgCodeResultJson: " + result);
				try {
					JSONObject rjson = new JSONObject(result);
					String resultCode = rjson.getString("result");
					// On "200" the request time is written to Constant.getMsgCodeTime, which
					// onBtnGetMsgCode checks for the 60-second gate. The new Timer starts itself.
					// A "300" response passes its notice so it appears under the phone field, and
					// any other code gives the generic failure toast. A missing "result" or
					// "notice" key throws JSONException and shows the data-error toast.
					if(resultCode.equals("200")){
						handler.sendEmptyMessage(GET_MSG_SUCESS);
						Constant.getMsgCodeTime = System.currentTimeMillis();
						timer = new Timer();
					}
					else if(resultCode.equals("300")){
						String notice = rjson.getString("notice");
						Bundle data = new Bundle();
						data.putString("notice", notice);
						Message msg = new Message();
						msg.what = GET_MSG_FAIL;
						msg.setData(data);
						handler.sendMessage(msg);
					}
					else{
						handler.sendEmptyMessage(GET_MSG_FAIL);
					}
				} catch (JSONException e) {
					StringUtils.showToast(PerfectsInfoActivity.this, R.string.data_error);
				}
				break;
			default:
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.net_error);
				break;
			}
		}
	};
	
	
	//注册回调
	public HttpFinishCallback registerCallBack = new HttpFinishCallback() {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			waitProDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					StringUtils.showToast(PerfectsInfoActivity.this, "数据异常,请稍后再试");
					break;
				}
				Log.v(TAG, "RegisterResultJson: " + result);
				try {
					JSONObject rjson = new JSONObject(result);
					String resultCode = rjson.getString("result");
					// The phone is read from the field again rather than taken from the request.
					// User type 1 is what NoticeitemActivity.onResume checks when choosing the
					// account-management background.
					if(resultCode.equals("200")){
						String phone = etAccount.getText().toString().trim();
						AccountInfo.setUserPhone(PerfectsInfoActivity.this, phone);
						AccountInfo.setUserType(PerfectsInfoActivity.this, 1);
						handler.sendEmptyMessage(PERFCT_INFO_SUCESS);
					}else{
						// Every code other than "200" is forwarded with its notice for handleError
						// to route.
						String notice = rjson.getString("notice");
						Bundle data = new Bundle();
						data.putString("notice", notice);
						data.putString("result", resultCode);
						Message msg = new Message();
						msg.what = PERFCT_INFO_FAIL;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					StringUtils.showToast(PerfectsInfoActivity.this, R.string.data_error);
				}
				break;
			default:
				StringUtils.showToast(PerfectsInfoActivity.this, R.string.net_error);
				break;
			}
		}
	};
	
	/**
	 * Shared by all four inputs through InputBoxTextWatcher and switched on the view id. Editing
	 * any field clears its error prompt, and the two password fields share one prompt drawn on
	 * layout_pwd.
	 */
	private InputBoxTextWatcher.TextChangedListener textChangedListener = 
		new InputBoxTextWatcher.TextChangedListener() {
		
		@Override
		public void afterTextChanged(EditText v, Editable s) {
			
			switch (v.getId()) {
			case R.id.et_account:
				// Exactly 11 characters enables the code button. Any other length, such as 10 or
				// 12, greys it out and makes it unclickable.
				if(etAccount.getText().length() == 11){
					btnGetMsgCode.setClickable(true);
					btnGetMsgCode.setBackgroundResource(R.drawable.btn_red_bg);
					btnGetMsgCode.setTextColor(getResources().getColor(R.color.white));
				}else{
					btnGetMsgCode.setClickable(false);
					btnGetMsgCode.setBackgroundResource(R.drawable.btn_gray_bg);
					btnGetMsgCode.setTextColor(getResources().getColor(R.color.inputtext_color));
				}
				if (tvPrmt_account.isShown()) {
					InputErrorUtil.dismissError(etAccount, R.drawable.input_bg,tvPrmt_account);
				}
				break;
			case R.id.et_pwd:
			case R.id.et_checkpwd:
				if (tvPrmt_pwd.isShown()) {
					InputErrorUtil.dismissError(layout_pwd,R.drawable.input_bg,tvPrmt_pwd);
				}
				break;
			case R.id.et_checkcode:
				if (tvPrmt_checkcode.isShown()) {
					InputErrorUtil.dismissError(etCheckCode, R.drawable.input_bg,tvPrmt_checkcode);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfects_info);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		
		etAccount = (EditText) findViewById(R.id.et_account);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etCheckPwd = (EditText) findViewById(R.id.et_checkpwd);
		etCheckCode = (EditText)findViewById(R.id.et_checkcode);
		etAccount.setOnLongClickListener(null);
		tvPrmt_account = (TextView) findViewById(R.id.prmt_account);
		tvPrmt_checkcode = (TextView) findViewById(R.id.prmt_checkcode);
		tvPrmt_pwd = (TextView) findViewById(R.id.prmt_pwd);
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnBackSudoku = (Button)findViewById(R.id.BtnBackSudoku);
		btnSure = (Button)findViewById(R.id.btn_sure);
		btnGetMsgCode = (Button)findViewById(R.id.btn_retry);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both the dialog's close button and a cancel stop every pending request on httputil, not
		// just the one that opened the dialog.
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(this);
		waitProDialog.setCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httputil.stopAllRequest();
				waitProDialog.close();
			}
		});
		
		waitProDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				httputil.stopAllRequest();
				waitProDialog.close();
			}
		});
		
		tvTitle.setText("完善资料");
		btnAccount.setVisibility(View.INVISIBLE);
		btnBackSudoku.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		btnBackSudoku.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnGetMsgCode.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it or the code
		// button would start enabled with an empty phone field.
		btnGetMsgCode.setClickable(false);
		
		etAccount.addTextChangedListener(new InputBoxTextWatcher(etAccount,textChangedListener));
		etPwd.addTextChangedListener(new InputBoxTextWatcher(etPwd,textChangedListener));
		etCheckPwd.addTextChangedListener(new InputBoxTextWatcher(etCheckPwd,textChangedListener));
		etCheckCode.addTextChangedListener(new InputBoxTextWatcher(etCheckCode,textChangedListener));
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure :
				UISetHelper.hideSoftKeyBoard(this);
				onBtnSure();
				break;
			case R.id.btn_retry :
				UISetHelper.hideSoftKeyBoard(this);
				onBtnGetMsgCode();
				break;
			case R.id.BtnTitleBack :
				onBtnBack();
				break;
			case R.id.BtnBackSudoku :
				onBtnBackSudoku();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through onBtnBack, so it behaves like the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBtnBack();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/*** 按钮单击事件 ***/
	private void onBtnBack() {
		finish();
	}

	private void onBtnBackSudoku() {
		MainActivity.goToSudoku(this);
	}
	
	/**获取短信验证码**/
	private void onBtnGetMsgCode(){
		String phone = etAccount.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, R.string.prmt_account_empty);
		}else if (!InputErrorUtil.isVolidMobile(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, R.string.prmt_account_bad);
		}else{
			long cur_time = System.currentTimeMillis();
			// The gate uses the time stored after the last successful code request. For example, a
			// request stored at time T and a tap at T+45000 ms gives 45000 < 60000, so a toast
			// appears and nothing is sent. A tap at T+60000 goes through.
			if(cur_time - Constant.getMsgCodeTime < 60000L){
				StringUtils.showToast(PerfectsInfoActivity.this, "获取短信不到1分钟,请稍后再试");
			}else{
				String jsonReq = getMsgCheckCodeJson(phone);
				String fileSavePath = FileCache.getTempFilesFolderPath();
				// The response body is written under the temp files folder in a file named by TAG,
				// so both requests from this screen use the same path.
				HttpRequest request = new HttpRequest(this,URL_GET_MSGCODE, fileSavePath + File.separator + TAG, HttpConst.HTTP_POST, jsonReq);
				request.setCallback(getSmsCallBack);
				httputil.addHttpTask(request);
				waitProDialog.show();
			}
		}
	}
	
	/**确认**/	
	private void onBtnSure() {
		// The checks run in a fixed order: empty fields first (phone, code, passwords), then
		// formats, then whether the passwords match. Only the first failing check shows an error,
		// so a bad phone hides a missing password.
		String phone = etAccount.getText().toString().trim();
		String pwd_1 = etPwd.getText().toString().trim();
		String pwd_2 = etCheckPwd.getText().toString().trim();
		String msgCode = etCheckCode.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, R.string.prmt_account_empty);
		} else if (StringUtils.isEmpty(msgCode)) {
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,tvPrmt_checkcode, R.string.prmt_checkcode_empty);
		} else if (StringUtils.isEmpty(pwd_1) || StringUtils.isEmpty(pwd_2)) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,tvPrmt_pwd, R.string.prmt_pwd_empty);
		} else if (!InputErrorUtil.isVolidMobile(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, R.string.prmt_account_bad);
		} else if (!InputErrorUtil.isVolidCheckCode(msgCode)) {
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,tvPrmt_checkcode, R.string.prmt_checkcode_bad);
		}else if (!InputErrorUtil.isVolidPassword(pwd_1) || !InputErrorUtil.isVolidPassword(pwd_2)) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,tvPrmt_pwd, R.string.prmt_pwd_bad);
		} else if (!pwd_2.equals(pwd_1)) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,
					tvPrmt_pwd, R.string.prmt_pwd_notmatch);
		} else {
			
			// pwd_2 is sent, and it equals pwd_1 once the match check has passed.
			String jsonReq = registerJson(phone, pwd_2, msgCode);
			String fileSavePath = FileCache.getTempFilesFolderPath();
			HttpRequest request = new HttpRequest(this,URL_REGISTER, fileSavePath + File.separator + TAG, HttpConst.HTTP_POST, jsonReq);
			request.setCallback(registerCallBack);
			httputil.addHttpTask(request);
			waitProDialog.show();
		}
	}
		
	/**
	 * Routes a server failure code to where its message appears. Code 300 and unknown codes go to
	 * a toast, 301 and 304 go under the phone field, and 302 goes under the code field. Code 303
	 * also ends the countdown: it stops the Timer and posts MSG_TIME with arg1 -1 so the phone
	 * field and code button unlock before marking the code field.
	 */
	private void handleError(String errcode,String reson){
		int code = Integer.parseInt(errcode.trim());
		switch (code) {
		case 300:
			StringUtils.showToast(PerfectsInfoActivity.this, reson);
			break;
		case 301:
		case 304:
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,tvPrmt_account, reson);
			break;
		case 302:
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,tvPrmt_checkcode, reson);
			break;
		case 303:
			if(timer != null){
				timer.stopRun();
				timer = null;
			}
			Message msg = new Message();
			msg.what = MSG_TIME;
			msg.arg1 = -1;
			handler.sendMessage(msg);
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,tvPrmt_checkcode, reson);
			break;
		default:
			StringUtils.showToast(PerfectsInfoActivity.this, reson);
			break;
		}
	}
	
	/**
	 * A JSONException is only printed, so the returned string holds whichever fields were put
	 * before the failure.
	 */
	private String getMsgCheckCodeJson(String phone)  {
		JSONObject js = new JSONObject();
		try {
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("user_id", AccountInfo.getUserId(this));
			js.put("phone_number", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "RegisterMsgCodeReqJson: " + js.toString());
		return js.toString();
	}

	private String registerJson(String phone, String pwd, String msgCode) {

		JSONObject js = new JSONObject();
		try {
			// The password leaves the device as the MD5Util digest of its bytes rather than as
			// typed text. The digest is computed before any field is put, so if it throws, an
			// empty object is returned.
			String en_pwd = MD5Util.getMD5(pwd.getBytes());
			js.put("user_id", AccountInfo.getUserId(this));
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("phone_number", phone);
			js.put("reg_auth_code", msgCode);
			js.put("pwd", en_pwd);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	
	/**
	 * Starts itself in the constructor, so creating one begins the countdown. It sends time_count
	 * and then sleeps one second, stepping from 60 down to 0, which is 61 messages over about 61
	 * seconds. It stops early when stopRun clears the volatile flag, which makes a main-thread
	 * call visible to the loop, or when the activity is finishing.
	 */
	private class Timer extends Thread{
		private int time_count = 60;
		private volatile boolean flag = true;
		
		public Timer(){
			start();
		}
		public void stopRun(){
			flag = false;
		}
		
		@Override
		public void run() {
			while(flag && !isFinishing() && time_count >= 0){
				Message msg = new Message();
				msg.what = MSG_TIME;
				msg.arg1 = time_count;
				handler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time_count--;
			}
		}
	}
	
}
