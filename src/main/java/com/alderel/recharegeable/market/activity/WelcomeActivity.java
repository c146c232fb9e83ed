/*
 * Runs the launch screen: on first run it stores a preference flag and creates a home-screen
 * shortcut, then stops with a quit dialog if neither IMSI nor IMEI can be read. Otherwise a
 * notification launch either jumps straight to its destination or joins the normal path. The
 * normal path posts message 0 to the handler, which checks connectivity and submits two POST
 * requests, index-page data and version info, each saving its reply to a temp file that its
 * callback reads back. Each request has a PRE/CONNECT/FAIL/SUCCESS flag; every callback updates
 * its flag and calls getDataNextStep, which posts message 1 once both succeeded or message 31 once
 * neither is still connecting. Message 1 opens the push destination or MainActivity, while 31 and
 * 33 show retry dialogs.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.bean.IndexPageDataParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.json.GetIndexPageData;
import com.alderel.recharegeable.market.json.GetRechargeVersion;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.push.PushService;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.update.VersionUpdateInfo;
import com.alderel.recharegeable.market.update.VersionUpdateUtil;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.ShortcutUtils;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends HttpActivity {

	/**
	 * Keys handed to SPFSUtils for the first-run flag; any stored value other than "false" counts
	 * as a first run.
	 */
	public static final String FIRST_DATA = "FIRST_DATA";
	public static final String IS_FIRST = "IS_FIRST";

	private static final String TAG = "WelcomeActivity";

	// 本地获取IndexPageData数据和Version数据的Flag
	private enum GetIndexStatus {
		/**
		 * PRE before any request, CONNECT while one is outstanding, FAIL after an error or an
		 * unparsable reply, SUCCESS once the reply was applied; getDataNextStep reads these flags
		 * to choose between waiting, proceeding and the retry dialog.
		 */
		GET_INDEX_STATUS_PRE, 
		GET_INDEX_STATUS_CONNECT, 
		GET_INDEX_STATUS_FAIL, 
		GET_INDEX_STATUS_SUCCESS
	}

	/**
	 * Same four states for the version check; SUCCESS is also set when the user continues past an
	 * update prompt.
	 */
	private enum GetVersionStatus {
		GET_VERSION_STATUS_PRE, 
		GET_VERSION_STATUS_CONNECT, 
		GET_VERSION_STATUS_FAIL, 
		GET_VERSION_STATUS_SUCCESS
	}

	
	/**
	 * Reset to PRE by startNormal, set to CONNECT when a request is sent, and to FAIL or SUCCESS
	 * by the callbacks.
	 */
	private GetIndexStatus getIndexStatu;
	private GetVersionStatus getVersionStatu;

	
	// 提示对话框
	private PromtDialog noNetWorkDialog;
	/**
	 * Each dialog field stays null until first needed and is reset to null when dismissed, so the
	 * create methods reuse one shown instance instead of stacking a second.
	 */
	private PromtDialog getDataFailDialog;
	private PromtDialog getSystemDataFailDialog;

	
	// 文件路径
	private String IndexPageDataFilePath;
	/**
	 * Temp-folder files that the requests write their replies into; IndexPageDataFilePath is
	 * assigned only in getIndexPageData.
	 */
	private String getVersionDataFilePath;

	
	// 访问数据的实现类
	private HttpRequest IndexPageDataRequest;
	private HttpRequest getVersionRequest;

	// 首页数据解析结果
	private IndexPageDataParseBean IndexPageDataBean;
	

	
	// 返回处理
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back quits the whole app through the application object; the key event is still passed
		// to super afterwards.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			RechargeApplication.getContext().quitApp(this,true);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome);
		
		//标记第一次运行默认建立快捷方式
		String isFirst = SPFSUtils.getValue(WelcomeActivity.this,IS_FIRST,FIRST_DATA);
		// A missing value or anything other than "false" means first run; "false" is written
		// before the shortcut is made, so later launches skip this block.
		if(StringUtils.isEmpty(isFirst)||!isFirst.equals("false")){
			SPFSUtils.putValue(WelcomeActivity.this,IS_FIRST,FIRST_DATA,"false");
			ShortcutUtils.createShortcut(this,
					Intent.ACTION_MAIN,
					getPackageName(), 
					"activity.WelcomeActivity", 
					R.string.app_name,
					R.drawable.ic_launcher);
		}
		

		// 只有当前一个Activity时，开启错误统计并清理缓存目录
		if (RechargeApplication.getContext().activityNum() <= 1) {
			MobclickAgent.onError(this);
			FileCache.quitAppClearDir();
		}


		// IMSI和IMEI都取不到时提示退出
		String imsi = SystemData.getImsi(this);
		String imei = SystemData.getImei(this);
		// Startup is blocked only when both are null; either identifier alone is enough to
		// continue.
		if (imsi == null && imei == null) {
			createGetSystemDataFail();
		} else 
		{
			
			//判断是否从推送点击的消息启动
			Bundle bundle = getIntent().getExtras();
			// A notification launch is marked by the boolean extra isPushToDestination; any other
			// launch, including one with no extras, takes the normal path.
			if(bundle!=null&&bundle.getBoolean("isPushToDestination"))
			{
				Log.v("zhanbin", "clickPush");
				Log.v("zhanbin", "Bundle=" + bundle.toString());
				fromPushToDestination(bundle);
				// 点击统计
				Statistic.getInstance().onPushEvent(this,
						4, bundle.getString("msgid"));
			}
			else
			{
				startNormal();
			}
		} 
	}
	
	
	
	/**
	 * Posting message 0 with zero delay queues initData on the handler, so it runs after onCreate
	 * returns rather than inline; push registration is started alongside.
	 */
	public void startNormal()
	{
		// 标记未获取数据
		getIndexStatu = GetIndexStatus.GET_INDEX_STATUS_PRE;
		getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_PRE;
		
		// 网络获取数据
		handler.sendEmptyMessageDelayed(0, 0L);
		
		PushService.getAppIDWriteToFile(this.getApplicationContext());
		
    	PushService.actionStart(this.getApplicationContext());
	}
	
	//从点击通知启动
	private void fromPushToDestination(Bundle bundle)
	{
		PushData.setPushData(bundle);
		// appRunFlag is set to true by handler message 1, so true here means this process already
		// passed the splash screen; the destination then opens at once and this screen closes.
		if(PushData.appRunFlag==true)//在线
		{
			Log.v("zhanbin", "fromPushToDestination isOnline");
			
			
			PushData.setRecvPushAppRunFlag(true);
			//启动目的地activity
			PushData.PushGoToDestination(this);
			
			finish();
		}
		else{//不在线
			//如果本地软件没在运行,则按正常流程启动
			Log.v("zhanbin", "fromPushToDestination isOffline");
			
			PushData.setRecvPushAppRunFlag(false);
			
			// The destination is opened later, when message 1 checks PushData.isFromPush after
			// both requests succeed.
			startNormal();
		}
		
		
	}
	

	

	// 获取系统数据错误处理
	public void createGetSystemDataFail() {
		// Built once and reused; it cannot be cancelled and its left button gets no listener, so
		// quitting is the intended exit. It is also used when the index submit JSON cannot be
		// built.
		if (getSystemDataFailDialog == null) {
			getSystemDataFailDialog = PromtDialog.getPromtDialog(this);
			getSystemDataFailDialog.setDialogTitleText(
					R.string.quit);
			getSystemDataFailDialog.setDialogContentText(
					R.string.get_phone_state_error_tip);
			getSystemDataFailDialog.setDialogLeftButtonOnclickListener(null);
			getSystemDataFailDialog.setDialogRightButtonText(R.string.quit);
			getSystemDataFailDialog.setCancelable(false);
			getSystemDataFailDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getSystemDataFailDialog.dismiss();
							getSystemDataFailDialog = null;
							RechargeApplication.getContext().quitApp(WelcomeActivity.this,true);
						}
					});
		}
		getSystemDataFailDialog.show();
	}
	
	
	@Override
	protected void onResume() 
	{
        super.onResume();
    }

	// 闪屏下一步事件
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 starts the load, 1 means both requests succeeded, 31 shows the
			// data-failure retry dialog, 33 shows the no-network dialog.
			switch (msg.what) {
			case 0:
				initData();
				break;
			case 1:
				// Marks the app as running, so a later notification launch takes the immediate
				// branch in fromPushToDestination.
				PushData.appRunFlag = true;
				if(PushData.isFromPush)//如果是从通知栏点击启动则
				{
					Log.v("zhanbin", "Handler...PushData.isFromPush");
					//启动目的地activity
					PushData.PushGoToDestination(WelcomeActivity.this);
					finish();
				}
				else{
					Log.v("zhanbin", "Handler...PushData.isNotFromPush");
					//否则进入主页面
					goMainActivity();
				}
				break;
			case 31:
				// 获取数据出错处理
				createGetDataFailDialog(getResources()
						.getString(R.string.net_error), getResources()
						.getString(R.string.net_error_retry));
				break;
			case 33:
				// 没有网提示框
				createNoNetWorkdialog(getResources()
						.getString(R.string.net_set), getResources()
						.getString(R.string.no_net_tip));
				break;
			}
		}
	};

	// 闪屏启动初始化参数
	public void initData() {
		// 判断开启成功与否
		if (PhoneStateUtils.getNetStates(this) == -1) {// 网络不可用
			// No request is sent here, so both flags keep their values; the dialog's retry button
			// calls initData again.
			handler.sendEmptyMessage(33);
		} else {// 网络可用
			// 获取更新首页数据的URL
			getIndexPageData();
			// 检查更新
			getRechargeVersion();
		}

	}

	// 重新连接网络获取数据
	private void GetDataReconnect() {
		// Only requests in FAIL are sent again; one that already succeeded keeps its result. For
		// example, index SUCCESS with version FAIL repeats just the version check.
		if (getIndexStatu == GetIndexStatus.GET_INDEX_STATUS_FAIL) {
			getIndexPageData();
		}
		if (getVersionStatu == GetVersionStatus.GET_VERSION_STATUS_FAIL) {
			getRechargeVersion();
		}
		
	}

	// 跳到主页面
	public void goMainActivity() {
		Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	// 获取数据步骤
	private void getDataNextStep() {
		// 两个都获取成功
		if (getIndexStatu == GetIndexStatus.GET_INDEX_STATUS_SUCCESS
				&& getVersionStatu == GetVersionStatus.GET_VERSION_STATUS_SUCCESS) {
			handler.sendEmptyMessage(1);
		} else {
			// Called after every callback. With index FAIL and version still CONNECT nothing is
			// posted, so both failures produce a single dialog once the second reply arrives.
			// Index SUCCESS with version FAIL also posts message 31.
			if (getIndexStatu != GetIndexStatus.GET_INDEX_STATUS_CONNECT
					&& getVersionStatu != GetVersionStatus.GET_VERSION_STATUS_CONNECT) {

                // 获取数据出错处理
				handler.sendEmptyMessage(31);
			}
		}
	}
	

	// 获取数据
	private void getIndexPageData() {
		// 标记正在获取数据
		getIndexStatu = GetIndexStatus.GET_INDEX_STATUS_CONNECT;

		// 首页数据json保存到本地
		IndexPageDataFilePath = FileCache.getTempFilesFolderPath()
				+ "indexPageData.json";

		// 首页提交的json数据
		String json = GetIndexPageData.getSubmitJson(this);

		// In this branch no request is sent and the status remains CONNECT, so getDataNextStep
		// does not treat this request as finished.
		if (json == null) {
			createGetSystemDataFail();
		} else {
			// 首页json数据获取连接初始化
			IndexPageDataRequest = new HttpRequest(this,
					Constant.getIndexPageDataUrl(), IndexPageDataFilePath, HttpConst.HTTP_POST,
					json);
			// The callback reads the reply from IndexPageDataFilePath, the same path given to this
			// request.
			IndexPageDataRequest
					.setCallback(new IndexPageDataFinishCallback());
			// 提交任务
			httputil.addHttpTask(IndexPageDataRequest);
		}
	}

	// 检查更新
	public void getRechargeVersion() {
		// 标记正在获取数据
		getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_CONNECT;

		// 版本检查提交的json数据
		String postData = GetRechargeVersion.getVersionJson(this);

		// 获取版本编号json数据保存到本地
		getVersionDataFilePath = FileCache.getTempFilesFolderPath()
				+ "getVersion.json";
		// 版本编号json数据获取连接初始化
		getVersionRequest = new HttpRequest(this,
				Constant.getRechargeVersionUrl(), getVersionDataFilePath, HttpConst.HTTP_POST,
				postData);
		// 获取数据
		getVersionRequest.setCallback(new getVersionCallback());
		// 提交任务
		httputil.addHttpTask(getVersionRequest);
	}

	// 更新提示下一步按钮监听
	class nextUpdateBtnOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Continuing past an optional update prompt counts as a successful version check; if
			// the index request is still connecting, getDataNextStep just waits.
			getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_SUCCESS;
			getDataNextStep();

		}
	}

	// 清空获取数据失败dialog
	public void clearGetDataFailDialog() {
		// Nulling the field makes the next failure build a fresh dialog with current texts.
		if (getDataFailDialog != null) {
			getDataFailDialog.dismiss();
			getDataFailDialog = null;
		}
	}

	// 创建获取数据失败提示dialog
	public void createGetDataFailDialog(String title, String content) {
		// Title and content are applied only when the dialog is first built; while an instance
		// exists, show() redisplays it with its earlier texts.
		if (getDataFailDialog == null) {
			getDataFailDialog = PromtDialog.getPromtDialog(this);
			getDataFailDialog.setDialogTitleText(title);
			getDataFailDialog.setDialogContentText(content);
			getDataFailDialog
					.setDialogLeftButtonText("取消");
			getDataFailDialog.setCancelable(false);
			getDataFailDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearGetDataFailDialog();
					RechargeApplication.getContext().quitApp(WelcomeActivity.this,true);
				}
			});
			getDataFailDialog.setDialogRightButtonText("重试");
			getDataFailDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before retrying, so a second failure builds a new dialog instead
					// of finding this one.
					clearGetDataFailDialog();
					GetDataReconnect();
				}
			});
		}
		getDataFailDialog.show();
	}

	// 清空获取网络失败dialog
	public void clearNoNetWorkdialog() {
		if (noNetWorkDialog != null) {
			noNetWorkDialog.dismiss();
			noNetWorkDialog = null;
		}
	}

	// 创建获取网络失败提示dialog
	public void createNoNetWorkdialog(String title, String content) {
		if (noNetWorkDialog == null) {
			noNetWorkDialog = PromtDialog.getPromtDialog(this);
			noNetWorkDialog.setDialogTitleText(title);
			noNetWorkDialog.setDialogContentText(content);
			noNetWorkDialog
					.setDialogLeftButtonText("取消");
			noNetWorkDialog.setCancelable(false);
			noNetWorkDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearNoNetWorkdialog();
					RechargeApplication.getContext().quitApp(WelcomeActivity.this,true);
				}
			});
			noNetWorkDialog.setDialogRightButtonText("重试");
			noNetWorkDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearNoNetWorkdialog();
					// Retry repeats the connectivity check, which sends both requests again if the
					// network is now available.
					initData();
				}
			});
		}
		noNetWorkDialog.show();
	}

	// 获取首页数据回调函数
	public class IndexPageDataFinishCallback implements HttpFinishCallback {
		@Override
		public void finishCallback(HttpRequest request, int resultMsg) {
			switch (resultMsg) {
			case HttpConst.HTTP_REQUEST_SUCCESS: {// 获取数据成功
				// 从文件得到服务器返回数据
				JSONObject json = JsonUtils.getJsonFromFile(IndexPageDataFilePath);

				IndexPageDataBean = GetIndexPageData.getParseBean(json);
				

				// The account fields are stored through AccountInfo before the status becomes
				// SUCCESS, so they are saved before message 1 can be posted.
				if (IndexPageDataBean != null) {
					// 设置帐户信息
					AccountInfo
							.setUserId(WelcomeActivity.this, IndexPageDataBean.user_id);
					AccountInfo
							.setUserPhone(WelcomeActivity.this, IndexPageDataBean.user_phone);
					AccountInfo
							.setUserType(WelcomeActivity.this, IndexPageDataBean.user_type);
					AccountInfo
							.setDateTime(WelcomeActivity.this, IndexPageDataBean.datetime);
					AccountInfo
							.setLastRechargePhone(WelcomeActivity.this, IndexPageDataBean.last_phone);
					AccountInfo
							.setFailorder(WelcomeActivity.this, IndexPageDataBean.failorder);
					getIndexStatu = GetIndexStatus.GET_INDEX_STATUS_SUCCESS;
					getDataNextStep();
				} else {
					// 解析失败按获取失败处理，避免停留在闪屏
					getIndexStatu = GetIndexStatus.GET_INDEX_STATUS_FAIL;
					getDataNextStep();
				}
			}
				break;
			default:
				// Any result code other than success is treated as a failed request and can lead
				// to the retry dialog.
				getIndexStatu = GetIndexStatus.GET_INDEX_STATUS_FAIL;
				getDataNextStep();
			}
		}
	}
	
	// 获取版本数据回调函数
		public class getVersionCallback implements HttpFinishCallback {
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS: {// 获取数据成功
					// 从文件得到服务器返回数据
					JSONObject json = JsonUtils.getJsonFromFile(request.getFileSavePath());
					// A null reply or any missing key throws inside this try and lands in the
					// catch, which marks the check FAIL; for example, a reply without update_id
					// leads to the retry dialog.
					try {
						// 和服务器返回最新的版本信息进行对比
						VersionUpdateInfo.getInstance().initNowVersionData(
								SystemData.getVersion(WelcomeActivity.this),
								SystemData.getVersionCode(WelcomeActivity.this));
						VersionUpdateInfo.getInstance().initVersionUpdateData(
								json.getString("version"),
								json.getInt("version_code"),
								json.getInt("update_id"), json
										.getString("app_url"), json
										.getString("description"),
								json.getLong("size"));
						// No-update and the automatic modes continue at once; force and select
						// updates show a prompt and leave the status at CONNECT until its next
						// button runs nextUpdateBtnOnclickListener.
						switch (VersionUpdateInfo.getInstance().getUpdateFlag()) {
						case VersionUpdateInfo.UpdateFlag.noUpdate:
						case VersionUpdateInfo.UpdateFlag.autoUpdate:
						case VersionUpdateInfo.UpdateFlag.wifiAutoUpdate:
							// 标记可以自动检查更新，并设置更新返回结果
							VersionUpdateUtil.getInstance()
									.setStartAutoUpdateFlag(true);
							getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_SUCCESS;
							getDataNextStep();
							break;
						case VersionUpdateInfo.UpdateFlag.forceUpdate:
						case VersionUpdateInfo.UpdateFlag.selectUpdate:
							// 激活提示dialog
							VersionUpdateUtil updateVersion = VersionUpdateUtil
									.getInstance().setContext(WelcomeActivity.this);
							updateVersion.createUpdateTipdialog(
									new nextUpdateBtnOnclickListener(), true);
							break;
						}
					} catch (Exception e) {
						getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_FAIL;
						getDataNextStep();
					}
				}
					break;
				default:
					getVersionStatu = GetVersionStatus.GET_VERSION_STATUS_FAIL;
					getDataNextStep();
				}
			}
		}
		
		//创建测试数据
		public void bulidTestData()
		{
			 // Nine titles, one for each function entry built by the second loop below, indexes 0
			 // to 8.
			 String[] testString={"缴费充值","我的订单","应用推荐","查询话费",
			    		"全民体检","鲜花预定","机票预定","景点门票","软件设置"};
			    
			    JSONObject js = new JSONObject();
			    try {
					js.put("user_id", "487");
					js.put("user_type", "1");
					js.put("user_phone", "");
					js.put("datetime",  Calendar.getInstance().getTime());
					js.put("last_phone", "13000000000");
					js.put("failorder", "1");
					
					JSONArray advs_Array=new JSONArray();
					// Five ad entries; only the one with index 1 gets an image URL, the rest have
					// empty strings.
					for(int i=0;i<5;i++)
					{
						JSONObject adv = new JSONObject();
					
						adv.put("adv_id", i);
						adv.put("adv_type", 2);
						adv.put("adv_url", "");
						adv.put("content", " 广告内容"+i);
						adv.put("adv_app", " ");
						
						if(i==1)
						{
							adv.put("img_url", "http://www.shop.example:4490/images/app/huafei/480x120.jpg");
						}
						else
						{
							adv.put("img_url", "");
						}
						adv.put("title", " 广告标题"+i);
						
						advs_Array.put(i, adv);
					}
					js.put("advs", advs_Array);
				
					JSONArray sudoku_Array=new JSONArray();
					for(int i=0;i<9;i++)
					{
						JSONObject sudoku = new JSONObject();
					
						sudoku.put("func_id", i);
						sudoku.put("func_url", "");
						sudoku.put("html5", "");
						sudoku.put("title", testString[i]);
						
						sudoku_Array.put(i, sudoku);
					}
					js.put("functions", sudoku_Array);
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  
			  File configFile = new File(IndexPageDataFilePath);
			    try {
			        // Opened with append false, so any earlier content of the index-page file is
			        // replaced by this JSON.
			        FileOutputStream fout = new FileOutputStream(configFile, false);
			        fout.write(js.toString().getBytes());
			        fout.close();
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
		}
		
}
