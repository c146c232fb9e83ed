package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alderel.recharegeable.market.activity.MainActivity;

public class HomeViewPager extends ViewPager {
    private static final String TAG = "HomeViewPager";

    private boolean willIntercept = true;// 是否拦截点击事件
    private MainActivity context;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException.
     */
    public HomeViewPager(Context context) {
        super(context);
        this.context = (MainActivity) context;
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (MainActivity) context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While willIntercept is true (the default) the pager takes every touch away from its
        // children; setTouchIntercept(false) lets them have it.
        return willIntercept;
    }

    public void setTouchIntercept(boolean value) {
        willIntercept = value;
    }

}
