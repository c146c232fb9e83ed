/*
 * Uploads statistic records to the statistic server from an Android service. Work arrives as
 * intents in onStartCommand or as StatisticBinder calls, and both lead to the same private
 * methods. A quit, a pause timeout or a special click first checks whether the start record was
 * uploaded; if not, it posts that record and the callback chains into the full event upload,
 * otherwise the full upload runs at once. startId and trackId come from the last intent's extras,
 * and trackId advances on each pause timeout. Both are copied into each full-upload callback so it
 * clears only what was sent.
 */
package com.alderel.recharegeable.market.statistic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

// 统计记录服务，负责上传开机数据和没有上传成功的统计记录
public class StatisticService extends Service
{

    /**
     * These values tell the callbacks what follows a request. UPLOAD_START stops after the start
     * record, UPLOAD_QUIT finishes the statistic and stops the service, and the other two only
     * clear the part that was sent.
     */
    final private int UPLOAD_START = 0;// 上传开机数据操作
    final private int UPLOAD_QUIT = 1;// 上传退出数据操作
    final private int UPLOAD_APP_PAUSE = 2;// 上传应用切换到后台的数据操作
    final private int UPLOAD_SPECIAL_CLICK=3;//上传特殊事件，充值按钮的点击量
    /**
     * Only used as Message.what between the timer thread and handle.
     */
    final private int MSG_APP_PAUSE = 1000;// 应用切换到后台的定时器消息
    /**
     * 300 * 1000 = 300000 ms, passed to Timer.schedule as a delay in milliseconds.
     */
    final private int APP_PAUSE_TIMEOUT = 300 * 1000;// 应用切换到后台的超时时间, 300s
    private final String statisticServer = "http://stats.example:8881/";
    /**
     * Both endpoints are the server base plus a path, for example appStartUrl is statisticServer
     * followed by "feepay4/run".
     */
    final private String appStartUrl = statisticServer + "feepay4/run";
    final private String uploadStatisticUrl = statisticServer + "feepay4/play";

    // 应用切换到后台的定时器
    private Timer appPauseTimer;
    // 应用切换到后台的定时任务
    private TimerTask appPausetask;

    /**
     * Assigned in onCreate. Each upload method calls stopAllRequest on it before queuing a new
     * request.
     */
    HttpUtil statisticServiceHttpUtil;// 服务做数据上传的独立的网络引擎

    // 当前应用程序的开机数据启动ID
    private int startId;
    // 当前应用程序的当前路径ID
    private int trackId;

    /**
     * Created in the constructor and returned by onBind to every client.
     */
    public StatisticBinder binder;

    /**
     * 构造函数
     */
    public StatisticService()
    {
        binder = new StatisticBinder();
    }

    /**
     * 供绑定方调用服务操作的Binder
     */
    public class StatisticBinder extends Binder
    {
        /**
         * 处理应用切进前台的方法
         */
        public void onAppPageResume()
        {
            // A resume uploads nothing; it only cancels a pending pause timeout.
            appPauseTimerCancel();
        }

        /**
         * 处理应用切进后台的方法
         */
        public void onAppPagePause()
        {
            // The pause upload is deferred: it runs only if no resume or quit cancels the timer
            // within APP_PAUSE_TIMEOUT.
            appPauseTimerStart();
        }

        /**
         * 处理应用程序启动的方法
         */
        public void onAppStart()
        {
            // Mirrors ACTION_APP_START in onStartCommand. UPLOAD_START means a successful start
            // upload does not chain into the event upload.
            Statistic.getInstance().clearAppStartErrorData();
            uploadAppStartStatisticData(UPLOAD_START);
        }

        /**
         * 处理应用程序退出的方法
         */
        public void onAppQuit()
        {
            // Cancelling first stops a pending pause timeout from posting a second upload after
            // the quit upload.
            appPauseTimerCancel();
            uploadAppQuitStatisticData(UPLOAD_QUIT);
        }
    }

    /**
     * 初始化定时器和TimerTask的消息处理方法
     */
    final Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The no-argument Handler binds to the Looper of the thread that constructs the
            // service, the main thread. So trackId changes and uploads run there, not on the Timer
            // thread.
            switch (msg.what)
            {
                case MSG_APP_PAUSE:
                {
                    Statistic.getInstance().onAppPause(StatisticService.this);
                    // onAppPause closed the current track, so it counts as uploaded below
                    trackId++;
                    // The callback captures the incremented trackId, so if track 3 was open, a
                    // success clears by start_id and 4.
                    uploadAppQuitStatisticData(UPLOAD_APP_PAUSE);
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("rechargeable", "StatisticService--->onStartCommand()");
        // The system passes a null intent when it restarts a sticky service; that case is only
        // logged.
        if (intent != null)
        {
            // 得到启动ID
            Bundle bundle = intent.getExtras();
            // A missing key makes getInt return 0. A null bundle throws inside the try, is caught,
            // and leaves startId and trackId at their previous values; the action dispatch still
            // runs.
            try
            {
                this.startId = bundle.getInt("start_id");
                trackId = bundle.getInt("track_id");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Actions are matched in order. An action matching none of the five only updates the
            // ids.
            if (intent.getAction().equals(StatisticConstant.ACTION_APP_START))
            {
                Log.v("rechargeable",
                        "StatisticService--->onStartCommand()..ACTION_APP_START");
                Statistic.getInstance().clearAppStartErrorData();
                uploadAppStartStatisticData(UPLOAD_START);
            } else if (intent.getAction().equals(StatisticConstant.ACTION_APP_QUIT))
            {
                Log.v("rechargeable",
                        "StatisticService--->onStartCommand()..ACTION_APP_QUIT");
                appPauseTimerCancel();
                uploadAppQuitStatisticData(UPLOAD_QUIT);
            } else if (intent.getAction().equals(StatisticConstant.ACTION_PAGE_RESUME))
            {
                Log.v("rechargeable",
                        "StatisticService--->onStartCommand()..ACTION_PAGE_RESUME");
                appPauseTimerCancel();
            } else if (intent.getAction().equals(StatisticConstant.ACTION_PAGE_PAUSE))
            {
                Log.v("rechargeable",
                        "StatisticService--->onStartCommand()..ACTION_PAGE_PAUSE");
                appPauseTimerStart();
            } else if(intent.getAction().equals(StatisticConstant.ACTION_SPECAIL_CLICE)){
                Log.v("rechargeable", 
                        "StatisticService--->onStartCommand()..ACTION_SPECAIL_CLICE");
                // Special clicks share the quit and pause path, so they also send the start record
                // first when it has not been uploaded.
                uploadAppQuitStatisticData(UPLOAD_SPECIAL_CLICK);
            }
        } else
        {
            Log.v("rechargeable",
                    "StatisticService--->onStartCommand()..intent==null");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v("rechargeable", "StatisticService--->onCreate()");
        statisticServiceHttpUtil = HttpFactory.newHttpUtilInstance();

    }

    // 对象释放时释放占用的资源
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v("rechargeable", "StatisticService--->onDestroy()");
        // Cancelling the timer keeps a pending pause timeout from reaching the handler after
        // destruction.
        appPauseTimerCancel();
        statisticServiceHttpUtil.stopAllRequest();
    }

    /**
     * 返回IBinder，给bindService使用
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.v("rechargeable", "StatisticService--->onBind()");
        return binder;
    }

    /**
     * 解绑时的方法
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.v("rechargeable", "StatisticService--->onUnbind()");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    /**
     * 重新绑定时的方法
     */
    @Override
    public void onRebind(Intent intent)
    {
        Log.v("rechargeable", "StatisticService--->onRebind()");
        super.onRebind(intent);
    }

    /**
     * 开启TimerTask，处理应用程序切换到后台情况
     */
    private synchronized void appPauseTimerStart()
    {
        // A pause that comes while the task is still pending starts the wait again
        appPauseTimerCancel();
        // appPauseTimerCancel has just cleared both fields, so a new Timer and task are always
        // made here. A cancelled Timer cannot schedule again.
        if (appPauseTimer == null)
            appPauseTimer = new Timer();
        if (appPausetask == null)
        {
            appPausetask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The timer thread does no upload itself; it posts MSG_APP_PAUSE so the work
                    // runs in handleMessage.
                    Message message = new Message();
                    message.what = MSG_APP_PAUSE;
                    handle.sendMessage(message);
                    // Drops the timer and task after posting, so the next pause starts with fresh
                    // ones, unless a pause or resume on the main thread has already replaced them.
                    synchronized (StatisticService.this)
                    {
                        if (appPausetask == this)
                            appPauseTimerCancel();
                    }
                }
            };
        }
        // One-shot run after 300000 ms, with no repeat period.
        appPauseTimer.schedule(appPausetask, APP_PAUSE_TIMEOUT);
    }

    /**
     * 释放TimerTask的定时器
     */
    private synchronized void appPauseTimerCancel()
    {
        if (appPauseTimer != null)
        {
            // Timer.cancel ends the timer thread. Nulling both fields lets the next start build
            // fresh ones.
            appPauseTimer.cancel();
            appPauseTimer = null;
        }

        if (appPausetask != null)

        {
            appPausetask.cancel();
            appPausetask = null;
        }
    }

    /**
     * 当程序开机第一次运行时上传开机启动数据
     * @param uploadType 上传完开机数据后的操作响应
     */
    private void uploadAppStartStatisticData(int uploadType)
    {
        Log.v("rechargeable",
                "StatisticService--->uploadAppStartStatisticData()");
        statisticServiceHttpUtil.stopAllRequest();
        // file为上传返回数据保存的本地路径
        String file = FileCache.getFilesFolderPath() + "uploadAppStartData.json";
        String postdata = Statistic.getInstance().getAppStartData(this);
        HttpRequest httpRequest = new HttpRequest(this, appStartUrl, file,
                HttpConst.HTTP_POST, postdata);
        // The callback carries uploadType, so the reply decides whether the event upload follows.
        httpRequest.setCallback(new uploadAppStartCallback(uploadType));
        statisticServiceHttpUtil.addHttpTask(httpRequest);
    }

    /**
     * On result 0, marks the start record as uploaded. For any type other than UPLOAD_START, it
     * then continues with the full event upload. On failure, the flag stays at DEFAULT, and for
     * UPLOAD_QUIT the statistic is still finished and the service stopped.
     */
    public class uploadAppStartCallback implements HttpFinishCallback
    {
        int uploadType;

        public uploadAppStartCallback(int uploadType)
        {
            this.uploadType = uploadType;
        }

        @Override
        public void finishCallback(HttpRequest req, int result)
        {
            switch (result)
            {
                case HttpConst.HTTP_REQUEST_SUCCESS:
                {
                    Log.v("rechargeable",
                            "StatisticService--->uploadAppStartCallback...success");
                    Statistic.getInstance().setUploadAppStartSuccess();
                    if(uploadType!=UPLOAD_START){
                        uploadAllStatisticData(uploadType);
                    }
                }
                    break;
                default:
                {
                    Log.v("rechargeable",
                            "StatisticService--->uploadAppStartCallback...fail");
                    // A failed pause or special-click start upload does nothing more, and the
                    // events stay stored for a later upload.
                    if (uploadType == UPLOAD_QUIT)
                    {
                        Statistic.getInstance().statisticFinish();
                        stopSelf();
                    }
                }
                    break;
            }
        }
    }

    /**
     * 应用推出之前上传统计数据
     * @param uploadType 上传成功后的事件响应
     */
    private void uploadAppQuitStatisticData(int uploadType)
    {
        Log.v("rechargeable",
                "StatisticService--->uploadAppQuitStatisticData()");
        // Example: on the first quit after launch the flag is still DEFAULT (0). The start record
        // is posted, setUploadAppStartSuccess runs on success, and then
        // uploadAllStatisticData(UPLOAD_QUIT) runs. Flag SUCCESS (1) skips straight to the full
        // upload.
        int uploadAppStartFlag = Statistic.getInstance().getUploadAppStartFlag();
        if (uploadAppStartFlag == StatisticConstant.UPLOAD_APPSTART_RESULT_DEFAULT)
        {
            uploadAppStartStatisticData(uploadType);
        }
        else{
            uploadAllStatisticData(uploadType);
        }
    }

    /**
     * 上传所有统计数据
     * @param quitType 上传完数据后是否退出服务，根据此值判断
     */
    private void uploadAllStatisticData(int quitType)
    {
        Log.v("rechargeable",
                "StatisticService--->uploadAllStatisticData()");
        String postdata = Statistic.getInstance().getAllStatisticData(this);
        // Empty, "[]" or "[{}]" means there is nothing to send. No request is made and no callback
        // runs, so a quit finishes the statistic and stops the service here.
        if (postdata.equals("") || postdata.equals("[]") || postdata.equals("[{}]"))
        {
            Log.v("rechargeable",
                    "StatisticService--->uploadAllStatisticData()...dataerror...postdata="
                            + postdata);
            if (quitType == UPLOAD_QUIT)
            {
                Statistic.getInstance().statisticFinish();
                stopSelf();
            }
        } else
        {
            // Only a non-empty body cancels outstanding requests on this engine.
            statisticServiceHttpUtil.stopAllRequest();
            // file为上传返回数据保存的本地路径
            String file = FileCache.getFilesFolderPath() + "uploadAllStatictisData.json";
            Log.v("rechargeable",
                    "StatisticService--->uploadAllStatisticData()...postdata=" + postdata);
            HttpRequest httpRequest = new HttpRequest(this, uploadStatisticUrl, file,
                    HttpConst.HTTP_POST, postdata);
            // startId and trackId are copied now, so later changes such as a trackId++ do not
            // alter what this callback clears.
            httpRequest.setCallback(new uploadQuitAllStatisticCallback(quitType, startId,
                    trackId));
            statisticServiceHttpUtil.addHttpTask(httpRequest);
        }
    }

    /**
     * Handles the reply to the full event upload. On failure nothing is cleared, so the same
     * records are sent again by the next full upload.
     */
    public class uploadQuitAllStatisticCallback implements HttpFinishCallback
    {
        int quitType;
        int start_id;
        int track_id;

        public uploadQuitAllStatisticCallback(int quitType, int start_id, int track_id)
        {
            this.quitType = quitType;
            this.start_id = start_id;
            this.track_id = track_id;
        }

        @Override
        public void finishCallback(HttpRequest req, int result)
        {
            switch (result)
            {
                case HttpConst.HTTP_REQUEST_SUCCESS:
                {
                    Log.v("rechargeable",
                            "StatisticService--->uploadQuitAllStatisticCallback...success");
                    // 清除上传成功的数据
                    // 如果是应用程序退出，则按启动ID清除数据并停止服务
                    if (quitType == UPLOAD_QUIT)
                    {
                        Log.v("rechargeable",
                                "StatisticService--->uploadQuitAllStatisticCallback()...quitType==UPLOAD_QUIT");
                        Statistic.getInstance().clearUploadSuccessPartData(start_id);
                        Statistic.getInstance().statisticFinish();
                        stopSelf();
                    }
                    // 否则只清除上传成功的部分数据
                    else
                    {
                        Log.v("rechargeable",
                                "StatisticService--->uploadQuitAllStatisticCallback()...quitType=="
                                        + quitType);
                        Statistic.getInstance().clearUploadSuccessPartData(start_id,
                                track_id);
                    }
                }
                    break;
                default:
                {
                    Log.v("rechargeable",
                            "StatisticService--->uploadQuitAllStatisticCallback...fail");
                    // 如果程序要退出则结束统计并停止服务
                    if (quitType == UPLOAD_QUIT)
                    {
                        Statistic.getInstance().statisticFinish();
                        stopSelf();
                    }
                }
                    break;
            }
        }
    }
}
