/*
 * Runs a feedback screen where the user picks a feedback type from a list dialog filled from a
 * string array, types a message and submits it. onCreate builds the type dialog and wires the
 * title bar, selector row and submit button. On submit, both fields are checked, a progress dialog
 * is shown, and a POST request is queued on httputil. The request's callback closes the progress
 * dialog, reads the saved JSON reply and either finishes the screen or shows an error toast. The
 * chosen list position is kept in feedbackType and sent as the numeric type.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetFeedBack;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONObject;

/**
 * 意见反馈页
 * 
 */
public class AdviseActivity extends HttpActivity implements View.OnClickListener {
	private static final String TAG = "AdviseActivity";
	private EditText advise_content;
	protected TextView TextTitle;
	protected Button BtnBackSudoku;
	protected Button BtnTitleBack;
	protected Button BtnAccountMag;
	private Button submit;
	private ListDialog typeDialog;
	private CircularProgressDialog PrograssDialog;
	private TextView select_text_list;
	protected RelativeLayout select_btn;
	private String[] texts;
	/**
	 * List position of the chosen feedback type, sent as the type value; stays 0 until a row is
	 * picked, so picking the third row sends 2.
	 */
	private int feedbackType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter reads this array for its row count and labels, so it must be loaded before
		// the dialog is ever shown.
		texts = getResources().getStringArray(R.array.feedback_texts);
		typeDialog = ListDialog.getListDialog(this);
		typeDialog.setDialogTitle("反馈类型");
		typeDialog.initListView(new TypeListAdapter(this), new ListviewItemClickListener());
		setContentView(R.layout.advise);
		initTitle();
		advise_content = (EditText) findViewById(R.id.advise_content);
		submit = (Button) findViewById(R.id.btn_commit);
		select_text_list = (TextView) findViewById(R.id.select_text);
		select_btn = (RelativeLayout) findViewById(R.id.advise_select_btn);
		select_btn.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (BtnAccountMag != null) {
			// A user type of 1 gets the account-management icon; any other value gets the
			// complete-info icon. Checked on every resume so the icon follows changes made on
			// other screens.
			if (AccountInfo.getUserType(this) != 1)
			{
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else
			{
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	// 初始化title
	protected void initTitle()
	{
		TextTitle = (TextView) findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.more_advise);
		BtnTitleBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		BtnAccountMag.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AdviseActivity.this, AccountMgActivity.class);
				startActivity(intent);
			}
		});

	}

	/** 显示列表Dialog */
	private void showListDialog()
	{
		if (typeDialog != null)
		{
			typeDialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.advise_select_btn:
				showListDialog();
				break;
			case R.id.btn_commit:
				onBtnOk();
				break;
		}
	}

	private void onBtnOk()
	{
		// The type is checked before the content, so only one toast appears even when both fields
		// are empty.
		if (StringUtils.isEmpty(select_text_list.getText().toString()))
		{
			showToast("请选择反馈类型");
		} else if (StringUtils.isEmpty(advise_content.getText().toString()))
		{
			showToast("请填写反馈内容");
		} else
		{
			showProgressDialog();
			// The email argument is always sent as an empty string from this screen.
			sumbitFeedback(feedbackType, advise_content.getText().toString(), "");
		}
	}

	private void showProgressDialog()
	{
		// Built lazily and rebuilt after each close, because closeProgressDialog clears the field;
		// both the close button and a cancel stop every queued request.
		if (PrograssDialog == null)
		{
			PrograssDialog = CircularProgressDialog.getCircularProgressDialog(this);
			PrograssDialog.setContent(R.string.str_sumbiting);
			PrograssDialog.setCloseButtonClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					closeProgressDialog();
					httputil.stopAllRequest();
				}
			});
			PrograssDialog.setOnCancleListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					closeProgressDialog();
					httputil.stopAllRequest();
				}
			});
		}
		PrograssDialog.show();
	}

	private void closeProgressDialog()
	{
		if (PrograssDialog != null)
		{
			PrograssDialog.close();
			// Clearing the reference makes the next showProgressDialog create a fresh dialog with
			// its listeners attached again.
			PrograssDialog = null;
		}
	}

	/** 提交建议内容 */
	private void sumbitFeedback(int type,String content, String email)
	{
	 
		String postData= GetFeedBack.getFeedBackJson(this, type, content, email);
		 
		// The reply is written to a fixed file name in the temp folder, so each submission
		// overwrites the previous reply; the callback reads it back through getFileSavePath.
		HttpRequest request = new HttpRequest(this, Constant.getFeedBack(), FileCache.getTempFilesFolderPath() + "sumbitFeedback.json", HttpConst.HTTP_POST, postData);
		request.setCallback(new sumbitFeedBackCallback());
		httputil.addHttpTask(request);
	}

	private void showToast(int strId)
	{
		Toast.makeText(getApplicationContext(), strId, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String string)
	{
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}

	/** from http finish callback */
	public class sumbitFeedBackCallback implements HttpFinishCallback
	{
		public sumbitFeedBackCallback()
		{

		}

		@Override
		public void finishCallback(HttpRequest request, int resultMsg)
		{

			// Closed first so the spinner goes away whatever the outcome.
			closeProgressDialog();
			switch (resultMsg)
			{
				case HttpConst.HTTP_REQUEST_SUCCESS:

					// Any exception while reading the reply, such as a JSONException for a missing
					// "result" or "notice" key, ends in the data-error toast below.
					JSONObject json = JsonUtils.getJsonFromFile(request.getFileSavePath());
					try
					{
						// The result is compared as the string "200"; on a match the screen closes
						// after the success toast, otherwise the server's notice text is appended
						// to the failure message.
						if (json.getString("result").equals("200"))
						{
							showToast(R.string.advise_submit_success);
							finish();
						} else
						{
							String notice = json.getString("notice");

							showToast(getResources().getString(R.string.advise_submit_fail) + notice);
						}
					} catch (Exception e)
					{
						showToast(R.string.data_error);
					}

					break;
				// Every result code other than success is reported as a network error, without
				// looking at the reply file.
				default:
					showToast(R.string.net_error);
					break;
			}
		}
	}

	/**
	 * Rows reuse the listitem_sum layout and read labels straight from the activity's texts array,
	 * so the row count equals texts.length.
	 */
	public class TypeListAdapter extends BaseAdapter
	{

		private Context context;

		public TypeListAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return texts.length;

		}

		@Override
		public Object getItem(int position)
		{

			return texts[position];
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		class ViewHolder
		{
			TextView TextRechargeSum, TextTrueSum;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// Inflated with a null parent because a new row is only made when there is no
				// recycled view.
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_sum, null);
				holder.TextRechargeSum = (TextView) convertView.findViewById(R.id.TextFixedRechargeSum);
				holder.TextTrueSum = (TextView) convertView.findViewById(R.id.TextFixedTrueSum);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows have their background reset to transparent on every bind.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.TextRechargeSum.setText(texts[position]);
			// The layout has two text views and only the first is used, so the second is cleared
			// on every bind in case a recycled row still holds text.
			holder.TextTrueSum.setText("");
			return convertView;
		}
	}

	public class ListviewItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The dialog closes, then the chosen label, its position and a black text colour are
			// applied to the selector row; the non-empty label is what onBtnOk checks to allow
			// submitting.
			typeDialog.dismiss();
			select_text_list.setText(texts[position]);
			feedbackType=position;
			select_text_list.setTextColor(getResources().getColor(R.color.black));
		}
	}

}
