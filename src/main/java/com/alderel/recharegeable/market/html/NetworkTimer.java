/*
 * Shows a progress dialog while a network wait is running and reports a timeout if stop() is not
 * called in time. start() cancels any earlier timer and launches a thread that sleeps for the
 * timeout. If that thread is not stopped, it calls stop() on the UI thread and then
 * listener.onTimeout(). stop() interrupts every timer thread and closes the dialog, and the
 * Context must be an Activity.
 */
package com.alderel.recharegeable.market.html;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alderel.recharegeable.market.dialog.CircularProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkTimer {
	public interface TimeoutListener
	{
		void onTimeout();
	}
	
	private Activity context;
	/**
	 * Time in milliseconds, 60 s by default. A timer thread reads this value when it starts
	 * sleeping, so call setTime before start().
	 */
	private long timeout = 60000;
	private TimeoutListener listener;
	/**
	 * After start() this list holds exactly one running timer, because stopLastTimer empties it
	 * first.
	 */
	private List<MyTimerTask> tasks;
	private CircularProgressDialog waitProDialog;
	
	public NetworkTimer(Context context, TimeoutListener listener, 
			DialogInterface.OnCancelListener dialogCancleListener, View.OnClickListener dlgClickListener)
	{
		this.context = (Activity) context;
		this.listener = listener;
		tasks = new ArrayList<MyTimerTask>();
		waitProDialog = CircularProgressDialog.getCircularProgressDialog(context);
		waitProDialog.setOnCancleListener(dialogCancleListener);
		waitProDialog.setCloseButtonClickListener(dlgClickListener);
	}
	
	public void setTime(long time)
	{
		timeout = time;
	}
	
	public void start()
	{
		stopLastTimer();
		tasks.add(new MyTimerTask());
		waitProDialog.show();
	}
	
	private void stopLastTimer()
	{
		Iterator<MyTimerTask> iterator = tasks.iterator();
		while(iterator.hasNext())
		{
			MyTimerTask task = iterator.next();
			task.stopRun();
			iterator.remove();
		}
	}

	public void stop()
	{
		Iterator<MyTimerTask> iterator = tasks.iterator();
		while(iterator.hasNext())
		{
			MyTimerTask task = iterator.next();
			task.stopRun();
			iterator.remove();
		}
		waitProDialog.close();
	}
	
	private class MyTimerTask extends Thread
	{
		/**
		 * volatile so that a stopRun() call from the UI thread is seen by the sleeping thread and
		 * by the runnable it posts.
		 */
		private volatile boolean bStop = false;

		public MyTimerTask()
		{
			// The thread starts from its own constructor, so it is already running when start()
			// adds it to tasks.
			start();
		}
		
		public void stopRun()
		{
			bStop = true;
			interrupt();
		}
		
		public void run()
		{
			try {
				sleep(timeout);
			} catch (InterruptedException e) {
				// stopRun 打断等待
			}
			// The flag tells a stopRun() interrupt apart from a sleep that ran out. A stopped
			// timer returns without reporting a timeout.
			if(bStop)
			{
				return;
			}
			
			if(!context.isFinishing())
			{
				// 在界面线程上停止计时并处理超时
				context.runOnUiThread(new Runnable() {
					public void run() {
						// stop() may run on the UI thread after this runnable was posted but
						// before it runs. Checking again keeps a stopped timer from closing the
						// dialog or firing onTimeout.
						if(bStop)
						{
							return;
						}
						NetworkTimer.this.stop();
						listener.onTimeout();
					}
				});
			}
		}
	}
}
