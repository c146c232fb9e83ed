/*
 * Shows the "more" menu screen, whose eight rows each open another screen, run a version check,
 * share text, fetch customer-service contacts or show the quit dialog. onClick tells the rows
 * apart by view id. The customer-service path shows a wait dialog, queues a POST on the inherited
 * httputil and, when getCustomServiceCallback runs, reads the saved response file for a phone and
 * email to pass to ServiceActivity. The wait dialog and the request queue are shared state:
 * closing or cancelling the dialog also stops every queued request. initTitle wires the title bar,
 * and onResume picks the account button image from the stored user type.
 */
package com.alderel.recharegeable.market.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.QuitDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetCustomService;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.update.VersionUpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends HttpActivity implements View.OnClickListener {
	private static final String TAG = "MoreActivity";

	protected TextView TextTitle;
	protected Button BtnBackSudoku, BtnTitleBack, BtnAccountMag;

	RelativeLayout notice11_list, update11_list, share11_list,
			advise11_list, service11_list, about11_list, setup11_list,
			exit11_list;

	private Context context;

	/**
	 * Created lazily by showCustomProgressDialog and set back to null by
	 * closeCustomProgressDialog, so each request after a close gets a freshly built dialog with
	 * its listeners attached again.
	 */
	private CircularProgressDialog customPrograssDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.more);
		// initTitle looks up the title bar views inside the layout just set, so it has to follow
		// setContentView.
		initTitle();
		notice11_list = (RelativeLayout) findViewById(R.id.notice11);
		update11_list = (RelativeLayout) findViewById(R.id.update11);
		share11_list = (RelativeLayout) findViewById(R.id.share11);
		advise11_list = (RelativeLayout) findViewById(R.id.advise11);
		service11_list = (RelativeLayout) findViewById(R.id.service11);
		about11_list = (RelativeLayout) findViewById(R.id.about11);
		setup11_list = (RelativeLayout) findViewById(R.id.setup11);
		exit11_list = (RelativeLayout) findViewById(R.id.exit11);
		// All eight rows share this activity as their listener, and onClick routes them by view
		// id.
		notice11_list.setOnClickListener(this);
		update11_list.setOnClickListener(this);
		share11_list.setOnClickListener(this);
		advise11_list.setOnClickListener(this);
		service11_list.setOnClickListener(this);
		about11_list.setOnClickListener(this);
		setup11_list.setOnClickListener(this);
		exit11_list.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the icon is read again from AccountInfo after returning from
		// another screen; user type 1 gets the account-management image and any other value gets
		// the complete-info image.
		if(BtnAccountMag != null){
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Only the branches that start an activity replace and use this intent; the other branches
		// leave it untouched.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.notice11:
			intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;

		case R.id.update11:
			VersionUpdateUtil.getInstance().setContext(MoreActivity.this)
					.checkGameCenterVersion(true);
			break;

		case R.id.share11:
			share();
			break;

		case R.id.advise11:
			intent = new Intent(this, AdviseActivity.class);
			startActivity(intent);
			break;

		case R.id.service11:
			getCustomService();
			break;

		case R.id.about11:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.setup11:
			intent = new Intent(this, SetUpActivity.class);
			startActivity(intent);
			break;

		case R.id.exit11:
			QuitDialog.quitDialogShow(this);
			break;
		}
	}

	/**
	 * The wait dialog is shown before the request is queued; the response body is written to
	 * getCustomService.json in the temp folder, and the callback reads it back through
	 * request.getFileSavePath().
	 */
	private void getCustomService() {
		showCustomProgressDialog();
		String postData = GetCustomService.getCustomServiceJson(context);
		HttpRequest request = new HttpRequest(this,
				Constant.getCustomService(), FileCache.getTempFilesFolderPath()
						+ "getCustomService.json", HttpConst.HTTP_POST, postData);
		request.setCallback(new getCustomServiceCallback());
		httputil.addHttpTask(request);
	}

	public class getCustomServiceCallback implements HttpFinishCallback {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			// Closing first means the dialog ends on success, on a parse error and on a network
			// failure alike.
			closeCustomProgressDialog();
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS:
				JSONObject json = JsonUtils.getJsonFromFile(request
						.getFileSavePath());
				// A missing phone or email key makes getString throw, and a null json object would
				// throw as well; either way the user sees the data-error toast instead of an open
				// ServiceActivity.
				try {
					String phone = json.getString("phone");
					String email = json.getString("email");
					Intent intent = new Intent(MoreActivity.this,
							ServiceActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("email", email);
					startActivity(intent);
				} catch (Exception e) {
					showToast(R.string.data_error);
				}
				break;
			default:
				showToast(R.string.net_error);
				break;
			}
		}
	}

	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	private void showToast(int strId) {
		Toast.makeText(this.getApplicationContext(), strId, Toast.LENGTH_SHORT)
				.show();
	}

	private void showToast(String string) {
		Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 展示等待对话框
	 */
	private void showCustomProgressDialog() {
		if (customPrograssDialog == null) {
			customPrograssDialog = CircularProgressDialog
					.getCircularProgressDialog(this);
			customPrograssDialog.setContent(R.string.please_wait);
			// The close button and cancelling do the same two things: the dialog is dropped and
			// every request queued on httputil is stopped.
			customPrograssDialog
					.setCloseButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeCustomProgressDialog();
							httputil.stopAllRequest();
						}
					});
			customPrograssDialog
					.setOnCancleListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							closeCustomProgressDialog();
							httputil.stopAllRequest();
						}
					});
		}
		customPrograssDialog.show();
	}

	/**
	 * 关闭等待对话框
	 */
	private void closeCustomProgressDialog() {
		// Nulling the field lets the next showCustomProgressDialog call build a new dialog instead
		// of reusing a closed one.
		if (customPrograssDialog != null) {
			customPrograssDialog.close();
			customPrograssDialog = null;
		}
	}

	/**
	 * Builds one text/plain ACTION_SEND intent for each installed activity that can receive one,
	 * pins each to its package, and shows them together in one chooser.
	 */
	private void share() {
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("text/plain");

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(it, 0);
		if (!resInfo.isEmpty()){
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				ActivityInfo activityInfo = info.activityInfo;

				 // The filter is a plain substring match on the package or class name, so any
				 // package that merely contains one of these words is skipped too.
				 if(activityInfo.packageName.contains("bluetooth") ||
				   activityInfo.name.contains("bluetooth") ||
				   activityInfo.packageName.contains("quicknote") ||
				   activityInfo.packageName.contains("appstore"))

				continue;

				if(activityInfo.packageName.contains("gm")||activityInfo.name.contains("mail"))
				{
					targeted.putExtra(Intent.EXTRA_TEXT,
							getResources().getString(R.string.share_data));
				}else if(activityInfo.packageName.contains("zxing")){
				    targeted.putExtra(Intent.EXTRA_TEXT,
				    getResources().getString(R.string.share_data));

				}else{
					targeted.putExtra(Intent.EXTRA_TEXT,
							getResources().getString(R.string.share_data));
				}
				// Pinning the package makes each intent open only its own app, so every kept app
				// appears once in the chooser.
				targeted.setPackage(activityInfo.packageName);
				targetedShareIntents.add(targeted);
			}
			// If every handler was filtered out, the method returns without showing anything.
			if (targetedShareIntents.isEmpty())
				return;
			// The first intent becomes the chooser's main target and is removed from the list, and
			// the rest go in as EXTRA_INITIAL_INTENTS; with three kept apps, one is the base
			// intent and two are extras.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), 
					getResources().getString(R.string.share_title));
			if(chooserIntent!=null)
			{
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
						targetedShareIntents.toArray(new Parcelable[] {}));
				try {
					// If no activity can handle the chooser, a short toast is shown instead of the
					// exception escaping.
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(
							MoreActivity.this,
							"Can't find share component to share",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Looks up the title bar views in the current layout; the back button finishes this activity
	 * and the account button opens AccountMgActivity.
	 */
	protected void initTitle() {

		TextTitle = (TextView) findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.more1);
		BtnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BtnAccountMag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						AccountMgActivity.class);
				startActivity(intent);
			}
		});
	}
}
