/*
 * Runs the password-reset screen, where a user asks for an SMS code for a phone number and then
 * sets a new password with that code. Button clicks check the input fields and queue POST requests
 * on the inherited httputil, showing a progress dialog while they run. The two HttpFinishCallback
 * objects parse the saved JSON responses and post message codes to handler, which updates the UI.
 * A Timer thread posts the same MSG_TIME message once per second to count down the resend button,
 * and the static Constant.getMsgTime, set after a successful code request, limits how often a new
 * code can be requested.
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

/**
 * The click listener for the screen's buttons; the text fields report edits through
 * textChangedListener.
 */
public class FindPasswordActivity extends HttpActivity implements View.OnClickListener {

	public static final String TAG = "FindPasswordActivity";

	/**
	 * Endpoint that sends the SMS code; its JSON body comes from getMsgCodeJson.
	 */
	private final String URL_GET_MSGCODE = "http://api.market.example:8088/protocol/v4_0/retakepwdcode";

	/**
	 * Endpoint that sets the new password; its JSON body comes from findPwdJson.
	 */
	private final String URL_FIND_PWD = "http://api.market.example:8088/protocol/v4_0/retakepassword";

	/**
	 * The what codes handler switches on: the network callbacks post the first four and the Timer
	 * thread posts MSG_TIME.
	 */
	private final int GET_MSG_FAIL = 100;
	private final int GET_MSG_SUCESS = 101;
	private final int FIND_PWD_FAIL = 103;
	private final int FIND_PWD_SUCCESS = 104;
	private final int MSG_TIME = 105;

	private EditText etAccount, etPwd, etCheckPwd, etCheckCode;

	private TextView tvTitle, tvPrmt_account, tvPrmt_checkcode, tvPrmt_pwd;

	private CircularProgressDialog waitProDialog;

	private Button btnBack, btnAccount, btnSudoku, btnSure, btnGetCheckCode;

	private LinearLayout layout_pwd, layout_info;

	/**
	 * The running countdown thread, or null; set after a successful code request and cleared by
	 * handleError on result 303.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		tvTitle = (TextView) findViewById(R.id.TextTitle);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etCheckPwd = (EditText) findViewById(R.id.et_checkpwd);
		etCheckCode = (EditText) findViewById(R.id.et_checkcode);
		tvPrmt_account = (TextView) findViewById(R.id.prmt_account);
		tvPrmt_checkcode = (TextView) findViewById(R.id.prmt_checkcode);
		tvPrmt_pwd = (TextView) findViewById(R.id.prmt_pwd);
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnGetCheckCode = (Button) findViewById(R.id.btn_checkcode);
		layout_info = (LinearLayout) findViewById(R.id.layout_info);

		// Runs only after every view field above is assigned, because initData uses them.
		initData();
	}

	private void initData() {
		waitProDialog = CircularProgressDialog
				.getCircularProgressDialog(this);
		// Closing or cancelling the progress dialog also stops all queued requests, so a callback
		// for a dropped request does not run into a closed screen.
		waitProDialog
				.setCloseButtonClickListener(new View.OnClickListener() {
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
		tvTitle.setText(R.string.title_find_pwd);

		btnAccount.setVisibility(View.INVISIBLE);
		btnSudoku.setVisibility(View.VISIBLE);

		// Shows the stored phone number as a hint and hides the row when nothing is stored.
		String phone = AccountInfo.getUserPhone(this);
		TextView tvInfo = (TextView) layout_info.findViewById(R.id.tv_info);
		tvInfo.setText(phone);
		if (StringUtils.isEmpty(phone)) {
			layout_info.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnSudoku.setOnClickListener(this);
		btnGetCheckCode.setOnClickListener(this);
		// The code button starts disabled; textChangedListener enables it once the account field
		// holds 11 characters.
		btnGetCheckCode.setClickable(false);

		etAccount.addTextChangedListener(new InputBoxTextWatcher(etAccount,
				textChangedListener));
		etPwd.addTextChangedListener(new InputBoxTextWatcher(etPwd,
				textChangedListener));
		etCheckPwd.addTextChangedListener(new InputBoxTextWatcher(etCheckPwd,
				textChangedListener));
		etCheckCode.addTextChangedListener(new InputBoxTextWatcher(
				etCheckCode, textChangedListener));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			UISetHelper.hideSoftKeyBoard(this);
			onBtnSure();
			break;
		case R.id.btn_checkcode:
			UISetHelper.hideSoftKeyBoard(this);
			onBtnGetCheckCode();
			break;
		case R.id.BtnTitleBack:
			onBtnBack();
			break;
		case R.id.BtnBackSudoku:
			onBtnBackSudoku();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the title back button: it finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBtnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBtnBack() {
		this.finish();
	}

	private void onBtnBackSudoku() {
		MainActivity.goToSudoku(this);
	}

	private void onBtnSure() {
		String phone = etAccount.getText().toString().trim();
		String pwd_1 = etPwd.getText().toString().trim();
		String pwd_2 = etCheckPwd.getText().toString().trim();
		String msgCode = etCheckCode.getText().toString().trim();

		// Only the first failed check shows an error: all empty checks come before format checks,
		// and the match check comes last. For example, a filled phone with an empty code and bad
		// passwords shows only the empty-code error.
		if (StringUtils.isEmpty(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
					tvPrmt_account, R.string.prmt_account_empty);
		} else if (StringUtils.isEmpty(msgCode)) {
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,
					tvPrmt_checkcode, R.string.prmt_checkcode_empty);
		} else if (StringUtils.isEmpty(pwd_1) || StringUtils.isEmpty(pwd_2)) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,
					tvPrmt_pwd, R.string.prmt_pwd_empty);
		} else if (!InputErrorUtil.isVolidMobile(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
					tvPrmt_account, R.string.prmt_account_bad);
		} else if (!InputErrorUtil.isVolidCheckCode(msgCode)) {
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,
					tvPrmt_checkcode, R.string.prmt_checkcode_bad);
		} else if (!(InputErrorUtil.isVolidPassword(pwd_1) && InputErrorUtil
				.isVolidPassword(pwd_2))) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,
					tvPrmt_pwd, R.string.prmt_pwd_bad);
		} else if (!pwd_2.equals(pwd_1)) {
			InputErrorUtil.showError(layout_pwd, R.drawable.input_error_bg,
					tvPrmt_pwd, R.string.prmt_pwd_notmatch);
		} else {
			// pwd_2 is passed, but it equals pwd_1 at this point.
			String jsonReq = findPwdJson(phone, pwd_2, msgCode);
			String fileSavePath = FileCache.getTempFilesFolderPath();

			// Both requests save their response to the same temp file, named after TAG, which the
			// callbacks read back through getFileSavePath.
			HttpRequest request = new HttpRequest(this, URL_FIND_PWD,
					fileSavePath + File.separator + TAG, HttpConst.HTTP_POST,
					jsonReq);
			request.setCallback(findPwdCallBack);
			httputil.addHttpTask(request);
			waitProDialog.show();
		}
	}

	private void onBtnGetCheckCode() {
		String phone = etAccount.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
					tvPrmt_account, R.string.prmt_account_empty);
		} else if (!InputErrorUtil.isVolidMobile(phone)) {
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
					tvPrmt_account, R.string.prmt_account_bad);
		} else {
			// The limit is shared through the static Constant.getMsgTime, which is set only after
			// a result 200. If the last success was at 1,000,000 ms and the click is at 1,045,000
			// ms, the gap is 45,000 < 60,000, so a toast shows and no request is sent.
			long cur_time = System.currentTimeMillis();
			// at most one SMS request per minute
			if (cur_time - Constant.getMsgTime < 60000L) {
				StringUtils.showToast(this, "获取短信不到1分钟,请稍后再试");
			} else {
				String jsonReq = getMsgCodeJson(phone);
				String fileSavePath = FileCache.getTempFilesFolderPath();

				HttpRequest request = new HttpRequest(this, URL_GET_MSGCODE,
						fileSavePath + File.separator + TAG,
						HttpConst.HTTP_POST, jsonReq);
				request.setCallback(getSmsCallBack);
				httputil.addHttpTask(request);
				waitProDialog.show();
			}
		}
	}

	/**
	 * Runs when a code request finishes. It closes the progress dialog first, then reads the saved
	 * response and turns its "result" field into a handler message.
	 */
	public HttpFinishCallback getSmsCallBack = new HttpFinishCallback() {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			waitProDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils
						.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					StringUtils.showToast(FindPasswordActivity.this,
							"数据异常,请稍后再试");
				} else {
					Log.v(TAG, "GetMsgCodeResultJson: " + result);
					try {
						JSONObject rjson = new JSONObject(result);
						String resultCode = rjson.getString("result");
						// On 200, the request time is recorded for the one-minute limit and a new
						// Timer is made, which starts the countdown.
						if (resultCode.equals("200")) {
							handler.sendEmptyMessage(GET_MSG_SUCESS);
							Constant.getMsgTime = System.currentTimeMillis();
							timer = new Timer();
						} else if(resultCode.equals("300")) {
							String notice = rjson.getString("notice");
							Bundle data = new Bundle();
							data.putString("notice", notice);
							
							Message msg = new Message();
							msg.what = GET_MSG_FAIL;
							msg.setData(data);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(GET_MSG_FAIL);
						}

					} catch (JSONException e) {
						StringUtils.showToast(FindPasswordActivity.this,
								R.string.data_error);
					}
				}
				break;
			default:
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.net_error);
				break;
			}

		}
	};

	/**
	 * Runs when a reset request finishes. A 200 result reports success, and any other result sends
	 * both "notice" and the result code on to handleError through handler.
	 */
	public HttpFinishCallback findPwdCallBack = new HttpFinishCallback() {

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			waitProDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils
						.readDataFromFile(request.getFileSavePath());
				if (StringUtils.isEmpty(result)) {
					StringUtils.showToast(FindPasswordActivity.this,
							"数据异常,请稍后再试");
				} else {
					Log.v(TAG, "FindPwdResultJson: " + result);
					try {
						JSONObject rjson = new JSONObject(result);
						String resultCode = rjson.getString("result");
						if (resultCode.equals("200")) {
							handler.sendEmptyMessage(FIND_PWD_SUCCESS);
						} else {
							String notice = rjson.getString("notice");
							Bundle data = new Bundle();
							data.putString("notice", notice);
							data.putString("result", resultCode);
							
							Message msg = new Message();
							msg.what = FIND_PWD_FAIL;
							msg.setData(data);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						StringUtils.showToast(FindPasswordActivity.this,
								R.string.data_error);
					}
				}
				break;
			default:
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.net_error);
				break;
			}
		}
	};

	/**
	 * All UI changes from the callbacks and the Timer thread go through this Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MSG_FAIL:
			{
				 Bundle data = msg.getData();
				 // A GET_MSG_FAIL with a "notice" shows that text under the account field; without
				 // one it falls back to the general failure toast.
				 if (data!=null) {
					String reson = data.getString("notice");
					if (reson!=null) {
						InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
								tvPrmt_account, reson);
						break;
					}
				}
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.prmt_get_msg_fail);
				break;
			}
			case GET_MSG_SUCESS:
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.prmt_get_msg_success);
				break;
			case FIND_PWD_FAIL:
				
				Bundle bundle = msg.getData();
				// Only when both "notice" and "result" are present is the code passed to
				// handleError; otherwise a general failure toast is shown.
				if (bundle!=null) {
					String notice = bundle.getString("notice");
					if (notice!=null) {
						String code = bundle.getString("result");
						if (code!=null) {							
							handleError(code,notice);
							break;
						}
					}
				}
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.prmt_find_pwd_fail);
				break;
			case FIND_PWD_SUCCESS:
				StringUtils.showToast(FindPasswordActivity.this,
						R.string.prmt_find_pwd_success);
				// After a successful reset the screen closes.
				finish();
				break;
			// arg1 holds the seconds left. While it is above 0, the phone field is locked and the
			// button shows the count. At 0 or below, the field is unlocked, and the button is
			// enabled again only if the phone still has 11 characters, the same rule
			// textChangedListener uses.
			case MSG_TIME:
				int time = msg.arg1;
				if(time > 0) {
					etAccount.setLongClickable(false);
					etAccount.setFocusable(false);
					etAccount.setFocusableInTouchMode(false);
					btnGetCheckCode.setClickable(false);
					btnGetCheckCode.setBackgroundResource(R.drawable.btn_dark_bg);
					btnGetCheckCode.setTextColor(getResources().getColor(R.color.inputtext_color));
					btnGetCheckCode.setText((time + "秒后可重新获取"));
				} else {
					etAccount.setLongClickable(true);
					etAccount.setFocusable(true);
					etAccount.setFocusableInTouchMode(true);
					if (etAccount.getText().length() == 11) {
						btnGetCheckCode.setClickable(true);
						btnGetCheckCode.setBackgroundResource(R.drawable.btn_red_bg);
						btnGetCheckCode.setTextColor(getResources().getColor(R.color.white));
					} else {
						btnGetCheckCode.setClickable(false);
						btnGetCheckCode.setBackgroundResource(R.drawable.btn_gray_bg);
						btnGetCheckCode.setTextColor(getResources().getColor(R.color.inputtext_color));
					}
					btnGetCheckCode.setText("立即获取短信验证码");
				}
				break;
			}
		};
	};

	/**
	 * Maps the server result code of a failed reset to where the message is shown: a toast for 300
	 * and unknown codes, the account field for 301 and 304, and the code field for 302 and 303.
	 * The code text is trimmed and parsed as an int.
	 */
	private void handleError(String errcode,String reson) {
		int code = Integer.parseInt(errcode.trim());

		switch (code) {
		case 300:
			StringUtils.showToast(FindPasswordActivity.this,
					reson);
			break;
		case 304:
		case 301:
			InputErrorUtil.showError(etAccount, R.drawable.input_error_bg,
					tvPrmt_account, reson);
			break;
		case 302:
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,
					tvPrmt_checkcode, reson);
			break;
		// Result 303 stops the countdown and sends MSG_TIME with -1 to reset the button at once. A
		// new request is still blocked until 60 seconds after the last successful one.
		case 303:
			if (timer != null) {
				timer.stopRun();
				timer = null;
			}
			Message msg = new Message();
			msg.what = MSG_TIME;
			msg.arg1 = -1;
			handler.sendMessage(msg);
			InputErrorUtil.showError(etCheckCode, R.drawable.input_error_bg,
					tvPrmt_checkcode, reson);
			break;

		default:
			StringUtils.showToast(FindPasswordActivity.this,
					reson);
			break;
		}
	}

	/**
	 * Builds the code-request body from the channel id, the stored user id and the phone number
	 * typed in.
	 */
	private String getMsgCodeJson(String phone) {
		JSONObject js = new JSONObject();
		try {
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("user_id", AccountInfo.getUserId(this));
			js.put("phone_number", phone);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "GetMsgCodeReqJson: " + js.toString());
		return js.toString();
	}

	private String findPwdJson(String phone, String pwd, String msgCode) {
		JSONObject js = new JSONObject();
		try {
			// The new password is sent only as its MD5 hash from MD5Util, computed from
			// pwd.getBytes() in the platform default charset.
			String en_pwd = MD5Util.getMD5(pwd.getBytes());
			js.put("channel_id", PhoneStateUtils.getChannel(this));
			js.put("phone_number", phone);
			js.put("retakepwd_code", msgCode);
			js.put("new_pwd", en_pwd);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the phone number is logged, not the request JSON that holds the hashed password and
		// the code.
		Log.v(TAG, "FindPwdReqJson: phone_number=" + phone);
		return js.toString();
	}

	// Counts the resend delay down once per second, posting MSG_TIME updates
	private class Timer extends  Thread {
		/**
		 * time_count starts at 60 and the loop runs while it is 0 or more, so 61 MSG_TIME messages
		 * are posted, 60 down to 0, about one second apart; the message for 0 re-enables the
		 * button.
		 */
		private int time_count = 60;
		private volatile boolean flag = true;

		public Timer() {
			// The thread starts as soon as it is constructed, so creating a Timer begins the
			// countdown.
			this.start();
		}

		public void stopRun() {
			// flag is volatile so the worker thread sees a stop made on the UI thread. The thread
			// may still post one more message if it is sleeping when stopped.
			flag = false;
		}

		@Override
		public void run() {
			// The loop also stops when the activity is finishing, so no updates are posted to a
			// closed screen.
			while (flag && !isFinishing() && time_count >= 0) {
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

	/**
	 * Runs after each edit in the four input fields.
	 */
	private InputBoxTextWatcher.TextChangedListener textChangedListener = new InputBoxTextWatcher.TextChangedListener() {

		@Override
		public void afterTextChanged(EditText v, Editable s) {
			switch (v.getId()) {
			case R.id.et_account:
				// The 11-character rule matches the check in the MSG_TIME branch of handler; it
				// only counts characters, while the click still runs isVolidMobile.
				if (etAccount.getText().length() == 11) {
					btnGetCheckCode.setClickable(true);
					btnGetCheckCode.setBackgroundResource(R.drawable.btn_red_bg);
					btnGetCheckCode.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnGetCheckCode.setClickable(false);
					btnGetCheckCode.setBackgroundResource(R.drawable.btn_gray_bg);
					btnGetCheckCode.setTextColor(getResources().getColor(R.color.inputtext_color));
				}
				// Typing in a field clears the error shown for it; both password fields share one
				// error area around layout_pwd.
				if (tvPrmt_account.isShown())
					InputErrorUtil.dismissError(etAccount,
							R.drawable.input_bg, tvPrmt_account);
				break;
			case R.id.et_pwd:
			case R.id.et_checkpwd:
				if (tvPrmt_pwd.isShown())
					InputErrorUtil.dismissError(layout_pwd,
							R.drawable.input_bg, tvPrmt_pwd);
				break;
			case R.id.et_checkcode:
				if (tvPrmt_checkcode.isShown())
					InputErrorUtil.dismissError(etCheckCode,
							R.drawable.input_bg, tvPrmt_checkcode);
				break;
			}
		}
	};

}
