/*
 * Lets a user sign in with a different phone number and password, replacing the stored account.
 * onCreate binds the views, and initData wires the wait dialog, the listeners and the
 * current-phone display. A login tap runs onBtnLogin, which validates the inputs, builds a JSON
 * body through getLoginJson and queues a POST on the inherited httputil. loginCallBack reads the
 * saved response file, stores the returned account fields through AccountInfo and posts
 * LOGIN_SUCESS or LOGIN_FAIL to handler, which either finishes the page or shows the failure. The
 * wait dialog is shown when the request is queued and closed by the callback or by cancelling,
 * which also stops all requests.
 */
package com.alderel.recharegeable.market.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetOrderState;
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

/**
 * 账号管理-更换账号-页面
 *
 *
 */
public class ChangeAccountActivity extends HttpActivity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the file name the login response is saved under in the temp
	 * folder.
	 */
	public final static String TAG = "ChangeAccountActivity";

	/**
	 * Endpoint the login POST goes to, carrying the body built by getLoginJson.
	 */
	private final String URL_CHANGE_ACCOUNT = "http://api.recharge-market.example:8088/protocol/v4_0/login";// 登录接口

	/** 标题 */
	private TextView tvTitle;
	/** 错误提示 */
	private TextView tvError;
	/** 账号信息 */
	private TextView tvInfo;
	/** 账号信息布局 */
	private LinearLayout layout_info;
	/** 输入框布局 */
	LinearLayout layout_input;
	/** 手机号 */
	private EditText etAccount;
	/** 密码 */
	private EditText etPwd;

	/** 返回键 */
	private Button btnBack;
	/** 账号管理键 */
	private Button btnAccount;
	/** 关闭花键 */
	private Button btnSudoku;
	/** 登陆键 */
	private Button btnLogin;
	/** 忘记密码键 */
	private Button btnForgetPwd;

	/** 等待框 */
	private CircularProgressDialog waitProDialog;

	/**
	 * Message codes that loginCallBack posts to handler and that handleMessage switches on.
	 */
	private final int LOGIN_FAIL = 100;
	private final int LOGIN_SUCESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_account);
		// 初始化控件
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvError = (TextView) findViewById(R.id.TextErrPromt);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		layout_info = (LinearLayout) findViewById(R.id.layout_info);

		etAccount = (EditText) findViewById(R.id.et_account);
		etPwd = (EditText) findViewById(R.id.et_pwd);

		layout_input = (LinearLayout) findViewById(R.id.layout_input);

		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setFocusable(true);
		btnForgetPwd = (Button) findViewById(R.id.btn_forgetpwd);

		initData();
	}

	/**
	 * 加载数据
	 *
	 *
	 */
	private void initData() {
		// 初始化等待框
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(this);
		// The close button and a cancel both stop every request queued on httputil before closing,
		// so the two ways out behave the same.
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

		tvTitle.setText(R.string.title_ch_account);
		btnAccount.setVisibility(View.INVISIBLE);
		btnSudoku.setVisibility(View.VISIBLE);

		// 获取账号信息
		String phone = AccountInfo.getUserPhone(this);
		tvInfo.setText(phone);
		// When no phone is stored, the current-account row is hidden rather than shown blank.
		if (StringUtils.isEmpty(phone)) {
			layout_info.setVisibility(View.GONE);
		}

		// 注册点击监听
		btnBack.setOnClickListener(this);
		btnSudoku.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);

		// 注册文本输入监听
		etAccount.addTextChangedListener(new InputBoxTextWatcher(etAccount, textChangedListener));
		// Each watcher reports to the shared textChangedListener, which switches on the id of the
		// EditText passed into the watcher; this one is built with etAccount, so its changes
		// arrive under et_account.
		etPwd.addTextChangedListener(new InputBoxTextWatcher(etAccount, textChangedListener));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// 隐藏软键盘
			UISetHelper.hideSoftKeyBoard(this);
			onBtnLogin();
			break;
		case R.id.btn_forgetpwd:
			onBtnForgetPwd();
			break;
		case R.id.BtnTitleBack:
			onBtnBack();
			break;
		case R.id.BtnBackSudoku:
			onBtnBackSudoku();
			break;
		}
	}
	

	/**
	 * Back is consumed by returning true, so it runs the same finish as the title back button and
	 * the default handling does not also run; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 截取Back按键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBtnBack();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键事件
	 *
	 *
	 */
	private void onBtnBack() {
		finish();
	}

	/**
	 * 跳转到主页
	 *
	 *
	 */
	private void onBtnBackSudoku() {
		MainActivity.goToSudoku(this);
	}

	/**
	 * 登录
	 *
	 */
	private void onBtnLogin() {
		// Both fields are trimmed, so a password with leading or trailing spaces is checked and
		// hashed without them.
		String phone = etAccount.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();

		// Checks run in order and only the first failing one is shown: empty phone, empty
		// password, bad phone format, bad password format. For example, a blank phone with a
		// malformed password reports only the empty-phone prompt.
		if (StringUtils.isEmpty(phone)) {
			InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, R.string.prmt_account_empty);
		} else if (StringUtils.isEmpty(pwd)) {
			InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, R.string.prmt_pwd_empty);
		} else if (!InputErrorUtil.isVolidMobile(phone)) {
			InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, R.string.prmt_account_bad);
		} else if (!InputErrorUtil.isVolidPassword(pwd)) {
			InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, R.string.prmt_pwd_bad);
		} else {
			// Entering the phone that is already stored shows the prmt_account_reg error and sends
			// nothing; when no phone is stored, this check never blocks.
			String usr_phone = AccountInfo.getUserPhone(this);
			if (!StringUtils.isEmpty(usr_phone) && usr_phone.equals(phone)) {
				InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, R.string.prmt_account_reg);
			} else {
				String jsonReq = getLoginJson(phone, pwd);
				// The response body is written to the temp folder under the name
				// ChangeAccountActivity, the same path loginCallBack reads back through
				// request.getFileSavePath().
				String fileSavePath = FileCache.getTempFilesFolderPath();
				HttpRequest request = new HttpRequest(this, URL_CHANGE_ACCOUNT, fileSavePath
						+ File.separator + TAG, HttpConst.HTTP_POST, jsonReq);
				request.setCallback(loginCallBack);
				httputil.addHttpTask(request);// 登录
				// The dialog is shown after the request is queued and stays up until loginCallBack
				// closes it or the user closes or cancels it.
				waitProDialog.show();
			}

		}
	}

	/**
	 * 忘记密码
	 *
	 */
	private void onBtnForgetPwd() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * @param phone
	 *            手机号
	 * @param pwd
	 *            密码
	 * @return jsonobject
	 *
	 */
	private String getLoginJson(String phone, String pwd) {
		// The body holds channel_id from PhoneStateUtils.getChannel, phone_number as typed, and
		// pwd as the MD5Util digest of the password bytes in the platform default charset.
		JSONObject js = new JSONObject();
		try {
			String en_pwd = MD5Util.getMD5(pwd.getBytes());
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("phone_number", phone);
			js.put("pwd", en_pwd);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * 登录回调
	 *
	 */
	public HttpFinishCallback loginCallBack = new HttpFinishCallback() {

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closed first, so every outcome, including a parse error, ends with the dialog gone.
			waitProDialog.close();
			switch (resultMsg) {

			case HttpConst.HTTP_REQUEST_SUCCESS:// 登录请求成功

				// An empty response file counts as a plain login failure with the generic message.
				String result = JsonUtils.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					handler.sendEmptyMessage(LOGIN_FAIL);
				} else {
					Log.v(TAG, "LoginResultJson: " + result);
					try {
						JSONObject rjson = new JSONObject(result);
						String resultCode = rjson.getString("result");
						// The result is compared as a string: "200" signs in, "300" carries a
						// server notice, and any other value, such as "500", gives the generic
						// failure.
						if (resultCode.equals("200")) {
							// 保存用户信息
							String usr_id = rjson.getString("user_id");
							String imsi = rjson.getString("imsi");
							// The phone that gets stored is read from the input box when the
							// response arrives, not taken from the response or from the request.
							String phone = etAccount.getText().toString().trim();
							String last_phone = rjson.getString("last_phone");
							int failorder = rjson.getInt("failorder");

							// All getString and getInt reads above come before any setter, so a
							// missing key throws JSONException before anything is saved and the
							// data_error toast is shown instead. LOGIN_SUCESS is sent only after
							// every field is stored.
							AccountInfo.setImsi(ChangeAccountActivity.this, imsi);
							AccountInfo.setUserId(ChangeAccountActivity.this, Integer.parseInt(usr_id));
							AccountInfo.setUserPhone(ChangeAccountActivity.this, phone);
							AccountInfo.setLastRechargePhone(ChangeAccountActivity.this, last_phone);
							AccountInfo.setFailorder(ChangeAccountActivity.this, failorder);
							AccountInfo.setUserType(ChangeAccountActivity.this, 1);
							// Running order-state tasks are stopped once the new account's fields
							// are stored and before success is signalled.
							GetOrderState.stopAllRunableTask();
							handler.sendEmptyMessage(LOGIN_SUCESS);

						} else if (resultCode.equals("300")) {
							// The notice travels in the message Bundle under "notice", the key
							// handleMessage looks up.
							String notice = rjson.getString("notice");
							Bundle data = new Bundle();
							data.putString("notice", notice);
							Message msg = new Message();
							msg.what = LOGIN_FAIL;
							msg.setData(data);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(LOGIN_FAIL);
						}

					} catch (JSONException e) {
						StringUtils.showToast(ChangeAccountActivity.this, R.string.data_error);
					}
				}

				break;

			// Any result other than HTTP_REQUEST_SUCCESS is reported as a network error, and the
			// response file is not read.
			default:
				StringUtils.showToast(ChangeAccountActivity.this, R.string.net_error);
			}
		}
	};

	/**
	 * Turns the callback's message codes into UI changes: success shows a toast and finishes the
	 * page, and failure shows the server notice in the input error area or a generic toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCESS:
				StringUtils.showToast(ChangeAccountActivity.this, R.string.prmt_login_success);
				finish();
				break;

			case LOGIN_FAIL:
				Bundle data = msg.getData();
				// Messages from sendEmptyMessage carry no "notice", so they end in the generic
				// prmt_login_fail toast; only the "300" path puts a reason into the error text
				// under the inputs.
				if (data != null) {
					String reson = data.getString("notice");
					if (reson != null) {
						InputErrorUtil.showError(layout_input, R.drawable.input_error_bg, tvError, reson);
					} else {
						StringUtils.showToast(ChangeAccountActivity.this, R.string.prmt_login_fail);
					}
				} else {
					StringUtils.showToast(ChangeAccountActivity.this, R.string.prmt_login_fail);
				}
				break;

			}
		}
	};

	/** 文本输入监听回调 */
	private InputBoxTextWatcher.TextChangedListener textChangedListener = new InputBoxTextWatcher.TextChangedListener() {

		@Override
		public void afterTextChanged(EditText v, Editable s) {
			switch (v.getId()) {

			// Typing in either box hides the shared error text and restores the normal background,
			// but only while that text is shown.
			case R.id.et_account:
			case R.id.et_pwd:
				if (tvError.isShown()) {
					InputErrorUtil.dismissError(layout_input, R.drawable.input_bg, tvError);
				}
				break;
			}

		}
	};
}
