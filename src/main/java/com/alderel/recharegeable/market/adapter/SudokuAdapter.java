/*
 * Binds grid cells to SudokuItem entries, giving each cell its text and bitmap. The prompt icon
 * shows only on the cell whose text is exactly MY_ORDER, and only while the saved failorder count
 * is above zero. The count is read from AccountInfo each time a cell is bound, so the prompt
 * follows the stored value whenever the grid redraws.
 */
package com.alderel.recharegeable.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.view.SudokuView;

import java.util.List;

/** 九宫格的功能项：图标和名称，"我的订单"有未完成订单时显示新单提示 */
public class SudokuAdapter extends BaseAdapter {
	private static final String MY_ORDER = "我的订单";
	private Context context;
	private List<SudokuView.SudokuItem> items;

	public SudokuAdapter(Context context, List<SudokuView.SudokuItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.griditem_sudoku, parent, false);
		}
		SudokuView.SudokuItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.text);
		((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(item.image);
		ImageView promt = (ImageView) convertView.findViewById(R.id.imgpromt);
		// Visibility is set in both branches because a recycled cell may still show the prompt
		// from another item.
		if (MY_ORDER.equals(item.text) && AccountInfo.getFailorder(context) > 0) {
			promt.setVisibility(View.VISIBLE);
		} else {
			promt.setVisibility(View.GONE);
		}
		return convertView;
	}
}
