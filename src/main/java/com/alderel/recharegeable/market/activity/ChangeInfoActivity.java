/*
 * Changes the signed-in user's password. onCreate binds the views, and initData shows the stored
 * phone and wires the wait dialog and the listeners. Tapping the confirm button runs onBtnSure,
 * which validates the three password boxes, builds a JSON body with getChangeInfoJson and queues a
 * POST on the inherited httputil. changeInfoCallBack reads the saved response and posts
 * CHANGE_SUCESS or CHANGE_FAIL to handler, which finishes the page or shows a toast. Nothing is
 * written to AccountInfo here; the user id and phone are only read from it.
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
 * 账号管理-更换信息-页面
 *
 *
 */
public class ChangeInfoActivity extends HttpActivity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the file name the response is saved under in the temp
	 * folder.
	 */
	public final static String TAG = "ChangeInfoActivity";

	/**
	 * Endpoint the password-change POST goes to, carrying the body built by getChangeInfoJson.
	 */
	private final String URL_CHANGE_INFO = "http://api.recharge-market.example:8088/protocol/v4_0/modifypwd";// 修改密码接口

	/** 标题 */
	private TextView tvTitle;
	/** 手机号 */
	private TextView tvPhone;
	/** 原密码栏 */
	private TextView tvPrmt_pwd_old;
	/** 新密码栏 */
	private TextView tvPrmt_pwd_new;

	/** 原密码 */
	private EditText etOldPwd;
	/** 密码 */
	private EditText etPwd;
	/** 确认密码 */
	private EditText etCheckPwd;
	/** 新密码布局 */
	private LinearLayout layout_pwd_new;

	/** 返回键 */
	private Button btnBack;
	/** 账号管理键 */
	private Button btnAccount;
	/** 关闭花键 */
	private Button btnBackSudoku;
	/** 确认修改键 */
	private Button btnSure;
	/** 忘记密码键 */
	private Button btnForgetPwd;

	/** 等待框 */
	private CircularProgressDialog waitProDialog;

	/**
	 * Message codes that changeInfoCallBack posts to handler and that handleMessage switches on.
	 */
	private final int CHANGE_FAIL = 100;
	private final int CHANGE_SUCESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		// 初始化控件
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvPhone = (TextView) findViewById(R.id.tv_info);

		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etCheckPwd = (EditText) findViewById(R.id.et_checkpwd);

		tvPrmt_pwd_old = (TextView) findViewById(R.id.prmt_old_pwd);
		tvPrmt_pwd_new = (TextView) findViewById(R.id.prmt_new_pwd);
		layout_pwd_new = (LinearLayout) findViewById(R.id.layout_new_pwd);

		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		btnSure = (Button) findViewById(R.id.btn_sure);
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

		tvTitle.setText(R.string.title_ch_info);
		btnAccount.setVisibility(View.INVISIBLE);
		btnBackSudoku.setVisibility(View.VISIBLE);

		// 获取电话号码
		String phone = AccountInfo.getUserPhone(this);
		// The phone is display-only; onBtnSure reads it back from this view, so the value stored
		// in AccountInfo is what gets validated and sent.
		tvPhone.setText(phone);

		// 注册点击监听
		btnBack.setOnClickListener(this);
		btnBackSudoku.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);

		// 注册文本输入监听
		etOldPwd.addTextChangedListener(new InputBoxTextWatcher(etOldPwd, textChangedListener));
		// Each box gets a watcher tied to its own EditText, so the shared listener can tell from
		// the id which prompt to clear.
		etPwd.addTextChangedListener(new InputBoxTextWatcher(etPwd, textChangedListener));
		etCheckPwd.addTextChangedListener(new InputBoxTextWatcher(etCheckPwd, textChangedListener));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgetpwd:
			onBtnForgetPwd();
			break;
		case R.id.btn_sure:
			// 隐藏软键盘
			UISetHelper.hideSoftKeyBoard(this);
			onBtnSure();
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
	 * Back is consumed by returning true, so it runs the same finish as the title back button;
	 * other keys go to the superclass.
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
	 * 更换信息
	 *
	 */
	private void onBtnSure() {
		// All values are trimmed before the checks, so spaces around a password are neither
		// validated nor hashed.
		String phone = tvPhone.getText().toString().trim();
		String pwd_old = etOldPwd.getText().toString().trim();
		String pwd_new = etPwd.getText().toString().trim();
		String pwd_check = etCheckPwd.getText().toString().trim();

		// The phone comes from a label, not an input box, so a bad phone is reported by toast. The
		// remaining checks run in order and stop at the first failure: old password empty, either
		// new box empty, old format, new format, then mismatch. For example, a new password
		// "abc123" with confirmation "abc124", both well formed, reaches only the mismatch error.
		if (!InputErrorUtil.isVolidMobile(phone)) {
			StringUtils.showToast(this, R.string.prmt_account_bad);
		} else if (StringUtils.isEmpty(pwd_old)) {
			// Old-password errors mark etOldPwd and use tvPrmt_pwd_old, while new-password errors
			// mark the whole layout_pwd_new, because both new boxes share one prompt.
			InputErrorUtil.showError(etOldPwd, R.drawable.input_error_bg, tvPrmt_pwd_old, R.string.prmt_pwd_empty);
		} else if (StringUtils.isEmpty(pwd_new) || StringUtils.isEmpty(pwd_check)) {
			InputErrorUtil.showError(layout_pwd_new, R.drawable.input_error_bg, tvPrmt_pwd_new, R.string.prmt_pwd_empty);
		} else if (!InputErrorUtil.isVolidPassword(pwd_old)) {
			InputErrorUtil.showError(etOldPwd, R.drawable.input_error_bg, tvPrmt_pwd_old, R.string.prmt_pwd_bad);
		} else if (!InputErrorUtil.isVolidPassword(pwd_new) || !InputErrorUtil.isVolidPassword(pwd_check)) {
			InputErrorUtil.showError(layout_pwd_new, R.drawable.input_error_bg, tvPrmt_pwd_new, R.string.prmt_pwd_bad);
		} else if (!pwd_new.equals(pwd_check)) {
			InputErrorUtil.showError(layout_pwd_new, R.drawable.input_error_bg, tvPrmt_pwd_new, R.string.prmt_pwd_notmatch);
		} else {
			String jsonReq = getChangeInfoJson(phone, pwd_old, pwd_new);
			// The response body is written to the temp folder under the name ChangeInfoActivity,
			// the path changeInfoCallBack reads back.
			String fileSavePath = FileCache.getTempFilesFolderPath();
			HttpRequest request = new HttpRequest(this, URL_CHANGE_INFO, fileSavePath
					+ File.separator + TAG, HttpConst.HTTP_POST, jsonReq);
			request.setCallback(changeInfoCallBack);
			httputil.addHttpTask(request);// 修改密码
			// The dialog is shown after the request is queued and stays up until the callback
			// closes it or the user closes or cancels it.
			waitProDialog.show();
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
	 * @param pwd_old
	 *            原密码
	 * @param pwd_new
	 *            新密码
	 * @return jsonobject
	 *
	 */
	private String getChangeInfoJson(String phone, String pwd_old, String pwd_new) {
		// Both passwords are sent as MD5Util digests of their default-charset bytes, together with
		// channel_id, the stored user_id and the displayed phone.
		JSONObject js = new JSONObject();
		try {
			String en_pwd_old = MD5Util.getMD5(pwd_old.getBytes());
			String en_pwd_new = MD5Util.getMD5(pwd_new.getBytes());
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("user_id", AccountInfo.getUserId(this));
			js.put("phone_number", phone);
			js.put("original_pwd", en_pwd_old);
			js.put("new_pwd", en_pwd_new);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * 更换密码回调
	 *
	 */
	public HttpFinishCallback changeInfoCallBack = new HttpFinishCallback() {

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closed first, so every outcome, including a parse error, ends with the dialog gone.
			waitProDialog.close();
			switch (resultMsg) {

			case HttpConst.HTTP_REQUEST_SUCCESS:// 更换密码请求成功

				String result = JsonUtils.readDataFromFile(request.getFileSavePath());
				// An empty response file counts as a failure and ends in the generic
				// prmt_ch_info_fail toast.
				if (StringUtils.isEmpty(result)) {
					handler.sendEmptyMessage(CHANGE_FAIL);
				} else {
					Log.v(TAG, "ChangePwdResultJson: " + result);
					try {
						JSONObject rjson = new JSONObject(result);
						String resultCode = rjson.getString("result");
						// "200" only signals success, and no account data are read or stored.
						// "300" forwards the server notice, and any other code gives the generic
						// failure.
						if (resultCode.equals("200")) {
							handler.sendEmptyMessage(CHANGE_SUCESS);
						} else if (resultCode.equals("300")) {
							String notice = rjson.getString("notice");
							Bundle data = new Bundle();
							data.putString("notice", notice);
							Message msg = new Message();
							msg.what = CHANGE_FAIL;
							msg.setData(data);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(CHANGE_FAIL);
						}

					} catch (JSONException e) {
						StringUtils.showToast(ChangeInfoActivity.this, R.string.data_error);
					}
				}

				break;

			// Any result other than HTTP_REQUEST_SUCCESS is reported as a network error without
			// reading the file.
			default:
				StringUtils.showToast(ChangeInfoActivity.this, R.string.net_error);
			}
		}
	};

	/**
	 * Success shows a toast and finishes the page. Failure shows the server notice as a toast, not
	 * in an inline prompt, or falls back to the generic string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CHANGE_SUCESS:
				StringUtils.showToast(ChangeInfoActivity.this, R.string.prmt_ch_info_success);
				finish();
				break;
			case CHANGE_FAIL:
				Bundle data = msg.getData();
				// Messages from sendEmptyMessage carry no "notice", so they reach the generic
				// prmt_ch_info_fail toast.
				if (data != null) {
					String reson = data.getString("notice");
					if (reson != null) {
						StringUtils.showToast(ChangeInfoActivity.this, reson);
					} else {
						StringUtils.showToast(ChangeInfoActivity.this, R.string.prmt_ch_info_fail);
					}
				} else {
					StringUtils.showToast(ChangeInfoActivity.this, R.string.prmt_ch_info_fail);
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
			// Editing the old box clears only the old-password prompt, and editing either new box
			// clears the shared new-password prompt, each only while that prompt is visible.
			case R.id.et_old_pwd:
				// 错误填写提示文本恢复
				if (tvPrmt_pwd_old.isShown()) {
					InputErrorUtil.dismissError(etOldPwd, R.drawable.input_bg, tvPrmt_pwd_old);
				}
				break;
			case R.id.et_pwd:
			case R.id.et_checkpwd:
				if (tvPrmt_pwd_new.isShown()) {
					InputErrorUtil.dismissError(layout_pwd_new, R.drawable.input_bg, tvPrmt_pwd_new);
				}
				break;

			}

		}
	};
}
