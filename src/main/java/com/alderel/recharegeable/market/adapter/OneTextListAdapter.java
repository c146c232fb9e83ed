/*
 * Shows each string of a list as one text row, reusing recycled rows.
 */
package com.alderel.recharegeable.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

import java.util.List;

/**
 * 单行文字列表适配器（ListDialog中的号码、省份等选项）
 */
public class OneTextListAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public OneTextListAdapter(Context context, List<String> list) {
		this.context = context;
		// The list is kept by reference, so changes to it appear after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_single_item, null);
		}
		((TextView) convertView.findViewById(R.id.List_text)).setText(list.get(position));
		return convertView;
	}
}
