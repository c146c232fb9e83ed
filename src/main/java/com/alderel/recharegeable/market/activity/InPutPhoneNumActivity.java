/*
 * Lets the user type a phone number or pick one from the account's saved history, and hands it
 * back to the calling screen. onCreate loads the history for the current user id once, binds it to
 * the list through HistoryAdapter, and wires the clear and confirm buttons. A history pick and a
 * valid typed number both end in returnPhoneNum, which sets RESULT_OK with number and name and
 * closes the screen. Deleting a history row updates the database, the in-memory list and the title
 * visibility together.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.utils.HistroyPhoneNumDatabase;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.view.HistoryNumBean;

import java.util.ArrayList;

/**
 * 充值号码输入界面：输入号码或选取历史号码，以phoneNum、name返回给话费充值页（请求码202）
 */
public class InPutPhoneNumActivity extends BaseActivity {

	private EditText EditPhone;
	private TextView historyTitle;
	private ArrayList<HistoryNumBean> histroyList;
	private HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phonenum);
		((TextView) findViewById(R.id.TextTitle)).setText(R.string.rechargenum);
		// Only the back button of the title bar is used on this screen.
		findViewById(R.id.BtnBackSudoku).setVisibility(View.GONE);
		findViewById(R.id.BtnAccountMag).setVisibility(View.GONE);
		findViewById(R.id.BtnTitleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		EditPhone = (EditText) findViewById(R.id.EditPhone);
		historyTitle = (TextView) findViewById(R.id.historyTitle);
		// Loaded once; the delete handler below keeps this list and the database in step without
		// reloading.
		histroyList = HistroyPhoneNumDatabase.getHistroyList(this, AccountInfo.getUserId(this));
		adapter = new HistoryAdapter();
		ListView ListHistory = (ListView) findViewById(R.id.ListHistory);
		ListHistory.setAdapter(adapter);
		ListHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A history pick returns the saved name along with the number.
				returnPhoneNum(histroyList.get(position).number, histroyList.get(position).name);
			}
		});
		showHistoryTitle();

		findViewById(R.id.BtnCleanup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPhone.setText("");
				// Restores the normal background in case a failed check had set the error one.
				EditPhone.setBackgroundResource(R.drawable.input_bg);
			}
		});
		findViewById(R.id.BtnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper returns null for an invalid number, otherwise the number string sent
				// back to the caller.
				String phoneNum = StringUtils.getValidPhoneNumberValid(EditPhone.getText().toString());
				if (phoneNum == null) {
					EditPhone.setBackgroundResource(R.drawable.input_error_bg);
					Toast.makeText(InPutPhoneNumActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				} else {
					// A typed number has no name, so an empty string is sent.
					returnPhoneNum(phoneNum, "");
				}
			}
		});
	}

	private void returnPhoneNum(String phoneNum, String name) {
		Intent data = new Intent();
		data.putExtra("phoneNum", phoneNum);
		data.putExtra("name", name);
		setResult(RESULT_OK, data);
		finish();
	}

	private void showHistoryTitle() {
		historyTitle.setVisibility(histroyList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 历史号码列表：号码、姓名、删除按钮
	 */
	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return histroyList.size();
		}

		@Override
		public Object getItem(int position) {
			return histroyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(InPutPhoneNumActivity.this).inflate(R.layout.listitem_autocomplete, null);
			}
			final HistoryNumBean bean = histroyList.get(position);
			((TextView) convertView.findViewById(R.id.HistoryPhoneNum)).setText(bean.number);
			((TextView) convertView.findViewById(R.id.HistroyName)).setText(bean.name);
			// The listener is set again on every bind because rows are recycled. It captures this
			// row's bean, so a reused row always deletes the number it now shows.
			convertView.findViewById(R.id.DeleteHistoryItem).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HistroyPhoneNumDatabase.deleteData(InPutPhoneNumActivity.this, bean.number, AccountInfo.getUserId(InPutPhoneNumActivity.this));
					// Removing by object rather than by position keeps a stale bind-time position
					// from removing the wrong entry.
					histroyList.remove(bean);
					notifyDataSetChanged();
					// Hides the history title once the last entry is gone.
					showHistoryTitle();
				}
			});
			return convertView;
		}
	}
}
