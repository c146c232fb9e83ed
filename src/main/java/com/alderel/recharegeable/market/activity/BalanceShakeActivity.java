/*
 * Queries the phone balance by SMS when the device is shaken. Accelerometer readings become a
 * speed, and a speed above 650 shows the progress dialog, vibrates, plays a sound and posts
 * querySmsRunnable. That runnable reads the destination number and message text from SPFSUtils and
 * sends message 16, which registers an SMSReceiver, sends the SMS on a worker thread and starts a
 * 40-second Timer. A reply passed to receiveMst, or the Timer's message 50, ends in nextView,
 * which opens the success or failure screen. Closing the dialog, or onStop, undoes the
 * registrations.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.dialog.CircularProgressDialog;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.receiver.SMSReceiver;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.UISetHelper;

public class BalanceShakeActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	public static final String TAG = "BalanceShakeActivity";

	private float x;
	private float y;
	private float z;
	private float last_x;
	private float last_y;
	private float last_z;
	private String sendNum;
	private String code;
	/**
	 * Set by receiveMst and cleared by sendSMS. Message 50 reports failure only while it is still
	 * false, so a reply that arrives before the timeout is not overridden.
	 */
	private boolean isSmsReturn = false;
	private Context context;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnGoAccount;
	private Button btnGoSudoku;
	private Vibrator vibrator;
	private MediaPlayer media;
	private SMSReceiver smsReceiver;
	private SensorManager sensorManager;
	private Boolean isPush = false;//是否从推送进入
	private Boolean recvPushAppRunFlag = false;//收到推送时app的运行状态
	private Timer timer;
	private CircularProgressDialog progressDialog;

	/**
	 * Created as the activity is constructed, so its messages are handled on the UI thread: 16
	 * starts a query, 18 carries the reply text, and 50 is the timeout.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 16:
				IntentFilter intentFilter = new IntentFilter();// 实例化过滤器并设置要过滤的广播
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				intentFilter.setPriority(Integer.MAX_VALUE);
				// The receiver is built with this activity and sendNum. It stays registered until
				// onCloseDlg or release unregisters it.
				smsReceiver = new SMSReceiver(BalanceShakeActivity.this,
						sendNum);
				BalanceShakeActivity.this.registerReceiver(smsReceiver,
						intentFilter);// 注册广播,对其进行监控

				new Thread(new Runnable() { // 一个异步线程用来发送短信
					public void run() {
						sendSMS(sendNum, code);
					}
				}).start();

				timer = new Timer();

				break;
			case 18:
				nextView((String) msg.obj, true);
				break;
			case 50:
				if (!isSmsReturn)
					nextView("查询失败", false);
				break;
			}
		}
	};

	private Runnable querySmsRunnable = new Runnable() {
		public void run() {
			try {
				sendNum = SPFSUtils.getValue(context, "SIM_SAVEDATA",
						"SIM_SAVEBACKOPERATOR");
				// Stored value "0" becomes 10086, "1" becomes 10000 and "4" becomes 10001. Any
				// other stored value is used as the number unchanged.
				if (sendNum.equals("0")) {
					sendNum = "10086";
				} else if (sendNum.equals("1")) {
					sendNum = "10000";
				}
				if (sendNum.equals("4")) {
					sendNum = "10001";
				}
				code = SPFSUtils.getValue(context, "SIM_SAVEDATA",
						"SIM_SAVESMOT");
				handler.sendEmptyMessage(16);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Starts at -1, so the first reading gives a diffTime larger than the clock value and a speed
	 * near zero. That reading only primes last_x and last_y, which start at 0.
	 */
	private long lastUpdate = -1;
	SensorEventListener sensorListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				long curTime = System.currentTimeMillis();
				// Readings within 100 ms of the last accepted one are dropped. This also keeps
				// diffTime above 100, so the division below never divides by zero.
				if ((curTime - lastUpdate) > 100) {
					long diffTime = (curTime - lastUpdate);
					lastUpdate = curTime;
					x = event.values[SensorManager.DATA_X];
					y = event.values[SensorManager.DATA_Y];
					z = event.values[SensorManager.DATA_Z];
					// Change of x plus y per millisecond, scaled by 10000. A change of 14 over 200
					// ms gives 14 / 200 * 10000 = 700, which triggers; a change of 13 gives
					// exactly 650, which does not.
					float speed = Math.abs(x + y - last_x - last_y) / diffTime
							* 10000;
					// 摇动幅度超过阈值时开始查询余额
					if (speed > 650) {
						// The showing dialog serves as the busy flag: further shakes are ignored
						// while a query is pending.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
							vibrator.vibrate(500);
							handler.post(querySmsRunnable);
							playSound();
						}
					}
					last_x = x;
					last_y = y;
					last_z = z;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_balance_shake);
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		UISetHelper.showBtnAccountMg(btnGoAccount);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		initData();
		if (PushData.isFromPush) { // 推送通知过来判断渠道
			isPush = true;
			this.recvPushAppRunFlag = PushData.recvPushAppRunFlag;
			// The push state is copied into this activity before iniPushData is called, so the
			// back key works from these copies rather than from the shared PushData fields.
			PushData.iniPushData();
		}
	}

	private void initData() {
		progressDialog = CircularProgressDialog
				.getCircularProgressDialog(this);
		progressDialog.setCloseButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCloseDlg();
			}
		});
		progressDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onCloseDlg();
			}
		});
		tvTitle.setText(R.string.balance_title);
		vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		btnBack.setOnClickListener(this);
		btnGoAccount.setOnClickListener(this);
		btnGoSudoku.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (sensorManager == null) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);// 注册一个传感器监听事件
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		release();
	}
	
	/**
	 * Runs when the dialog's close button is pressed or the dialog is cancelled. Without
	 * unregistering the receiver and stopping the Timer, a late reply or the timeout would still
	 * open a result screen after the dialog was closed.
	 */
	private void onCloseDlg() {
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (timer != null) {
			timer.stopRun();
			timer = null;
		}
		progressDialog.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnTitleBack:
			onBtnBack();
			break;
		case R.id.BtnBackSudoku:
			onBtnBackSudoku();
			break;
		case R.id.BtnAccountMag:
			onBtnAccountMag();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flage = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPush) {
				if (recvPushAppRunFlag) {
					finish();
				} else {
					finish();
					MainActivity.goToSudoku(this);
				}
			} else {
				finish();
			}
			flage = true;
		} else {
			flage = super.onKeyDown(keyCode, event);
		}
		return flage;
	}

	private void onBtnBack() {
		finish();
	}

	private void onBtnAccountMag() {
		Intent intent = new Intent(this, AccountMgActivity.class);
		startActivity(intent);
	}

	private void onBtnBackSudoku() {
		MainActivity.goToSudoku(this);
	}

	// 发送短信
	private void sendSMS(final String addr, final String text) {
		isSmsReturn = false;
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(addr, null, text, null, null);
	}

	private void playSound() {
		if (media == null) {
			media = new MediaPlayer();
		}
		AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.test);
		try {
			media.reset();
			media.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			fd.close();
			media.prepare();
		} catch (Exception e) {

		}
		media.start();
	}

	/**
	 * Called from onStop. It unregisters the receiver (any exception is ignored), stops
	 * accelerometer updates and frees the player. Each field is set to null, so onStart and
	 * playSound create them again.
	 */
	private void release() {
		if (smsReceiver != null) {
			try {
				context.unregisterReceiver(smsReceiver);
				smsReceiver = null;
			} catch (Exception e) {

			}
		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			sensorManager = null;
		}

		if (media != null) {
			media.release();
			media = null;
		}
	}

	public String getSendNum() {
		return sendNum;
	}

	public void nextView(String txt, boolean right) {
		progressDialog.close();

		Intent intent = null;
		if (right) {
			intent = new Intent(this, BalanceSuccessActivity.class);
		} else {
			intent = new Intent(this, BalanceFailActivity.class);
		}
		intent.putExtra("result", txt);
		startActivity(intent);

	}

	/**
	 * A one-shot timeout thread, not java.util.Timer. It sleeps 40000 ms, then sends message 50
	 * unless stopRun was called or the activity is finishing. stopRun does not interrupt the
	 * sleep; it only keeps the message from being sent.
	 */
	private class Timer extends Thread {

		private int time_count = 40000;
		private boolean flag = true;

		public Timer() {
			this.start();
		}

		public void stopRun() {
			flag = false;
		}

		@Override
		public void run() {
			if (flag) {
				try {
					sleep(time_count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (flag && !isFinishing()) {
					Message msg = new Message();
					msg.what = 50;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Reply path: marks the query as answered, stops the timeout and sends the text as message 18,
	 * so nextView runs on the UI thread.
	 */
	public void receiveMst(String info) {
		isSmsReturn = true;
		if (timer != null) {
			timer.stopRun();
			timer = null;
		}
		Message msg = new Message();
		msg.what = 18;
		msg.obj = info;
		handler.sendMessage(msg);
	}

}
