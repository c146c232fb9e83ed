/*
 * A ListView whose touch handling stretches a header when pulled down at the top and a footer
 * margin when pulled up at the bottom. On release past a threshold it fires onRefresh or
 * onLoadMore through IXListViewListener. The header's visible size is its layout height and the
 * footer's is its bottom margin. mRefreshing and mLoading block new requests until the caller ends
 * them with stopRefreshOther or stopLoadMore. mPulling marks a drag that was consumed.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表。位置0是头部，最后一项是底部，两者都不可选中。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90-pixel drag moves the header or footer by 50
	 * pixels.
	 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * The footer margin, in pixels, that must be exceeded on release to load more.
	 */
	private static final int LOAD_DELTA = 50;
	/**
	 * Milliseconds the refresh result stays visible before the header collapses.
	 */
	private static final int RESULT_DELAY = 1000;

	private IXListViewListener mListener;
	private View mHeader, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private ImageView mHeaderArrow, mHeaderImg, mFooterImg;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight;
	private boolean mEnableRefresh = true, mEnableLoad, mRefreshing, mLoading, mPulling;
	/**
	 * -1 means no finger position is tracked, so the first move after it counts as zero travel.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		// The content's fixed XML height is both the header's full size and the pull distance
		// needed to trigger a refresh.
		mHeaderHeight = mHeader.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderImg = (ImageView) mHeader.findViewById(R.id.xlistview_header_img);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.xlistview_header_progressbar);
		// 头部的可见高度由外层容器决定，内容固定高度、贴底显示
		LinearLayout box = new LinearLayout(context);
		box.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, and as the first header it takes list position 0.
		addHeaderView(box, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterImg = (ImageView) footer.findViewById(R.id.xlistview_footer_img);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer is a second way to load more, with the same guards as a pull.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnableLoad && !mLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Load-more starts disabled, so the footer stays hidden until the caller enables it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		mHeader.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		// Enabling or disabling also drops any loading state and collapses the footer, which
		// resets its hint.
		mLoading = false;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		setFooterMargin(0);
	}

	/** 结束刷新，code为1表示成功、0表示失败，message显示在头部 */
	public void stopRefreshOther(int code, String message) {
		showResult(mHeaderHint, mHeaderImg, mHeaderProgress, code, message);
		mHeaderArrow.setVisibility(GONE);
		// Only a successful refresh updates the last-refresh time.
		if (code == 1) {
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm:ss").format(new Date()));
		}
		// mRefreshing stays true during the delay, so pulling is blocked until the header
		// collapses. It is cleared before setHeaderHeight(0) so that call restores the normal hint
		// and arrow.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshing = false;
				setHeaderHeight(0);
			}
		}, RESULT_DELAY);
	}

	/** 结束加载更多，message显示在底部 */
	public void stopLoadMore(int code, String message) {
		// Unlike a refresh result, this one stays in the footer until the next drag or
		// setPullLoadEnable resets it.
		mLoading = false;
		showResult(mFooterHint, mFooterImg, mFooterProgress, code, message);
	}

	private void showResult(TextView hint, ImageView img, ProgressBar progress, int code, String message) {
		progress.setVisibility(GONE);
		hint.setVisibility(VISIBLE);
		hint.setText(message);
		img.setImageResource(code == 1 ? R.drawable.success_list : R.drawable.err);
		img.setVisibility(VISIBLE);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		// Negative heights clamp to 0, as when the finger moves back up past where the pull began.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
		// While a refresh runs, the loading indicator set by startRefresh is left alone.
		if (!mRefreshing) {
			// The header is ready once it reaches full content height. For example, 60 px of
			// content needs 108 px of finger travel at ratio 1.8.
			boolean ready = lp.height >= mHeaderHeight;
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderArrow.setVisibility(VISIBLE);
			mHeaderImg.setVisibility(GONE);
			mHeaderProgress.setVisibility(GONE);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
		if (!mLoading) {
			mFooterHint.setVisibility(VISIBLE);
			// The ready text appears only past LOAD_DELTA, matching the release check in
			// onTouchEvent.
			mFooterHint.setText(lp.bottomMargin > LOAD_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
			mFooterImg.setVisibility(GONE);
			mFooterProgress.setVisibility(GONE);
		}
	}

	private void startRefresh() {
		// This is set first so that setHeaderHeight skips its pull hints and leaves the loading
		// display below in place.
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(GONE);
		mHeaderImg.setVisibility(GONE);
		mHeaderProgress.setVisibility(VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This is set before the listener runs, so another tap or pull cannot start a second load.
		mLoading = true;
		mFooterHint.setVisibility(GONE);
		mFooterImg.setVisibility(GONE);
		mFooterProgress.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the list content moves under the
			// finger.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int footer = getFooterMargin();
			// The header grows only when all of these hold: the footer is collapsed, position 0 is
			// visible, and either the header is already open or the finger moves down. Returning
			// true consumes the move, so the list does not scroll at the same time.
			if (mEnableRefresh && !mRefreshing && footer == 0 && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Moving up shrinks the header again, and setHeaderHeight clamps it at 0.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				mPulling = true;
				return true;
			}
			// The footer is the last position, so this requires the footer to be on screen and
			// either already pulled out or the finger moving up.
			if (mEnableLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (footer > 0 || deltaY < 0)) {
				// An upward drag has a negative delta, so subtracting it grows the margin; for
				// example, 90 px up adds 50 px.
				setFooterMargin(footer - (int) (deltaY / PULL_RATIO));
				mPulling = true;
				return true;
			}
			break;
		default:
			// Every other action, including UP and CANCEL, ends the tracked gesture.
			mLastY = -1;
			if (mPulling) {
				// 拉动结束：超过头部高度则刷新，底部拉出足够距离则加载更多；不当作点击
				mPulling = false;
				// Only UP can start a request; a CANCEL just collapses the pulled parts.
				boolean up = ev.getAction() == MotionEvent.ACTION_UP;
				if (up && !mRefreshing && getHeaderHeight() >= mHeaderHeight) {
					startRefresh();
				} else if (!mRefreshing) {
					setHeaderHeight(0);
				}
				if (up && getFooterMargin() > LOAD_DELTA) {
					startLoadMore();
				}
				setFooterMargin(0);
				// The event still reaches ListView, so ListView ends its own gesture tracking as a
				// cancel.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
