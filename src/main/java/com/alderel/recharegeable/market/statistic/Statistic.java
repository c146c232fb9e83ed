/*
 * Records app usage analytics in a local SQLite database and tells a background service when there
 * is data to send. A launch row in app_start gets an auto-increment startId. Events in app_event
 * are tagged with that startId and a trackId counter. Lifecycle hooks (start, pause, quit, page
 * resume/pause, clicks, ad clicks, push events) insert rows, and some of them raise trackId and
 * start the service. Export reads back only launches marked as uploaded, and for the current
 * launch only events whose trackId is below the current counter. init must run first: the other
 * methods need its context and database helper, and most of them do nothing without the helper.
 */
package com.alderel.recharegeable.market.statistic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statistic {
	private static Statistic statisticInstance = null;
	public Statistic() {
	}

	/**
	 * Creates the shared instance lazily on the first call; the Handler field is then built on the
	 * calling thread.
	 */
	public static Statistic getInstance() {
		Log.v("rechargeable","Statistic--->getInstance()");
		if (statisticInstance == null) {
			Log.v("rechargeable","Statistic--->getInstance()...new()");
			statisticInstance = new Statistic();
		}
		return statisticInstance;
	}

	private StatisticDatabaseHelper dbHelper = null;
	private Context applicationContext;//应用上下文
	/**
	 * The current trackId works as a boundary: export and cleanup treat events with a lower
	 * trackId as ready to send.
	 */
	private int startId;//本次启动的id(从app_start表获取，自增长ID)
	private int trackId;//本次启动内的事件跟踪编号
	private int PageResumeEventId;//跟踪页面起始ID，当页面pause时用于更新页面使用时间用
	private String UID;
	private long nowPageStartTicks;//当前页面的开始时间
	/**
	 * The total in seconds of completed page visits, added to in onPagePause. It is not wall-clock
	 * time.
	 */
	private long runTime;//本次运行的时间
	private int random;//部分随机字符
	StatisticService.StatisticBinder statisticBinder;
	private static String INTENT_ACTION = "com.alderel.recharegeable.market.STATISTIC_SERVICE";
	
	
	
	/**
	 * Passes the current startId and trackId as extras so the service knows which events are
	 * ready. Needs init to have set the context.
	 */
	public void startStatisticService(String action){//启动/通知服务
		Intent it = new Intent(applicationContext,StatisticService.class);
		it.setAction(action);
		it.putExtra("start_id", startId);
		it.putExtra("track_id", trackId);
		applicationContext.startService(it);
	}


	public void init(Context context) {
		this.applicationContext = context;
		Log.v("rechargeable","Statistic--->init()");
		dbHelper = new StatisticDatabaseHelper(context, "statistic.db3", StatisticConstant.DB_VERSION);
		
		// nextInt(9999) gives 0 to 9998, so the value falls in 10000 to 19998; it is stored as the
		// launch's logid.
		random = new Random(System.currentTimeMillis()).nextInt(9999) + 10000;
		runTime = 0;
		// Schedules a single ACTION_APP_START notice for about two seconds later; quit cancels it
		// if it has not fired yet.
		uploadAppStartDataTimerStart();//开始上传定时器
	}

	public void quit() {
		Log.v("rechargeable","Statistic--->quit()");
		uploadAppStartDataTimerCancel();//撤消上传定时器
	}
	
	public void statisticFinish(){
		Log.v("rechargeable","Statistic--->quit()");
		quit();
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	//应用启动时
	public void onAppStart(String UID) {
		Log.v("rechargeable","Statistic--->onAppStart(),UID="+UID);
		// insert into db
		try {
			if (dbHelper != null) {
				this.UID = UID;
				// Records the launch and sets startId and trackId; the events recorded later
				// depend on those values.
				insertAppStartData(dbHelper.getReadableDatabase(), UID, 0, random);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//当应用退出时
	public void onAppQuit(Context context) {
		Log.v("rechargeable","Statistic--->onAppQuit()");
		if (dbHelper != null) {
			insertAppStopData(dbHelper.getReadableDatabase(), runTime);
			// Raising the counter after the insert moves the exit event below the boundary, so
			// export and the service now include it.
			trackId++;
			startStatisticService(StatisticConstant.ACTION_APP_QUIT);
		}
	}

	public void onAppPause(Context context) {
		Log.v("rechargeable","Statistic--->onAppPause()");
		if (dbHelper != null) {
			insertAppPauseData(dbHelper.getReadableDatabase(), runTime);
			trackId++;
		}
	}

	//当页面resume时
	public void onPageResume(Context context) {
		Log.v("rechargeable","Statistic--->onPageResume(),PAGE="+context.getClass().toString());
		if (dbHelper != null) {
			nowPageStartTicks = System.currentTimeMillis();
			insertPageResumeEventData(dbHelper.getReadableDatabase(), context.getClass().toString(), 0);
			startStatisticService(StatisticConstant.ACTION_PAGE_RESUME);
		}
	}

	//当页面pause时，更新页面停留时间
	public void onPagePause(Context context) {
		Log.v("rechargeable","Statistic--->onPagePause(),PAGE="+context.getClass().toString());
		//确保本模块初始化了
		if (dbHelper != null) {
			long pageRunTime = System.currentTimeMillis() - nowPageStartTicks;//毫秒
			
			//换算为秒，不足一秒按一秒计
			long pageSeconds;
			// Rounds up to whole seconds, for example 2500 ms gives 3 and 3000 ms gives 3.
			if(pageRunTime%1000==0){
				pageSeconds=pageRunTime/1000;
				}
			else{
				pageSeconds=pageRunTime/1000+1;
			}
			runTime += pageSeconds;
			// Writes the duration into the row saved by the last onPageResume; the row was
			// inserted with a value of 0.
			insertPagePauseEventData(dbHelper.getReadableDatabase(), PageResumeEventId, pageSeconds);
			startStatisticService(StatisticConstant.ACTION_PAGE_PAUSE);
		}
	}

	//点击按钮时记录，特殊点击事件需要通知服务推送
	public void onEvent(Context context, String event) {
		Log.v("rechargeable","Statistic--->onEvent(),EVENT="+event);
		//确保本模块初始化了
		if (dbHelper != null) {
			insertClickEventData(dbHelper.getReadableDatabase(), event);
			// Only the listed special clicks close a track segment and wake the service; ordinary
			// clicks wait for a later boundary.
			if(judgeEventIsSpecial(event)){
				trackId++;
				startStatisticService(StatisticConstant.ACTION_SPECAIL_CLICE);
			}
			
		}
	}
	
	//对广告的点击事件
	public void onAdviseEvent(Context context, int advId) {
		Log.v("rechargeable","Statistic--->onAdviseEvent(),advId="+advId);
		//确保本模块初始化了
		if (dbHelper != null) {
			insertClickAdvEventData(dbHelper.getReadableDatabase(), advId);
		}
	}
	
	//判断是否为特殊点击事件
	public boolean judgeEventIsSpecial(String event){
		boolean isFind = false;
				
		// A linear search by equality against StatisticConstant.SpecialClickEvent.
		for(int i=0;i<StatisticConstant.SpecialClickEvent.length;i++){
			if(event.equals(StatisticConstant.SpecialClickEvent[i])){
				isFind = true;
				break;
			}
		}
		
		return isFind;
	}

	//推送消息
	public void onPushEvent(Context context, int pushTypeId, String pushId) {
		Log.v("rechargeable","Statistic--->onPushEvent(),pushID="+pushId);
		if (dbHelper != null) {
			insertPushEventData(dbHelper.getReadableDatabase(), pushTypeId, pushId);
		}
	}

	// database operation
	private void insertAppStartData(SQLiteDatabase db, String UID, long runTime, int random) {
		// Column order is id, logid (the random number), UID, run time and upload result. The
		// result starts at the default, which means not uploaded yet.
		db.execSQL("insert into app_start values(null,?,?,?,?)",
				new Object[] {
						random,
						UID,
						runTime,
						StatisticConstant.UPLOAD_APPSTART_RESULT_DEFAULT
		});
		// Reads back the auto-increment id of the new row as startId, then restarts event
		// numbering at 1 for this launch.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from app_start", null);
		if (cursor.moveToFirst()) {
			startId = cursor.getInt(0);
		}
		cursor.close();
		trackId = 1;
	}

	private void insertAppStopData(SQLiteDatabase db, long runTime) {
		try {
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,//start_id
							trackId,//track_id
							StatisticConstant.ID_EVENT_APP_EXIT,//type_id
							StatisticConstant.TAG_EVENT_APP_EXIT,//event_name
							runTime//event_value
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertAppPauseData(SQLiteDatabase db, long runTime) {
		try {
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,
							trackId,
							StatisticConstant.ID_EVENT_APP_PAUSE,
							StatisticConstant.TAG_EVENT_APP_PAUSE,
							runTime//event_value
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertPageResumeEventData(SQLiteDatabase db, String pageName, long pageTime) {
		Log.v("rechargeable","Statistic--->insertPageResumeEventData(),pageName="+pageName+"trackid="+trackId);
		
		String subPageName;
		// getClass().toString() gives "class a.b.FooActivity", so only "FooActivity" is stored; a
		// name with no dot is kept whole.
		subPageName = pageName.substring(pageName.lastIndexOf(".")+1);//转换ActivityName为短名称
		
		try {//event_value为在本页面停留的时间，但是停留时间在页面退出才确定，所以此条记录的value字段暂不添加数据
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,
							trackId,
							StatisticConstant.ID_EVENT_PAGE,
							subPageName,
							pageTime
			});

			// 取刚插入记录的event_id
			Cursor cursor = db.rawQuery("select last_insert_rowid() from app_event", null);
			if (cursor.moveToFirst()) {
				// Remembered so onPagePause can update this row's duration by its event_id.
				PageResumeEventId = cursor.getInt(0);
				Log.v("rechargeable","Statistic--->insertPageResumeEventData(),PageResumeEventId="+PageResumeEventId);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertPagePauseEventData(SQLiteDatabase db, int event_id, long pageTime) {
		try {
			Log.v("rechargeable","Statistic--->insertPagePauseEventData(),event_id="+event_id+"trackid="+trackId);
			db.execSQL("update app_event set event_value=" + pageTime + " where event_id=" + event_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertClickEventData(SQLiteDatabase db, String clickEventName) {
		try {
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,
							trackId,
							StatisticConstant.ID_EVENT_CLICK,
							clickEventName,
							0
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//增加对广告点击事件的记录
	private void insertClickAdvEventData(SQLiteDatabase db, int advId) {
		try {
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,
							trackId,
							StatisticConstant.ID_EVENT_CLICK_ADVTISE,
							StatisticConstant.TAG_EVENT_CLICK_ADVTISE,
							advId
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//增加对推送消息的保存
	private void insertPushEventData(SQLiteDatabase db, int pushTypeId, String pushId) {
		try {
			String event_type_identifier = "";
			// Maps the type id to its tag. An unknown type returns before the insert, so nothing
			// is recorded.
			if (pushTypeId == StatisticConstant.ID_EVENT_RECIEVE_PUSH) {
				event_type_identifier = StatisticConstant.TAG_EVENT_RECIEVE_PUSH;
			} else if (pushTypeId == StatisticConstant.ID_EVENT_CLICK_PUSH) {
				event_type_identifier = StatisticConstant.TAG_EVENT_CLICK_PUSH;			
			} else if (pushTypeId == StatisticConstant.ID_EVENT_PUSH_BACKGROUND) {
				event_type_identifier = StatisticConstant.TAG_EVENT_PUSH_BACKGROUND;	
			} else if (pushTypeId == StatisticConstant.ID_EVENT_CLOSE_PUSH) {
				event_type_identifier = StatisticConstant.TAG_EVENT_CLOSE_PUSH;	
			} else if (pushTypeId == StatisticConstant.ID_EVENT_OPEN_PUSH) {
				event_type_identifier = StatisticConstant.TAG_EVENT_OPEN_PUSH;	
			} else {
				return;
			}
			
			db.execSQL("insert into app_event values(null,?,?,?,?,?)",
					new Object[] {
							startId,
							trackId,
							pushTypeId,
							event_type_identifier,
							pushId
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	public String getAppStartData(Context context) {
		return UploadDataJson.UploadAppStartDataJson(context, String.valueOf(random), UID);
	}
	
	private final int UPLOAD_APPSTART_DATA_TIME = 2000;//等待时间
	private final int MSG_UPLOAD_APPSTART_DATA = 1001;
	Timer uploadAppStartDataTimer;
	TimerTask uploadAppStartDataTask;
	
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_APPSTART_DATA:
				startStatisticService(StatisticConstant.ACTION_APP_START);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void uploadAppStartDataTimerStart() {
		if (uploadAppStartDataTimer == null) {
			uploadAppStartDataTimer = new Timer();
		}
		if (uploadAppStartDataTask == null) {
			uploadAppStartDataTask = new TimerTask() {
				@Override
				public void run() {
					// The task cancels its own timer after the first run, so although the schedule
					// repeats every 2000 ms, the message is sent once. The handler then starts the
					// service.
					Message message = new Message();
					message.what = MSG_UPLOAD_APPSTART_DATA;
					handle.sendMessage(message);
					uploadAppStartDataTimerCancel();
				}
			};
		}
		uploadAppStartDataTimer.schedule(uploadAppStartDataTask, UPLOAD_APPSTART_DATA_TIME, UPLOAD_APPSTART_DATA_TIME);
	}

	/**
	 * Synchronized because the task calls it on the timer thread while quit may call it on another
	 * thread.
	 */
	private synchronized void uploadAppStartDataTimerCancel() {
		if (uploadAppStartDataTimer != null) {
			uploadAppStartDataTimer.cancel();
			uploadAppStartDataTimer = null;
		}
		if (uploadAppStartDataTask != null) {
			uploadAppStartDataTask.cancel();
			uploadAppStartDataTask = null;
		}
	}

	
	//清除之前启动中启动数据未上传成功的记录
	public void clearAppStartErrorData() {
		// Removes earlier launches whose upload result is still the default, together with their
		// events; the current launch is skipped by the start_id filter.
		if (dbHelper != null) {
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// 删除（除了当前启动）之前上传失败而未完成的启动及其事件数据

				Cursor cursor = db.rawQuery("select * from app_start where start_id!=" + startId,
						null);
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					int upload_result = cursor.getInt(4);
					if (upload_result == StatisticConstant.UPLOAD_APPSTART_RESULT_DEFAULT) {
						db.execSQL("delete from app_start where start_id=" + id);
						db.execSQL("delete from app_event where start_id=" + id);
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setUploadAppStartSuccess() {
		if (dbHelper != null) {
			Log.v("rechargeable","Statistic--->setUploadAppStartSuccess()");
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Sets the current launch as uploaded, which lets getAllStatisticData include its
				// events.
				db.execSQL("update app_start set upload_result=1 where start_id=" + startId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getUploadAppStartFlag() {
		int upload_result = 0;
		if (dbHelper != null) {
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery("select * from app_start where start_id=" + startId, null);

				if (cursor.moveToFirst()) {
					// Column 4 is upload_result. The method returns 0 when the helper is missing,
					// the row is absent or the query fails.
					upload_result = cursor.getInt(4);
				}
				cursor.close();

			} catch (Exception e) {
				upload_result = 0;
				e.printStackTrace();
			}
		}
		return upload_result;
	}
	
	//清除已上传并且成功的数据
	public void clearUploadSuccessPartData(int start_id, int track_id){
		Log.v("rechargeable","Statistic--->clearUploadSuccessPartData(int start_id,int track_id)");
		if (dbHelper != null) {
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Example: (5, 3) deletes all events of launches 1 to 4 and tracks 1 and 2 of
				// launch 5. Start rows below 5 are also removed, while row 5 stays.
				db.execSQL("delete from app_event where start_id<"+start_id+
						" or (start_id="+start_id+" and track_id<"+track_id+")");

				db.execSQL("delete from app_start where start_id<"+start_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//清除已上传并且成功的数据
		public void clearUploadSuccessPartData(int start_id){
			Log.v("rechargeable","Statistic--->clearUploadSuccessPartData(int start_id)");
			if (dbHelper != null) {
				try {
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// Removes everything up to and including the given launch, both its events and
					// its start rows.
					db.execSQL("delete from app_event where start_id<="+start_id);

					db.execSQL("delete from app_start where start_id<="+start_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	/**
	 * Builds a JSON array with one object {logid, uid, track} per uploaded launch that has at
	 * least one recorded event. It returns "" when the helper is missing or any step throws.
	 */
	public String getAllStatisticData(Context context) {
		if (dbHelper == null)
			return "";
		JSONArray jsonArray = new JSONArray();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// 对于app_start表中的数据，每条都打包成一条记录，每条记录中包含一次启动的所有事件数据
			Cursor startTableCursor = db.rawQuery("select * from app_start", null);

			while (startTableCursor.moveToNext()) {
				int id = startTableCursor.getInt(0);
				int upload_result = startTableCursor.getInt(4);

				int logid = startTableCursor.getInt(1);
				String uid = startTableCursor.getString(2);

				if (upload_result == StatisticConstant.UPLOAD_APPSTART_RESULT_DEFAULT) {//启动数据未上传成功，跳过
					continue;
				} else {// 启动数据已上传
					Cursor eventCursor;
					// For the running launch, events at or above the current trackId belong to a
					// segment that is still open, so they are left out.
					if (id == startId) {// 对于最近一次启动的事件数据，只上传已经运行的
						eventCursor = db.rawQuery("select * from app_event where start_id=" + id
								+ " and track_id<" + trackId, null);
					} else {
						eventCursor = db.rawQuery("select * from app_event where start_id="
								+ id, null);
					}
					JSONObject oneStartJson = new JSONObject();
					String track = structEventTrack(eventCursor);
					eventCursor.close();
					if (!track.equals(""))
					{
						oneStartJson.put("logid", String.valueOf(logid));
						oneStartJson.put("uid", uid);
						oneStartJson.put("track", track);
						jsonArray.put(oneStartJson);
					}

				}
			}
			startTableCursor.close();

			return jsonArray.toString();
		} catch (Exception e) {

		}
		return "";
	}

	// 对于每条事件数据，按type_id填充：
	// 退出、暂停、广告点击：event_name:event_value
	// 页面：pageid:停留时间（根据pageName转换为相应的id）
	// 点击：event_name
	// 推送：event_name:pushId 或 event_name
	// 其他类型跳过
	private String structEventTrack(Cursor cursor) {
		Log.v("rechargeable","Statistic--->structEventTrack()");
		StringBuilder track = new StringBuilder();
		int index = 0;
		while (cursor.moveToNext()) {
			// A separator goes in before every row after the first, even when that row adds no
			// text (an unmapped page or an unknown type). Example: a click "btn" followed by a
			// pause row named P with value 30 gives "btn|P:30".
			if (index != 0) {
				track.append("|");
			}
			index++;
			int eventTypeId = cursor.getInt(3);
			switch (eventTypeId) {
			case StatisticConstant.ID_EVENT_APP_EXIT://退出
				track.append(cursor.getString(4) + ":" + cursor.getLong(5));
				break;
			case StatisticConstant.ID_EVENT_APP_PAUSE://暂停
				track.append(cursor.getString(4) + ":" + cursor.getLong(5));
				break;
			case StatisticConstant.ID_EVENT_PAGE: {//页面
				// Pages missing from the lookup table produce no entry.
				String pageIndex = convertPageNameToIdentify(cursor.getString(4));
				if (!pageIndex.equals("")) {
					track.append(pageIndex + ":" + cursor.getLong(5));
				}
			}
				break;
			case StatisticConstant.ID_EVENT_CLICK: {//点击
				track.append(cursor.getString(4));
			}
				break;
			case StatisticConstant.ID_EVENT_CLICK_ADVTISE: {//广告点击
				track.append(cursor.getString(4) + ":" + cursor.getLong(5));
			}
				break;
				
			case StatisticConstant.ID_EVENT_RECIEVE_PUSH://推送 PS0
				track.append(cursor.getString(4) + ":" + cursor.getString(5));
				break;
			case StatisticConstant.ID_EVENT_CLICK_PUSH://推送 PS1
				track.append(cursor.getString(4) + ":" + cursor.getString(5));
				break;
			case StatisticConstant.ID_EVENT_PUSH_BACKGROUND://推送 PS2
				track.append(cursor.getString(4) + ":" + cursor.getString(5));
				break;
			case StatisticConstant.ID_EVENT_CLOSE_PUSH://推送 PSA
				track.append(cursor.getString(4));
				break;
			case StatisticConstant.ID_EVENT_OPEN_PUSH://推送 PSB
				track.append(cursor.getString(4));
				break;
			default:
				break;
			}
		}
		return track.toString();
	}

	/**
	 * Looks pageName up in the first column of StatisticConstant.ActivityName and returns the
	 * paired value from the second column, or "" when it is not found.
	 */
	private String convertPageNameToIdentify(String pageName) {
		String indentify = "";
		for (int i = 0; i < StatisticConstant.ActivityName.length; i++) {
			if (StatisticConstant.ActivityName[i][0].equals(pageName)) {
				indentify = StatisticConstant.ActivityName[i][1];
				break;
			}
		}
		return indentify;
	}
	
	  private ServiceConnection statisticServiceConn = new ServiceConnection() {
	    	
			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				Log.v("rechargeable","Statistic--->ServiceConnection...onServiceDisconnected()");
				
			}
			
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				Log.v("rechargeable","Statistic--->ServiceConnection...onServiceConnected()");
				// Keeps the binder from the service once connected; disconnection leaves the
				// stored binder unchanged.
				statisticBinder = ( StatisticService.StatisticBinder) iBinder;
			}
		};
		
}
