/*
 * Keeps a process-wide registry of tasks keyed by a non-empty string id. Each task tracks the
 * ImageViews waiting on it through weak references, so a view can be garbage-collected without
 * being detached. A caller attaches a view to an id, which creates the task on first use, and
 * detaches it later. A task is dropped once it has no live views left after a detach, or at once
 * through removeTask. getAttachedImageViews hands back a new list of the views still alive for an
 * id, and every read or change of the registry is done while holding the mTasks lock.
 */
package com.alderel.recharegeable.market.ImageManager.Worker;

import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

 public class ComplexTaskManager {

	private static final String TAG="ComplexTaskManager";
	
	
    private static ComplexTaskManager instance = null;
    
    /**
     * Tasks in insertion order, scanned linearly by id; attachTask checks before adding, so each
     * id has at most one task.
     */
    private List<Task> mTasks = new ArrayList<Task>();
    
    public static ComplexTaskManager getInstance() {
        if (instance == null) {
            instance = new ComplexTaskManager();
        }
        return instance;
    }
	
    private ComplexTaskManager() {
	}
	
    public boolean hasTask(String taskId) {
    	boolean ret = false;
    	
    	synchronized (mTasks) {
    		// A null or empty id never matches, so it yields false without scanning.
    		if (taskId != null && taskId.length() > 0) {
    			for (Task task : mTasks) {
    				if (task.is(taskId)) {
    					ret = true;
    					break;
    				}
    			}
    		}
		}
    	
    	return ret;
    }
    
    public Task getTask(String taskId) {
    	Task ret = null;
    	
    	synchronized (mTasks) {
    		if (taskId != null && taskId.length() > 0) {
    			for (Task task : mTasks) {
    				if (task.is(taskId)) {
    					ret = task;
    					break;
    				}
    			}
    		}
		}
    	
    	return ret;
    }
    
    public void attachTask(String taskId, ImageView who) {
    	Log.e(TAG, "attachTask id = "+taskId);
    	Log.e(TAG, "attachTask imageView = "+who);
    	
    	synchronized (mTasks) {
    		// hasTask and getTask take the mTasks lock again, which Java allows because monitors
    		// are reentrant. Holding the lock here makes the check and the add or link one step,
    		// so two callers cannot create duplicate tasks for one id.
    		if (hasTask(taskId)) {
    			getTask(taskId).link(who);
    		}
    		else {
    			mTasks.add(new Task(taskId, who));
    		}
		}
    }
    
    public void detachTask(String taskId, ImageView who) {
    	Log.e(TAG, "detachTask id = "+taskId);
    	Log.e(TAG, "detachTask imageView = "+who);
    	
    	synchronized (mTasks) {
    		if (hasTask(taskId)) {
    			Task task = getTask(taskId);
    			task.antiLink(who);
    			// The count skips views already collected. For example, with two views attached,
    			// one collected and the other detached, the count is 0 and the task is removed.
    			if (task.getLinkedCount() <= 0) {
    				mTasks.remove(task);
    				Log.e(TAG, "detachTask remove");
    			}
    			else {
    				Log.i(TAG, "detachTask task still alive");
    			}
    		}
    		else {
    			Log.v(TAG, "detachTask task not exist");
    		}
		}
    }
    
    public void removeTask(String taskId) {
    	Log.e(TAG, "removeTask id = "+taskId);
    	
    	synchronized (mTasks) {
    		if (hasTask(taskId)) {
    			mTasks.remove(getTask(taskId));
    			Log.i(TAG, "removeTask task removed");
    		}
    		else {
    			Log.v(TAG, "removeTask task not exist");
    		}
		}
    }
    
    public List<ImageView> getAttachedImageViews(String taskId) {
    	List<ImageView> ret = null;
    	
    	Log.e(TAG, "getAttachedImageViews id = "+taskId);
    	
    	synchronized (mTasks) {
    		if (hasTask(taskId)) {
    			Log.i(TAG, "getAttachedImageViews task found");
    			// Returns null for an unknown id but an empty list for a known task with no live
    			// views, so callers must handle both.
    			ret = getTask(taskId).getLinker();
    		}
    		else {
    			Log.v(TAG, "getAttachedImageViews task not exist");
    		}
		}
    	
    	return ret;
    }
	
    
    private class Task {
    	private String mId;
    	/**
    	 * Each weak reference is registered here, so once the garbage collector clears one,
    	 * cleanLinker can poll it and drop it from the list.
    	 */
    	ReferenceQueue<ImageView> mReferenceQueue;
    	private List<WeakReference<ImageView>> mWeakReferences;
    	
    	/**
    	 * constructor, linked with the first to be attached imageView by default 
    	 * @param id
    	 * @param who
    	 */
    	private Task(String id, ImageView who) {
    		this.mId = id;
    		this.mWeakReferences = new ArrayList<WeakReference<ImageView>>();
        	this.mReferenceQueue = new ReferenceQueue<ImageView>();
        	
        	Log.v(TAG, "new Task... id = "+id);
        	
    		this.link(who);
    	}
    	
    	private boolean is(String taskId) {
    		return  taskId!=null && taskId.length()>0 && mId!=null && mId.length()>0
    				&& mId.equals(taskId);
    	}
    	
    	private void cleanLinker() {
    		synchronized (mWeakReferences) {
            	Reference<? extends ImageView> ref = null;
            	// Drains every cleared reference queued so far; ref.get() is already null for
            	// these, so the log prints null.
            	while ((ref = mReferenceQueue.poll()) != null) {
            		mWeakReferences.remove(ref);
            		
            		Log.v(TAG, "clean... "+ref.get());
            	}
            }
    	}
    	
    	private boolean linked(ImageView who) {
    		
    		boolean found = false;
    		
    		synchronized (mWeakReferences) {
    			for (WeakReference<ImageView> ref : mWeakReferences) {
    				// Compares by identity, not equals, so only the very same ImageView instance
    				// counts as linked.
    				if (ref.get() == who) {
    					Log.i(TAG, "linked... "+ref.get());
    					found = true;
    					break;
    				}
    			}
            }
    		
    		return found;
    	}
    	
    	private void link(ImageView who) {
    		
    		synchronized (mWeakReferences) {
    			// Purging first stops cleared entries from piling up, and the linked check stops
    			// the same view from being added twice.
    			cleanLinker();
    			
    			if (linked(who) == false) {
            		WeakReference<ImageView> ref = new WeakReference<ImageView>(who, mReferenceQueue);
            		mWeakReferences.add(ref);
            		
            		Log.v(TAG, "link added... "+ref.get());
            	}
            }
    	}
    	
    	private void antiLink(ImageView who) {
    		
    		synchronized (mWeakReferences) {
    			cleanLinker();
    			
    			for (int i=mWeakReferences.size()-1; i>=0; i--) {
            		WeakReference<ImageView> ref = mWeakReferences.get(i);
            		// Walks backwards so removals do not shift unvisited entries; a null who also
            		// matches any reference whose view has already been cleared.
            		if (ref == null || ref.get() == who) {
            			mWeakReferences.remove(ref);
            			
            			Log.i(TAG, "antiLink... "+who);
            		}
            	}
            }
    	}
    	
    	private int getLinkedCount() {
    		int count = 0;
    		
    		synchronized (mWeakReferences) {
    			cleanLinker();
    			for (WeakReference<ImageView> ref : mWeakReferences) {
    				if (ref.get() != null) {
    					count++;
    				}
    			}
    			
    			Log.i(TAG, "getLinkedCount... count = "+count);
			}
    		
    		return count;
    	}
    	
    	private List<ImageView> getLinker() {
    		// A new list of strong references, so the caller keeps these views alive while using
    		// it, and later changes to the task do not alter it.
    		List<ImageView> ret = new ArrayList<ImageView>();
    		
    		synchronized (mWeakReferences) {
    			cleanLinker();
    			for (WeakReference<ImageView> ref : mWeakReferences) {
    				
    				ImageView iv = ref.get();
    				if (iv != null) {
    					ret.add(iv);
    				}
    			}
    			
    			Log.v(TAG, "getLinker... size = "+ret.size());
    			Log.i(TAG, "getLinker... list = "+ret);
			}
    		return ret;
    	}
    }
    
    
}
