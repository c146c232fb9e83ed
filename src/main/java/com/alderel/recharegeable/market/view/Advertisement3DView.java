/*
 * Shows a set of child views one at a time and switches between them with 3D rotation animations,
 * either from horizontal flings or from calls to rotateView and setDefaultView. The rotations are
 * built once, after the first layout pass, when the view's measured width is known; until then the
 * animation fields are null. Every touch goes to the children first and then to a gesture
 * detector, whose fling handler moves index and flips the view. A static counter of running
 * animations, shared by all instances, makes flings be ignored while a transition is still
 * playing.
 */
package com.alderel.recharegeable.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.alderel.recharegeable.market.activity.MainActivity;

import java.lang.ref.WeakReference;

public class Advertisement3DView extends ViewAnimator{
    private static final String TAG="MyViewFlipper";
	    private boolean mIsAnim=false;  
	     
	    private Animation slideInLeft,slideInRight,slideOutLeft,slideOutRight;  
	    private GestureDetector gesture;
	    int mCenterX;//定义左右动画旋转的中心X轴  
	    
	    /**
	     * Static, so one count serves every instance of this view: each animation start adds one
	     * and each end takes one away, and the in and out animations of a transition both count.
	     */
	    public static int runningAnimations=0;
		int mCenterY;//定义左右动画的中心Y轴  
	    int i=0;
	    //以下是变量    
	    private int counts=5;
	    /**
	     * Position of the shown child, kept in step by onFling, rotateView and setDefaultView;
	     * plusIndex and minusIndex wrap it within 0 to counts-1.
	     */
	    public int index=0;
		/**
		 * counts is the cycle length used by the wrapping helpers and by onFling, which ignores
		 * swipes when it is 1 or less. It defaults to 5 and is not read from the child count.
		 */
		public void setCounts(int counts) {
			this.counts = counts;
		}
		
		/**
		 * The context must be a MainActivity or the cast throws. Only this constructor sets
		 * mainActivity; the attribute constructor leaves it null.
		 */
		public Advertisement3DView(Context context) {
			this(context,null);
			mainActivity=new WeakReference<MainActivity>((MainActivity) context);
			
		}
		
		//定义变量  
		private ViewTreeObserver vto;   
		private GlobalLayoutListener listener;  
        public Advertisement3DView(Context context, AttributeSet attrs) {  
            super(context, attrs);  
            setLongClickable(true);
            // Registers a layout listener because initAnimation needs the measured width, which is
            // not known yet in the constructor.
            vto = this.getViewTreeObserver();
            listener = new GlobalLayoutListener();   
            vto.addOnGlobalLayoutListener(listener);  
            gesture = new GestureDetector(new FlingGuest());
            
        } 
        
     	class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{   
            public void onGlobalLayout() {   
                initAnimation(getMeasuredWidth(), getMeasuredHeight());          
                // Removing the listener after the first call makes the animation setup run only
                // once, not on every later layout.
                vto = getViewTreeObserver();   
                vto.removeGlobalOnLayoutListener(listener);   
            }   
        } 
     	
     	private void initAnimation(int w,int h){  
            // The pivot x is half the width: a width of 720 gives 360.
            mCenterX = w>>1;//或为w/2  
            mCenterY = 0;
            int duration = 500;
            // Each out animation starts at angle 0 and each in animation ends at 0. The
            // next-direction pair uses -90 out and 90 in, the previous-direction pair the opposite
            // signs, and all four last 500 ms.
            slideOutLeft=new Rotate3D(0,-90,mCenterX,mCenterY);  
            slideOutLeft.setDuration(duration);  
            slideInRight=new Rotate3D(90,0,mCenterX,mCenterY);  
            slideInRight.setDuration(duration);  
              
            slideOutRight=new Rotate3D(0,90,mCenterX,mCenterY);
            slideOutRight.setDuration(duration);  
            slideInLeft=new Rotate3D(-90,0,mCenterX,mCenterY);  
            slideInLeft.setDuration(duration);  
            
           setAnimIn(slideInLeft,slideInRight);
           setAnimOut(slideOutLeft,slideOutRight);
            //加入动画事件监听器  
           slideOutLeft.setAnimationListener(new MyAnimationListener());                      
           slideInRight.setAnimationListener(new MyAnimationListener());                       
           slideOutRight.setAnimationListener(new MyAnimationListener());                           
            slideInLeft.setAnimationListener(new MyAnimationListener());  
              
        }  
        class MyAnimationListener implements Animation.AnimationListener { 
            public void onAnimationEnd(Animation animation) { 
            	runningAnimations--;
            }

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			} 
            public void onAnimationStart(Animation animation) {  
            	runningAnimations++;
            } 
        }
        

    /**
     * Animations passed in here replace the Rotate3D ones and carry no counting listener unless
     * the caller adds one.
     */
    public void setAnimIn(Animation inLeft,Animation inRight){
    	slideInLeft=inLeft;
    	slideInRight=inRight;
    }
    public void setAnimOut(Animation outLeft,Animation outRight){
    	slideOutLeft=outLeft;
    	slideOutRight=outRight;
    }
  
   /**
    * Pairs the left-in with the right-out animation. It does not change index, so callers update
    * it themselves, as onFling does.
    */
   public void showPreviousView(){  
            setInAnimation(slideInLeft);  
            setOutAnimation(slideOutRight); 
            showPrevious();  
   }  
   public void showNextView(){  
        setInAnimation(slideInRight);  
         setOutAnimation(slideOutLeft);     
         showNext();
        
   }  
   public boolean isAnim(){  
            return mIsAnim;  
   } 
   /**
    * current must be a valid child index, since getChildAt is dereferenced directly. Direction
    * comes from comparing the indexes: previous 1, current 3 uses the next-style pair; previous 4,
    * current 0 uses the previous-style pair, even when it wraps.
    */
   public synchronized void rotateView(int previous,int current) {
	   getChildAt(current).setFocusableInTouchMode(true);
       mCenterX = getWidth()/2;
       this.index=current;
        if(previous<current){  
            setInAnimation(slideInRight);  
             setOutAnimation(slideOutLeft);    
        }else{  
            setInAnimation(slideInLeft);  
            setOutAnimation(slideOutRight); 
          
        }  
        setDisplayedChild(this.index);
       
    }
    /**
     * Clearing both animations makes the switch instant.
     */
    public void setDefaultView(int index){
    	setInAnimation(null);  
    	setOutAnimation(null);
    	setDisplayedChild(index);
        this.index=index;
    }
    /**
     * Wraps forward within counts: with 5, index 4 gives 0 and 2 gives 3. It expects an index
     * below counts; a larger one is just incremented.
     */
    public int plusIndex(int index){        
    	int result=0;
        if(index==counts-1){
        	result= 0;
        }else {
        	
        	result=index+1;
        }     	 
        return result;
    }
    
    /**
     * Wraps backward: index 0 gives counts-1, which is 4 with 5 items.
     */
    public int minusIndex(int index){      
    	
    	int result;
    	if(index==0){
    		result=counts-1;
    	}else{
    		result=index-1;
    	}
    	return result; 
    }
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Children get the event first, then the gesture detector. Returning true claims every
    	// touch stream, so the later MOVE and UP events keep arriving here.
    	super.dispatchTouchEvent(ev);
		// 触屏事件交给gestureDetector处理
		this.gesture.onTouchEvent(ev);
		return true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	

	public class FlingGuest implements GestureDetector.OnGestureListener {
		int VALUE_DISTANCE = 150;// 滑动距离，手指屏幕滑动距离大于该值相应
		int VALUE_SPEED = 50;// 滑动速度手指相对屏幕滑动速度大于该值即相应
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(counts>1){
				mCenterX = getWidth()/2;
				
				// 动画进行中时不响应滑动
				if(isAnim()==true||runningAnimations!=0){
				}else{
			    // A left swipe needs more than 150 px of horizontal travel, a speed above 50 px
			    // per second, and more horizontal than vertical travel. Going from x 400 to x 180
			    // with 40 px of vertical drift passes all three and shows the next child.
			    if (e1.getX() - e2.getX() > VALUE_DISTANCE
						&&Math.abs(velocityX)>VALUE_SPEED&&Math.abs(e1.getX()-e2.getX())>Math.abs(e1.getY()-e2.getY())){
				// 手指相对屏幕左滑
			    	index=plusIndex(index);
			    	
			    	
			    	showNextView();
				} else if (e2.getX() - e1.getX() > VALUE_DISTANCE
						&&Math.abs(velocityX)>VALUE_SPEED&&Math.abs(e1.getX()-e2.getX())>Math.abs(e1.getY()-e2.getY())){
				// 手指相对屏幕右滑
					index=minusIndex(index);
					showPreviousView();
					
				}}
			}
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return true;
		}
	}
	
	protected WeakReference<MainActivity> mainActivity;


}
