/*
 * A compound view of a progress spinner, a status text and an icon. It switches between a loading
 * state and a failure state that carries a tap-to-retry link.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

public class CustomProgress extends LinearLayout {

	private ProgressBar pb;
	private TextView text;
	private ImageView icon;
	public CustomProgress(Context context) {
		this(context, null);
	}
	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.customprogress, this, true);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		text = (TextView) findViewById(R.id.text);
		icon = (ImageView) findViewById(R.id.icon);
	}

	/**
	 * Applies the resource to the progress bar only, not to this layout.
	 */
	public void setBackground(int resId) {
		pb.setBackgroundResource(resId);
	}

	public void setText(String t) {
		text.setText(t);
	}
	
	public void fail() {
		text.setText("加载失败,请检查网络.");
		SpannableString spStr = new SpannableString("刷新");

		// All three spans cover the whole word, so the link is red, bold italic and clickable
		// throughout.
		spStr.setSpan(new BackgroundColorSpan(Color.RED), 0, spStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spStr.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A tap returns to the loading look: spinner shown, icon hidden, and the text replaced,
		// which also removes the link.
		spStr.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				pb.setVisibility(View.VISIBLE);
				icon.setVisibility(View.INVISIBLE);
				text.setText("正在加载中...");
			}
		}, 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.append(spStr);
		// LinkMovementMethod routes taps to the ClickableSpan; without it the link would not
		// respond.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The failure state hides the spinner and shows the icon in its place.
		pb.setVisibility(View.INVISIBLE);
		icon.setVisibility(View.VISIBLE);
	}
}
