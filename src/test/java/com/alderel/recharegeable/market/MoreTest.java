/*
 * Robolectric tests that start the app at the welcome screen, reach the home grid and the settings
 * screen, and then follow each screen the app starts. They do this by taking the next started
 * intent from the shadow application and building that activity from it. The controllers for home
 * and for the statistics service are shared between helpers. The servicesRun cursor makes sure
 * each started service intent gets exactly one start command, delivered in the order the app
 * issued them. Results are checked against the records of the inherited server and against the
 * intents the app started. A failing network is produced by pointing http.proxyPort at a port
 * whose socket has already been closed.
 */
package com.alderel.recharegeable.market;

import static com.alderel.recharegeable.market.AccountTest.shown;
import static com.alderel.recharegeable.market.AccountTest.text;
import static com.alderel.recharegeable.market.AccountTest.type;
import static com.alderel.recharegeable.market.AccountTest.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.AboutActivity;
import com.alderel.recharegeable.market.activity.AdviseActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.MoreActivity;
import com.alderel.recharegeable.market.activity.NoticeActivity;
import com.alderel.recharegeable.market.activity.ServiceActivity;
import com.alderel.recharegeable.market.activity.SetUpActivity;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.dialog.StripProgressDialog;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.push.PushService;
import com.alderel.recharegeable.market.statistic.StatisticService;
import com.alderel.recharegeable.market.utils.SPFSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More menu (home grid's settings item), its screens, and the background parts: statistics and push. */
public class MoreTest extends AppTestCase {
	/**
	 * The full update file: its bytes are what the download must end up producing.
	 */
	private static final File APK = new File("stubs/server/files/recharge-update.apk");

	/**
	 * Set by startApp; the statistics test pauses, stops, restarts and destroys home through this
	 * controller.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Created lazily from the first statistics intent and then reused, so every command reaches
	 * one service instance, as it would on a device.
	 */
	private ServiceController<StatisticService> stats;
	/**
	 * Counts the started-service intents already delivered. It keeps its value across runServices
	 * calls, so no intent gets a second start command.
	 */
	private int servicesRun;

	/**
	 * getNextStartedActivity removes the intent from the queue, so calls must follow the order in
	 * which the app started screens. The assertion fails if some other screen comes first.
	 */
	private <T extends Activity> ActivityController<T> open(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * The welcome screen moves on to home only after its own loading, so the test polls for the
	 * home intent before building home from it.
	 */
	private void startApp() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitUntil("the home screen", () -> started(MainActivity.class));
		home = open(MainActivity.class);
	}

	/**
	 * Peeks without consuming, so it can run repeatedly inside waitUntil. Implicit intents, such
	 * as the launcher or dial intents, have no component and give false here instead of throwing.
	 */
	private boolean started(Class<?> cls) {
		Intent next = shadowOf(app).peekNextStartedActivity();
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
	}

	/** The home grid's settings item. */
	private MoreActivity openMore() {
		startApp();
		GridView grid = (GridView) home.get().findViewById(R.id.GridVMeum);
		// Grid position 5 is the settings item. The clicked view passed is null, so the grid's
		// listener works from the position alone.
		grid.performItemClick(null, 5, 5);
		return open(MoreActivity.class).get();
	}

	/**
	 * The settings screen stays where it is, so several rows can be tried one after another on the
	 * same instance.
	 */
	private <T extends Activity> T row(Activity more, int id, Class<T> next) {
		more.findViewById(id).performClick();
		return open(next).get();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/**
	 * Quitting is recognised by an implicit launcher intent (ACTION_MAIN with CATEGORY_HOME), not
	 * by a component name.
	 */
	private boolean wentHome() {
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && Intent.ACTION_MAIN.equals(i.getAction()) && i.hasCategory(Intent.CATEGORY_HOME);
	}

	/**
	 * Matches only an install request for this exact file path, using the standard Android package
	 * archive MIME type.
	 */
	private boolean installerAsked(File apk) {
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && Intent.ACTION_VIEW.equals(i.getAction())
				&& "application/vnd.android.package-archive".equals(i.getType())
				&& apk.getPath().equals(i.getData().getPath());
	}

	/**
	 * For version "4.1" and code 41 this gives the app name followed by "4.1_41.apk".
	 */
	private String apkName(String version, int code) {
		return app.getString(R.string.app_name) + version + "_" + code + ".apk";
	}

	@Test
	public void rowsOpenTheirScreensAndExitQuits() {
		MoreActivity more = openMore();
		row(more, R.id.notice11, NoticeActivity.class);
		row(more, R.id.advise11, AdviseActivity.class);
		row(more, R.id.about11, AboutActivity.class);
		row(more, R.id.setup11, SetUpActivity.class);
		// In the exit dialog the cancel button is the one that confirms quitting: both screens
		// finish and the launcher is started.
		more.findViewById(R.id.exit11).performClick();
		Dialog quit = dialog();
		assertEquals("退出", ((TextView) quit.findViewById(R.id.dialog_title)).getText().toString());
		press(quit, R.id.dialog_button_cancel);
		assertTrue(more.isFinishing() && home.get().isFinishing());
		assertTrue(wentHome());
	}

	@Test
	public void updateCheckSaysUpToDateThenDownloadsNewerVersionResuming() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.update11).performClick();
		// The server's default latest version is not newer, so the first check only reports that
		// the app is up to date.
		waitToast("当前已是最新版本");

		server.setLatestVersion("4.1", 41, 4);
		byte[] full = Files.readAllBytes(APK.toPath());
		int half = full.length / 2;
		// The downloader keeps a partial download as two files: ".tmp" holds the bytes fetched so
		// far, and ".dat" records the total size and how much has been downloaded.
		String tmp = FileCache.getTmpApkFolderPath() + apkName("4.1", 41);
		// a download broken off halfway: zeros stand for the first half, so a resumed file keeps them
		new File(tmp).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp + ".tmp")) {
			out.write(new byte[half]);
		}
		try (FileOutputStream out = new FileOutputStream(tmp + ".dat")) {
			// For a 1000-byte apk this writes {"fileSize":1000,"downloadSize":500}, so a resumed
			// download should ask only for bytes 500 onwards.
			out.write(("{\"fileSize\":" + full.length + ",\"downloadSize\":" + half + "}").getBytes());
		}
		more.findViewById(R.id.update11).performClick();
		// The prompt appears only after the version request has been answered, so the test waits
		// for a dialog that has a cancel button and is showing.
		waitUntil("the update prompt", () -> dialog().findViewById(R.id.dialog_button_cancel) != null && dialog().isShowing());
		// The ok button means "next time", so cancel is the button that starts the download.
		assertEquals(app.getString(R.string.strNextTime), ((Button) dialog().findViewById(R.id.dialog_button_ok)).getText().toString());
		press(dialog(), R.id.dialog_button_cancel);
		// The download shows a strip progress dialog in place of the prompt.
		assertTrue(dialog() instanceof StripProgressDialog);
		File apk = new File(FileCache.getApkFolderPath() + apkName("4.1", 41));
		waitUntil("the installer", () -> installerAsked(apk));
		// The expected file is zeros for the first half and the real bytes for the second half.
		// This proves the kept .tmp content was reused and only the remainder was fetched.
		byte[] expected = full.clone();
		Arrays.fill(expected, 0, half, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		// Once the apk is complete in the apk folder, the partial file no longer exists.
		assertFalse(new File(tmp + ".tmp").exists());
	}

	@Test
	public void homeUpdatesAutomaticallyInBackgroundAndOffersInstall() {
		// The newer version is advertised before start, so home's own check finds it without the
		// user asking.
		server.setLatestVersion("4.1", 41, 2);
		startApp();
		// The download runs in the background; the prompt counts as ready only once its cancel
		// button reads "安装".
		waitUntil("the install prompt", () -> dialog() != null && dialog().isShowing()
				&& "安装".equals(((Button) dialog().findViewById(R.id.dialog_button_cancel)).getText().toString()));
		press(dialog(), R.id.dialog_button_cancel);
		assertTrue(installerAsked(new File(FileCache.getApkFolderPath() + apkName("4.1", 41))));
	}

	@Test
	public void feedbackNeedsTypeAndContentThenIsSent() {
		AdviseActivity advise = row(openMore(), R.id.advise11, AdviseActivity.class);
		// Submitting with nothing filled in: the type is checked first and the content second.
		advise.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
		advise.findViewById(R.id.advise_select_btn).performClick();
		ListView types = ((ListDialog) dialog()).listview;
		// The type picked is at index 1, and the server later receives feedbackType 1.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("充值问题", text(advise, R.id.select_text));
		advise.findViewById(R.id.btn_commit).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(advise, R.id.advise_content, "充值到账很快");
		advise.findViewById(R.id.btn_commit).performClick();
		waitToast("提交成功,感谢您的反馈");
		assertTrue(advise.isFinishing());
		Map<String, Object> sent = server.feedback().get(0);
		assertEquals(1, ((Number) sent.get("feedbackType")).intValue());
		assertEquals("充值到账很快", sent.get("content"));
	}

	@Test
	public void customServiceShowsTheStandInsPhoneAndDials() {
		MoreActivity more = openMore();
		// The service screen starts after asynchronous work, so the test polls for it before
		// building it.
		more.findViewById(R.id.service11).performClick();
		waitUntil("the service screen", () -> started(ServiceActivity.class));
		ServiceActivity service = open(ServiceActivity.class).get();
		assertEquals("service@recharge-market.example", service.getIntent().getStringExtra("email"));
		assertEquals("客服电话：400-800-1234", text(service, R.id.timetext));
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		service.findViewById(R.id.service_call).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void aboutShowsVersionAndChannel() {
		AboutActivity about = row(openMore(), R.id.about11, AboutActivity.class);
		// The label reads version name, underscore, version code, then the channel in parentheses.
		assertEquals("版本：4.0_40(1001)", text(about, R.id.textView3));
	}

	@Test
	public void settingsKeepPushSwitchesAndClearCache() throws Exception {
		MoreActivity more = openMore();
		SetUpActivity setup = row(more, R.id.setup11, SetUpActivity.class);
		assertTrue(shown(setup, R.id.remind) && shown(setup, R.id.SalesAcceptance));
		setup.findViewById(R.id.remind).performClick();
		setup.findViewById(R.id.SalesAcceptance).performClick();
		// Turning the master push switch off hides both option rows.
		setup.findViewById(R.id.On_Off_image).performClick();
		assertFalse(shown(setup, R.id.remind) || shown(setup, R.id.SalesAcceptance));

		// A fresh screen reads the saved settings: the switch is still off and the rows are still
		// hidden.
		SetUpActivity again = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		assertEquals(R.drawable.switch_off, drawableOf(again, R.id.On_Off_image));
		assertFalse(shown(again, R.id.remind) || shown(again, R.id.SalesAcceptance));
		again.findViewById(R.id.On_Off_image).performClick();
		assertTrue(shown(again, R.id.remind) && shown(again, R.id.SalesAcceptance));
		// The two row clicks made before the switch was turned off are still in effect after the
		// restart.
		assertEquals(R.drawable.unchecked_bg, drawableOf(again, R.id.remind_image));
		assertEquals(R.drawable.unchecked_bg, drawableOf(again, R.id.SalesAcceptance_iamge));
		assertTrue(PushData.getPushStatus(app));

		File image = new File(FileCache.getImagesFolderPath() + "cached.png");
		File apk = new File(FileCache.getApkFolderPath() + "old.apk");
		image.getParentFile().mkdirs();
		apk.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so this proves both files were
		// newly made.
		assertTrue(image.createNewFile() && apk.createNewFile());
		// A saved card brand; clearing the cache must empty this value too.
		SPFSUtils.putValue(app, "SIM_SAVEDATA", "SIM_SAVEBRAND", "1");
		again.findViewById(R.id.ll_clear_cache).performClick();
		// The confirm dialog's cancel button carries out the clearing.
		press(dialog(), R.id.dialog_button_cancel);
		waitUntil("the cache and the saved card cleared", () -> !image.exists() && !apk.exists()
				&& "".equals(SPFSUtils.getValue(app, "SIM_SAVEDATA", "SIM_SAVEBRAND")));
	}

	/**
	 * getCreatedFromResId identifies which drawable resource built the view's background.
	 */
	private static int drawableOf(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void shareOffersAChooserWithTheShareText() {
		MoreActivity more = openMore();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// With only this handler installed, the app starts nothing at all.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, handler("com.android.bluetooth", "BluetoothShare"));
		more.findViewById(R.id.share11).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Once a second handler exists, the chooser opens with that handler's package set as the
		// target.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, handler("com.example.messages", "Compose"));
		more.findViewById(R.id.share11).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.messages", target.getPackage());
		assertEquals(app.getString(R.string.share_data), target.getStringExtra(Intent.EXTRA_TEXT));
		// No initial intents are added, so the chooser offers only the single target.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	/**
	 * The package name and the fully qualified class name are all the shadow package manager needs
	 * to return this handler.
	 */
	private static ResolveInfo handler(String pkg, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + "." + name;
		return info;
	}

	/** The host's part: the services the app started get their start commands, in order. */
	private void runServices() {
		// This list keeps growing during a test, and the loop resumes at servicesRun each time.
		List<Intent> all = shadowOf(app).getAllStartedServices();
		for (; servicesRun < all.size(); servicesRun++) {
			Intent i = all.get(servicesRun);
			// Intents for other services are skipped but still counted, so they are never looked
			// at again.
			if (i.getComponent().getClassName().equals(StatisticService.class.getName())) {
				if (stats == null) {
					stats = Robolectric.buildService(StatisticService.class, i).create();
				}
				// The start id is the intent's index in the list; for example, the third started
				// service gets startId 2.
				stats.withIntent(i).startCommand(0, servicesRun);
			}
		}
	}

	/**
	 * Returns the first uploaded statistics row for the endpoint whose field contains the given
	 * part. "run" rows are matched on uid and all others on track. Returns null while nothing
	 * matches, which suits waitUntil.
	 */
	private String upload(String endpoint, String part) {
		// Pending start commands are delivered first, so any upload they trigger can reach the
		// server.
		runServices();
		for (Map<String, Object> row : server.statistics()) {
			if (row.get("endpoint").equals(endpoint) && String.valueOf(row.get(endpoint.equals("run") ? "uid" : "track")).contains(part)) {
				return String.valueOf(row.get(endpoint.equals("run") ? "uid" : "track"));
			}
		}
		return null;
	}

	/**
	 * Counts rows straight from the app's database file, opened read-only and closed each time, so
	 * the helper itself leaves no connection or cursor open.
	 */
	private long rows(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("statistic.db3").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("select count(*) from " + table, null);
			c.moveToFirst();
			long n = c.getLong(0);
			c.close();
			return n;
		} finally {
			db.close();
		}
	}

	/**
	 * A down event and an up event 50 ms apart at (5,5), which the view's touch handling sees as a
	 * tap.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Builds an order-state push message; only msgid differs between calls.
	 */
	private static Intent pushMessage(String msgid) {
		Intent msg = new Intent(PushService.ACTION_MESSAGE);
		msg.putExtra("msgid", msgid);
		msg.putExtra("pushtype", "jfb");
		msg.putExtra("title", "充值成功");
		msg.putExtra("content", "您为13800138000充值的50元已到账");
		msg.putExtra("jump", "orderlist");
		msg.putExtra("url", "");
		msg.putExtra("type", "1");
		return msg;
	}

	/** The push arrives at the push service, which posts the order-state notification; returns its tap intent. */
	private Intent notificationTap(String msgid) {
		// A single start command is enough for the service to post the notification.
		Robolectric.buildService(PushService.class, pushMessage(msgid)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// The most recently posted notification; its PendingIntent holds the intent that a tap
		// would send.
		Notification n = shown.get(shown.size() - 1);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void statisticsAreKeptInSqliteAndUploadedAtStartPauseAndQuit() throws Exception {
		// cursors on this test's statistics database that are left open, reported when collected
		String db = app.getDatabasePath("statistic.db3").getPath();
		// Synchronised because leak reports may arrive from a thread other than the test's.
		List<String> leaks = Collections.synchronizedList(new ArrayList<String>());
		// Only reports that name this database's path are kept; other leaks are ignored.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run,
				v -> { if (v.getMessage().contains(db)) leaks.add(v.getMessage()); }).build());
		startApp();
		// The start record is identified by a uid that contains the inherited IMSI and IMEI joined
		// by "|".
		waitUntil("the start record uploaded", () -> upload("run", IMSI + "|" + IMEI) != null);

		((GridView) home.get().findViewById(R.id.GridVMeum)).performItemClick(null, 5, 5);
		ActivityController<MoreActivity> more = open(MoreActivity.class);
		// The ad tap and the notification tap with msgid 77 are events that the pause upload must
		// later include.
		tap(home.get().findViewById(R.id.advviewpager));
		notificationTap("77");
		// two screens shown side by side go to the background: two pauses, no resume between
		more.pause().stop();
		home.pause().stop();
		// Delivers the pause commands, after which events must already be stored in app_event.
		runServices();
		assertTrue(rows("app_event") > 0);
		// 300 s in the background: the service's pause timer fires
		Field task = StatisticService.class.getDeclaredField("appPausetask");
		task.setAccessible(true);
		((TimerTask) task.get(stats.get())).run();
		waitUntil("the pause upload", () -> upload("play", "EX1:") != null);
		String track = upload("play", "EX1:");
		// Each listed record must appear in the uploaded track; the failure message shows the
		// whole track.
		for (String part : new String[] { "A28:", "A17:", "C06", "ADV:1", "PS0:77", "PS2:77" }) {
			assertTrue(track + " has " + part, track.contains(part));
		}
		// After a successful upload, the uploaded rows are deleted from the table.
		waitUntil("the uploaded rows cleared", () -> rows("app_event") == 0);

		// Back in the foreground, the back key opens the quit dialog, and its cancel button
		// confirms quitting.
		home.restart().resume();
		home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog(), R.id.dialog_button_cancel);
		home.pause().stop().destroy();
		waitUntil("the quit upload", () -> upload("play", "EX0:") != null);
		assertTrue(upload("play", "EX0:").startsWith("A17:"));
		waitUntil("the uploaded rows cleared", () -> rows("app_event") + rows("app_start") == 0);
		// Collection and finalisation make any unclosed cursor report itself before the policy is
		// reset.
		System.gc();
		System.runFinalization();
		// Restores the lax policy so that later tests are not affected by this listener.
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		assertEquals("no statistics cursor left open", "[]", leaks.toString());
	}

	@Test
	public void quitWithTheStatisticsServerOutOfReachStillStopsItsService() throws Exception {
		startApp();
		// The original port is kept so the finally block can restore it. The new port belonged to
		// a socket that is closed when the try block ends, so connections to it are refused.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try { // the start record is not uploaded, and at quit it fails again
			// Waits until the start report has been requested; its upload fails.
			waitUntil("the start report", () -> shadowOf(app).getAllStartedServices().stream()
					.anyMatch(i -> "action_app_start".equals(i.getAction())));
			home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			press(dialog(), R.id.dialog_button_cancel);
			home.pause().stop().destroy();
			// runServices is called inside the poll so commands sent at quit are delivered. The
			// service must stop itself even though its upload failed.
			waitUntil("the service stopped at quit", () -> {
				runServices();
				return stats != null && shadowOf(stats.get()).isStoppedBySelf();
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void orderStateNotificationOpensMyOrdersWhetherOrNotTheAppRuns() {
		// With the app not running, the tap goes to the welcome screen with isPushToDestination
		// set, and the order list follows after loading.
		Intent tap = notificationTap("0");
		assertTrue(tap.getBooleanExtra("isPushToDestination", false));
		Robolectric.buildActivity(WelcomeActivity.class, tap).setup();
		waitUntil("my orders after loading", () -> started(XListViewActivity.class));
		open(XListViewActivity.class);

		// The first part has already started the app, so the welcome screen finishes straight away
		// and opens the order list without loading.
		ActivityController<WelcomeActivity> running = Robolectric.buildActivity(WelcomeActivity.class, notificationTap("0")).setup();
		assertTrue(started(XListViewActivity.class));
		assertTrue(running.get().isFinishing());
		assertNotNull(open(XListViewActivity.class).get());
	}
}
