/*
 * Holds items through weak references in insertion order, up to a size limit, so the container
 * alone never keeps an item alive. RegisterItem creates the queues if needed, appends the item
 * unless that same instance is already held, then trims the oldest entries past the limit. size
 * and contain first drain the reference queue, so collected entries are dropped. Clear discards
 * both queues; the next RegisterItem recreates them.
 */
package com.alderel.recharegeable.market.ImageManager.Dependence;

import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class WeakContainer<T>{

	private Queue<WeakReference<T>> mQueue = null;
	private ReferenceQueue<T> mReferenceQueue = null;
	/**
	 * Maximum entries kept; zero or negative disables trimming in cut.
	 */
	private int mContainerSizeLimit;
	private static final String TAG = "WeakContainer";
	
	public WeakContainer(int containerSizeLimit){
		mContainerSizeLimit = containerSizeLimit;
	}
	
	public void RegisterItem(T t){
		init();
		addEnd(t);
		cut();
	}
	
	public int size(){
		// Stays -1 when no queue exists yet or after Clear, so a count loop over it runs zero
		// times.
		int size = -1;
		if(mQueue != null){
			clean();
			size = mQueue.size();
		}
		return size;
	}
	
	/**
	 * The index is only compared with size; the head is always removed, so repeated poll(0)
	 * empties the queue oldest first. The result is null if the head's item was already collected.
	 */
	public T poll(int i){
		T t = null;
		if(i < this.size()){
			t = mQueue.poll().get();
		}
		
		return t;
	}
	
	public void Clear(){
		if(mQueue != null){
			mQueue.clear();
			mQueue = null;
		}
		mReferenceQueue = null;
	}
	
	private void init(){
		if(mQueue == null){
			mQueue = new LinkedList<WeakReference<T>>();
		}
		if(mReferenceQueue == null){
			mReferenceQueue = new ReferenceQueue<T>();
		}
	}

	private void clean(){
		if(mQueue != null && mReferenceQueue != null){
			// References cleared by the collector land here because addEnd registered them with
			// this queue.
			for(WeakReference<T> wf = (WeakReference<T>) mReferenceQueue.poll(); wf != null; wf = (WeakReference<T>) mReferenceQueue.poll()) {
				mQueue.remove(wf);
				Log.i(TAG, "removing item...");
			}
		}
	}
	
	public boolean contain(T t){
		clean();
		if(mQueue != null && t != null){
			Iterator<WeakReference<T>> it = mQueue.iterator();
			while(it.hasNext()){
				WeakReference<T> wf = it.next();
				T t1 = wf.get();
				if(t1 != null){
					if(t1 == t){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void addEnd(T t){
		if(t != null && mQueue != null && contain(t) == false){
			WeakReference<T> wf = new WeakReference<T>(t, mReferenceQueue);
			mQueue.add(wf);
		}
	}

	private void cut(){
		if(mQueue != null && mContainerSizeLimit > 0){
			// With a limit of 30, registering a 31st distinct item removes the oldest.
			while(mQueue.size() > mContainerSizeLimit){
				mQueue.remove();
				Log.i(TAG, "Cutting Queue...");
			}
		}
	}

}
