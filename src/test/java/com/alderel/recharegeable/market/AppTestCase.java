/*
 * Gives every app test one shared HTTP server in the JVM and a fresh simulated device, and after
 * each test puts the app's static state back to its start. The static startServer runs once per
 * class loader and sends the app's HTTP through that server by setting the JVM proxy properties.
 * Before each test, setUpDevice points the proxy at the server again, resets the server and grants
 * permissions. After each test, endProcess stops running requests before clearing the statics that
 * hold them. waitUntil, follow and startHome let subclasses wait for background answers and step
 * from one started activity to the next.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.QuitDialog;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.GetOrderState;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.update.VersionUpdateInfo;
import com.alderel.recharegeable.market.update.VersionUpdateUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs in this JVM and the proxy setting sends the app's
 * requests to it; the device has an IMSI and an IMEI. HttpUtil answers on real threads and posts to the
 * main looper, so waitUntil idles the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * These IDs are set on the telephony shadow before every test; a subclass can pass other IDs
	 * to setDeviceIds.
	 */
	public static final String IMSI = "460001234567890";
	public static final String IMEI = "867530900000001";
	/**
	 * Static, so it lives as long as the class loader: each Robolectric sandbox has its own copy
	 * and starts its own server.
	 */
	protected static StandInServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() {
		// Only the first test class in a sandbox starts the server; later classes reuse it and its
		// port.
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back through port().
			server = StandInServer.start(0);
			// The proxy properties are JVM-wide, so the app's HTTP connections to its host URL
			// reach this server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Before
	public void setUpDevice() {
		// a test class with another graphics mode has its own sandbox and its own server
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Resetting before each test means each test sees the server's reset state rather than
		// data an earlier test posted.
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// Robolectric denies any permission that is not granted, so the app's checks for phone
		// state, contacts, SMS and notifications pass only with these grants.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.POST_NOTIFICATIONS);
		setDeviceIds(IMSI, IMEI);
	}

	/** Each test is a new process of the app: the app's own static state starts anew. */
	@After
	public void endProcess() throws Exception {
		// Polling and requests are stopped first, while HttpFactory still holds the utils, so no
		// real thread answers into the next test.
		GetOrderState.stopAllRunableTask();
		for (HttpUtil util : new HttpUtil[] { HttpFactory.httputil, HttpFactory.httputilApk }) {
			if (util != null) {
				util.stopAllRequest();
			}
		}
		// reset hands back the old instance, which is quit only after the field is cleared.
		Statistic statistic = (Statistic) reset(Statistic.class, "statisticInstance", null);
		if (statistic != null) {
			statistic.quit();
		}
		HttpFactory.httputil = null;
		HttpFactory.httputilApk = null;
		GetOrderState.OrderStateUtil = null;
		// These statics are private, so they are cleared by reflection; if a field is renamed,
		// reset throws and the test fails in teardown.
		reset(VersionUpdateUtil.class, "updateUtil", null);
		reset(VersionUpdateInfo.class, "versionUpdate", null);
		reset(QuitDialog.class, "quitTipDialog", null);
		reset(AccountInfo.class, "loaded", false);
		reset(FileCache.class, "rootPath", null);
		Constant.getMsgCodeTime = 0;
		Constant.getMsgTime = 0;
		PushData.iniPushData();
		PushData.appRunFlag = false;
		PushData.payingFlag = false;
		PushData.recvPushAppRunFlag = false;
	}

	/**
	 * Sets a static field, private or not, and returns its previous value; get(null) works only on
	 * a static field.
	 */
	private static Object reset(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	protected void setDeviceIds(String imsi, String imei) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// These shadow values are what the app reads back from TelephonyManager.
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setDeviceId(imei);
	}

	/** Idles the main looper until the condition holds (requests answer on real threads). */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		// The 20-second limit is wall-clock time, because the answers come from real threads and
		// not from the looper's paused clock.
		long realEnd = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < realEnd) {
				// Running the posted tasks each round lets callbacks from the request threads
				// reach the main thread before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The short sleep gives the request threads time to make progress between rounds.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Starts the activity the app asked for last, with the intent it gave, and returns it. */
	protected <T extends Activity> T follow(Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		}
		// Building the activity with the app's own intent keeps that intent's extras.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The app from its launcher screen to the home screen, as the start command runs it. */
	protected com.alderel.recharegeable.market.activity.MainActivity startHome() {
		Robolectric.buildActivity(com.alderel.recharegeable.market.activity.WelcomeActivity.class).setup();
		waitUntil("the splash to open the home screen", () -> {
			// peek leaves the intent queued for follow; only the head of the queue is checked, so
			// if another activity is started first, this wait times out.
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && next.getComponent() != null
					&& next.getComponent().getClassName().endsWith("MainActivity");
		});
		return follow(com.alderel.recharegeable.market.activity.MainActivity.class);
	}
}
