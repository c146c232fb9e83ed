/*
 * A button that toggles between two options by where it is touched, drawing resId1 for option 0
 * and resId2 for option 1 as its background.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class AmountButton extends Button {
	boolean pressed=false;
	
	int w;
	int resId1;
	int resId2;
	int index;
	int indexId;
	int currentX;
	private boolean isfirstClickable;
	public AmountButton(Context context) {
		super(context);
		
	}
	public AmountButton(Context context,int index,int resId1,int resId2,boolean isfirstClickable) {
		super(context);
		setResource(index, resId1, resId2,isfirstClickable);	
		
	}
	public AmountButton(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}
	public void setResource(int index,int resId1,int resId2,boolean isfirstClickable){
		this.resId1=resId1;
		this.resId2=resId2;
		this.index=index;
		this.isfirstClickable=isfirstClickable;
		indexId=getResId(index);
		setBackgroundResource(indexId);
	}
	public void setIsFirstClickable(boolean isClickable){
		this.isfirstClickable=isClickable;		
	}

	/**
	 * When isfirstClickable is set, a press that stays within the button's height picks an option
	 * by x on release. With width 200, x 80 gives option 0 and x 150 gives option 1. Moving or
	 * releasing above or below the button cancels the pick. Every event still reaches the base
	 * class, so click listeners fire.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		w=getWidth();
		if(isfirstClickable==false){
			return super.onTouchEvent(event);
		}
		if (event.getAction()==MotionEvent.ACTION_UP) {		
			if(pressed){
				
				pressed=false;
				if(event.getY()<=0||event.getY()>=getBottom()-getTop())
					return super.onTouchEvent(event);
			currentX=(int) event.getX();//首先获得单击点在该按钮上的X坐标。
			if(currentX<=w/2){//点在左半边则选第一个
				indexId = resId1;
				index=0;
			}else if(currentX<=w){
				indexId = resId2;
				index=1;
				
			}	
			setBackgroundResource(indexId);
		}}else if (event.getAction()==MotionEvent.ACTION_DOWN) {
			pressed=true;
		
		}else if (event.getAction()==MotionEvent.ACTION_MOVE) {
			if(event.getY()<=0||event.getY()>=getBottom()-getTop())
				pressed=false;
		}
		
			return super.onTouchEvent(event);		
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
		indexId=getResId(index);
		setBackgroundResource(indexId);
	}
	/**
	 * Any index other than 0 maps to resId2.
	 */
	public int getResId(int index){
		if(index==0)
			return resId1;
		else
			return resId2;
	}
}
