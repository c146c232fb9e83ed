/*
 * Account management screen with entries for successful orders, changing or completing account
 * info, switching accounts and quitting the current account. onResume shapes the views from the
 * stored user type and reveals the quit entry only for a type-1 account whose stored IMSI differs
 * from the device's IMSI, or IMEI when there is no IMSI. Quitting posts a user-detail request
 * through the inherited httputil and shows a progress dialog. On success userdetailCallback
 * overwrites the stored account fields with the response and the device identity, stops
 * order-state tasks and sends message 1 to the handler, which redraws the account views.
 */
package com.alderel.recharegeable.market.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetOrderState;
import com.alderel.recharegeable.market.json.GetUserDetail;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMgActivity extends HttpActivity implements View.OnClickListener {

	private static final String TAG = "AccountMgActivity";
	RelativeLayout rel_list_suc, rel_list_modfiy, rel_list_trans,
			rel_list_quitAccount, rel_list_fail, rel_list_deal;
	View line_quitAccount;
	Button btnBack;
	Button btnGoAccount;
	TextView tvTitle;
	TextView tvPhone;
	TextView acountItemText;
	ImageView imageViewQuestion;
	ImageView imageViewInfomationArrow;
	private LinearLayout layout_prmt;// 推广标识

	private CircularProgressDialog waitProDialog;

	/**
	 * Message 1 comes from userdetailCallback after new account data is saved, so the views here
	 * are rebuilt from AccountInfo rather than from the response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AccountMgActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Type 1 shows the stored phone and the change-info entry; any other type shows a
				// default-account label, the promotion layout and the complete-info entry with its
				// question icon.
				if (AccountInfo.getUserType(AccountMgActivity.this) == 1) {
					layout_prmt.setVisibility(View.GONE);
					tvPhone.setText(AccountInfo
							.getUserPhone(AccountMgActivity.this));
					acountItemText.setText(R.string.str_change_information);
					imageViewQuestion.setVisibility(View.GONE);
					imageViewInfomationArrow.setVisibility(View.VISIBLE);
				} else {
					tvPhone.setText("默认账号");
					layout_prmt.setVisibility(View.VISIBLE);
					acountItemText.setText(R.string.str_perfect_information);
					imageViewQuestion.setVisibility(View.VISIBLE);
					imageViewInfomationArrow.setVisibility(View.GONE);
				}
				// Hidden unconditionally because the device identity was just saved as the
				// account's IMSI, so onResume's mismatch test no longer reveals the row.
				rel_list_quitAccount.setVisibility(View.GONE);
				line_quitAccount.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_mg);

		rel_list_suc = (RelativeLayout) findViewById(R.id.rel_first);
		rel_list_modfiy = (RelativeLayout) findViewById(R.id.rel_four);
		rel_list_trans = (RelativeLayout) findViewById(R.id.rel_five);

		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvTitle.setText("账户管理");
		// Hides the title-bar account button, which on other screens opens this same screen.
		btnGoAccount.setVisibility(View.GONE);
		tvPhone = (TextView) findViewById(R.id.text_num);
		acountItemText = (TextView) findViewById(R.id.text_cat4);
		imageViewQuestion = (ImageView) findViewById(R.id.text_cat_question4);
		imageViewInfomationArrow = (ImageView) findViewById(R.id.text_cat_arrow4);

		layout_prmt = (LinearLayout) findViewById(R.id.layout_prmt);

		rel_list_suc.setOnClickListener(this);
		rel_list_modfiy.setOnClickListener(this);
		rel_list_trans.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// The quit row gets its click listener only in onResume, and only when it is revealed
		// there.
		this.rel_list_quitAccount = (RelativeLayout) this
				.findViewById(R.id.rel_quitAccount);
		this.line_quitAccount = this.findViewById(R.id.line_quitAccount);

		this.waitProDialog = CircularProgressDialog
				.getCircularProgressDialog(this);

		// Both the close button and cancelling the dialog stop every request queued in httputil
		// before closing, so dismissing the dialog either way also abandons the user-detail fetch.
		waitProDialog
				.setCloseButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						httputil.stopAllRequest();
						waitProDialog.close();
					}
				});
		waitProDialog
				.setOnCancleListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						httputil.stopAllRequest();
						waitProDialog.close();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AccountInfo.getUserType(this) == 1) {
			acountItemText.setText(R.string.str_change_information);
			imageViewQuestion.setVisibility(View.GONE);
			imageViewInfomationArrow.setVisibility(View.VISIBLE);
			tvPhone.setText(AccountInfo.getUserPhone(this));
			layout_prmt.setVisibility(View.GONE);

			// Falls back to IMEI when getIMSI returns null; userdetailCallback saves with the same
			// rule, so the two values match after a quit.
			String imsi = (PhoneStateUtils.getIMSI(this) == null ? PhoneStateUtils
					.getIMEI(this) : PhoneStateUtils.getIMSI(this));
			String usr_imsi = AccountInfo.getImsi(this);
			// Only reveals the row and attaches its listener; it is hidden again by handler
			// message 1.
			if (!imsi.equals(usr_imsi)) {
				line_quitAccount.setVisibility(View.VISIBLE);
				rel_list_quitAccount.setVisibility(View.VISIBLE);
				rel_list_quitAccount.setOnClickListener(this);
			}
		} else {
			acountItemText.setText(R.string.str_perfect_information);
			imageViewQuestion.setVisibility(View.VISIBLE);
			imageViewInfomationArrow.setVisibility(View.GONE);
			layout_prmt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rel_first:
			showNavActivity("suc");
			break;
		case R.id.rel_four:
			// Type 1 users edit existing info in ChangeInfoActivity; every other type is sent to
			// PerfectsInfoActivity to complete theirs.
			if (AccountInfo.getUserType(this) == 1) {
				intent = new Intent(AccountMgActivity.this,
						ChangeInfoActivity.class);
			} else {
				intent = new Intent(AccountMgActivity.this,
						PerfectsInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.rel_five:
			Intent intentChangeAccount = new Intent(this,
					ChangeAccountActivity.class);
			startActivity(intentChangeAccount);
			break;
		case R.id.rel_quitAccount:
			onClickQuitAccount();
			break;
		case R.id.BtnTitleBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The response body is written to getUserDetail.json in the temp folder, and the callback
	 * reads it back through request.getFileSavePath; the dialog shown here is closed by the
	 * callback or by its close and cancel listeners.
	 */
	private void onClickQuitAccount() {
		String postData = GetUserDetail.getUserDetailJson(this);
		String filePath = FileCache.getTempFilesFolderPath()
				+ "getUserDetail.json";
		HttpRequest request = new HttpRequest(this,
				Constant.getUserDetailUrl(), filePath,
				HttpConst.HTTP_POST, postData);
		request.setCallback(userdetailCallback);
		httputil.addHttpTask(request);
		this.waitProDialog.show();
	}

	private HttpFinishCallback userdetailCallback = new HttpFinishCallback() {

		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closed first so that every result, including errors, ends the wait.
			waitProDialog.close();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				String result = JsonUtils.readDataFromFile(request
						.getFileSavePath());
				// An empty or missing response file counts as a data error, not a network error,
				// and leaves stored data unchanged.
				if (StringUtils.isEmpty(result)) {
					StringUtils
							.showToast(AccountMgActivity.this, R.string.data_error);
					break;
				}
				Log.v(TAG, "userdetailResultJson: " + result);
				try {
					// All five keys are read before anything is saved, so a missing or mistyped
					// key throws before AccountInfo changes.
					JSONObject js = new JSONObject(result);
					String user_phone = js.getString("user_phone");
					String last_phone = js.getString("last_phone");
					int user_type = js.getInt("user_type");
					int user_id = js.getInt("user_id");
					int failorder = js.getInt("failorder");
					AccountInfo.setUserPhone(AccountMgActivity.this, user_phone);
					AccountInfo.setLastRechargePhone(AccountMgActivity.this,
							last_phone);
					AccountInfo.setUserType(AccountMgActivity.this, user_type);
					AccountInfo.setUserId(AccountMgActivity.this, user_id);
					AccountInfo.setFailorder(AccountMgActivity.this, failorder);
					// Saves the device identity as the account IMSI with the same IMSI-or-IMEI
					// rule used in onResume.
					String imsi = (PhoneStateUtils.getIMSI(AccountMgActivity.this) == null ? PhoneStateUtils
							.getIMEI(AccountMgActivity.this) : PhoneStateUtils
							.getIMSI(AccountMgActivity.this));
					AccountInfo.setImsi(AccountMgActivity.this, imsi);
					// 停止监听
					GetOrderState.stopAllRunableTask();
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					StringUtils.showToast(AccountMgActivity.this,
							R.string.data_error);
					return;
				}
				break;
			default:
				StringUtils.showToast(AccountMgActivity.this, R.string.net_error);
				break;
			}
		}

	};

	/**
	 * The mode goes into the "MOD" extra for XListViewActivity; the successful-orders row passes
	 * "suc".
	 */
	private void showNavActivity(String sMode) {
		Intent intent = new Intent(AccountMgActivity.this,
				XListViewActivity.class);
		intent.putExtra("MOD", sMode);
		startActivity(intent);
	}

}
