/*
 * Tests WelcomeActivity's start (shortcut, network failures, missing device ids, update prompts),
 * then the home screen's banner, grid, page switching and quit. The app reaches the server through
 * the http.proxyPort system property. Some tests point it at a closed port or change the server's
 * data, and the @After hook restores both. waitForDialog polls the latest dialog by title, and
 * click checks a button's label before pressing it and running the main looper.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.AdavatisementActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.view.AdvsView;
import com.alderel.recharegeable.market.view.HomeViewPager;
import com.alderel.recharegeable.market.view.SudokuView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.view.ViewPager;

/** Issue 2: the start (splash and its dialogs) and the home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeTest extends AppTestCase {

	@After
	public void serverBack() {
		// Points the proxy back at the server and resets its data, undoing tests that moved the
		// port or changed versions and adverts.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.reset();
	}

	@Test
	public void firstRunRequestsShortcutAndOpensHome() throws Exception {
		// this device's user topped up 13800138000 before (an earlier install)
		JSONObject user = post("indexpagedata", new JSONObject().put("imsi", Constant.Base64andDESEncode(IMSI)).toString());
		post("submitorder", "{\"user_id\":" + user.getInt("user_id") + ",\"phone_number\":\"13800138000\","
				+ "\"pay_sum\":\"50\",\"actual_pay_sum\":\"49.75\",\"pay_type\":1,\"random\":\"r1\"}");

		MainActivity home = startHome();

		boolean shortcut = false;
		// Any broadcast with the launcher's INSTALL_SHORTCUT action counts as the shortcut
		// request.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		}
		assertTrue("shortcut requested", shortcut);
		assertEquals("缴费宝", text(home, R.id.TextTitle));

		// banner: the stand-in's two adverts (views doubled for looping), one dot each, the first lit
		HomeViewPager banner = (HomeViewPager) home.findViewById(R.id.advviewpager);
		// The pager's count is 4000 while only two adverts exist; the dot row follows the real
		// advert count.
		assertEquals(4000, banner.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.advIndex);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.advertlight, drawableRes((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.advertnormal, drawableRes((ImageView) dots.getChildAt(1)));
		// The expected picture is decoded from the file the server serves and compared pixel by
		// pixel with sameAs. It is polled for because the download is asynchronous.
		final Bitmap adv1 = BitmapFactory.decodeFile("stubs/server/files/adv1.png");
		AdvsView first = null;
		// The pager's children are searched for adv_id 1 rather than taken by position.
		for (int i = 0; i < banner.getChildCount(); i++) {
			AdvsView v = (AdvsView) banner.getChildAt(i);
			if (v.infobean.adv_id == 1) {
				first = v;
			}
		}
		final AdvsView shown = first;
		assertNotNull(shown);
		waitUntil("the first advert's picture", () -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(adv1));

		// recharge page with the last number
		assertEquals("13800138000", text(home, R.id.TextPhoneNum));

		// 9-grid: the stand-in's functions, their icons downloaded from it
		final GridView grid = (GridView) home.findViewById(R.id.GridVMeum);
		// Titles and icon file names pair up by index with the grid items.
		String[] titles = { "缴费充值", "我的订单", "查询话费", "生活服务", "应用推荐", "软件设置" };
		String[] icons = { "grid_charge", "grid_orders", "grid_balance", "grid_life", "grid_apps", "grid_settings" };
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			final int n = i;
			final Bitmap icon = BitmapFactory.decodeFile("stubs/server/files/" + icons[i] + ".png");
			assertEquals(titles[i], ((SudokuView.SudokuItem) grid.getAdapter().getItem(i)).text);
			// Each icon arrives separately, so each one is waited for on its own.
			waitUntil("icon " + icons[i], () -> ((SudokuView.SudokuItem) grid.getAdapter().getItem(n)).image.sameAs(icon));
		}
	}

	@Test
	public void serverDownShowsNetErrorAndRetryReachesHome() throws Exception {
		// Binding port 0 takes a free port; closing it leaves nothing listening, so every request
		// through that proxy fails.
		ServerSocket free = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		free.close();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = waitForDialog("网络错误");
		assertEquals("获取数据失败，请检查网络后重试", text(dialog, R.id.dialog_content));
		assertFalse(welcome.isFinishing());

		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The server is back behind the proxy before retry is pressed, so the retry reaches home
		// and the welcome screen finishes.
		click(dialog, R.id.dialog_button_cancel, "重试");
		waitUntil("the home screen", () -> next(MainActivity.class));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noNetworkShowsNoNetworkDialogAndRetryReachesHome() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored; setting it to null makes the device
		// report no network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Dialog dialog = waitForDialog("网络未连接");
		assertEquals("当前没有可用的网络，请设置网络后重试", text(dialog, R.id.dialog_content));
		// In this dialog retry is on dialog_button_cancel, while dialog_button_ok carries the
		// cancel label.
		assertEquals("取消", text(dialog, R.id.dialog_button_ok));
		assertFalse(next(MainActivity.class));

		shadowOf(cm).setActiveNetworkInfo(network);
		click(dialog, R.id.dialog_button_cancel, "重试");
		waitUntil("the home screen", () -> next(MainActivity.class));
	}

	@Test
	public void noImsiNorImeiShowsQuitDialog() {
		// With neither id set, the quit dialog has one button. Pressing it finishes the welcome
		// screen and starts the HOME category.
		setDeviceIds(null, null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("退出", text(dialog, R.id.dialog_title));
		assertEquals("无法读取手机卡信息，请插入SIM卡后再试", text(dialog, R.id.dialog_content));
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button_ok).getVisibility());

		click(dialog, R.id.dialog_button_cancel, "退出");
		assertTrue(welcome.isFinishing());
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void optionalUpdateNextTimeGoesHome() {
		// With 4 as the third argument the prompt offers "下次再说", which goes on to home. With 1 the
		// same button reads "放弃更新" and quits.
		server.setLatestVersion("4.1", 41, 4);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Dialog prompt = waitForDialog("缴费宝");
		assertEquals("1.新增财付通支付\n2.优化充值流程", text(prompt, R.id.dialog_content));
		assertEquals("立即更新", text(prompt, R.id.dialog_button_cancel));
		assertFalse(next(MainActivity.class));

		click(prompt, R.id.dialog_button_ok, "下次再说");
		waitUntil("the home screen", () -> next(MainActivity.class));
	}

	@Test
	public void forcedUpdateGivenUpQuits() {
		server.setLatestVersion("4.1", 41, 1);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog prompt = waitForDialog("缴费宝");

		click(prompt, R.id.dialog_button_ok, "放弃更新");
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		// Quitting from the forced update also clears PushData.appRunFlag.
		assertFalse(PushData.appRunFlag);
	}

	@Test
	public void homeSwitchesBetweenRechargePageAndGrid() {
		MainActivity home = startHome();
		// Page 0 is the recharge page and page 1 is the grid; the indicator's background shows
		// which page is current.
		ViewPager pages = (ViewPager) home.findViewById(R.id.pagerviewpager);
		ImageView indicator = (ImageView) home.findViewById(R.id.ImgCurrPage);
		assertEquals(0, pages.getCurrentItem());

		pages.setCurrentItem(1);
		// Idling runs the page-change handling posted to the main looper before the indicator is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.sudokuitem, shadowOf(indicator.getBackground()).getCreatedFromResId());

		// the grid's recharge function goes back to the recharge page
		GridView grid = (GridView) home.findViewById(R.id.GridVMeum);
		// Grid item 0 is the recharge function, which switches back to page 0.
		grid.performItemClick(null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, pages.getCurrentItem());
		assertEquals(R.drawable.rechargeitem, shadowOf(indicator.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappingAnAdvertOpensItsPage() {
		// Adds a third advert of type 1 whose app link is a market URI.
		server.dataList("adverts").add(ListsTest.row("adv_id", 3, "adv_type", 1, "adv_url", "", "content", "应用",
				"adv_app", "market://details?id=com.example.app", "img_url", "files/adv2.png", "title", "下载应用"));
		MainActivity home = startHome();
		HomeViewPager banner = (HomeViewPager) home.findViewById(R.id.advviewpager);

		// the first advert (type 2) opens in the app's advert page
		banner.setCurrentItem(2001, false);
		tap(banner);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(AdavatisementActivity.class.getName(), page.getComponent().getClassName());
		// The advert page gets the full URL built by Constant.getCompleteURL from the advert's
		// page path.
		assertTrue(page.getExtras().toString().contains(Constant.getCompleteURL("files/advert.html")));

		// the second (type 3) opens its URL with ACTION_VIEW
		banner.setCurrentItem(2002, false);
		tap(banner);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.recharge-market.example/", view.getDataString());

		// the third (type 1) opens its app link as it is
		banner.setCurrentItem(2003, false);
		tap(banner);
		assertEquals("market://details?id=com.example.app", shadowOf(app).getNextStartedActivity().getDataString());

		// with no app for the link (not installed) the tap leaves the home screen as it is
		shadowOf(app).checkActivities(true);
		tap(banner);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(home.isFinishing());

		// the pager takes its pages' touches unless told to let them have them
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0);
		// By default the pager takes a down event for itself; setTouchIntercept(false) lets it
		// pass to the page.
		assertTrue(banner.onInterceptTouchEvent(down));
		banner.setTouchIntercept(false);
		assertFalse(banner.onInterceptTouchEvent(down));
	}

	@Test
	public void backThenOkQuits() throws Exception {
		// Confirming quit finishes home and starts the HOME category. It also leaves the HTTP
		// request list empty, deletes the cached indexPageData.json, resets the user id to 0 and
		// clears appRunFlag.
		MainActivity home = startHome();
		assertTrue(PushData.appRunFlag);
		assertTrue(AccountInfo.getUserId(home) > 0);

		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出缴费宝吗？", text(dialog, R.id.dialog_content));
		click(dialog, R.id.dialog_button_cancel, "确定");

		assertTrue(home.isFinishing());
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(HttpFactory.getHttpUtilInstance().httpList.isEmpty());
		assertFalse(new java.io.File(FileCache.getTempFilesFolderPath() + "indexPageData.json").exists());
		// Reads the static field directly instead of calling getUserId.
		java.lang.reflect.Field userId = AccountInfo.class.getDeclaredField("userId");
		userId.setAccessible(true);
		assertEquals(0, userId.getInt(null));
		assertFalse(PushData.appRunFlag);
	}

	// ---- helpers ----

	private static JSONObject post(String name, String json) throws Exception {
		// Sends a JSON body by POST through the same proxy the app uses, so the server handles it.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.recharge-market.example:8088/protocol/v4_0/" + name)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.close();
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The whole reply is the failure message, so a refused request shows what the server said.
		assertEquals(reply.toString(), "200", reply.getString("result"));
		return reply;
	}

	private boolean next(Class<?> cls) {
		Intent next = shadowOf(app).peekNextStartedActivity();
		// Peeks at the next started activity without taking it from the queue.
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
	}

	private static Dialog waitForDialog(final String title) {
		// Polls until the latest dialog is showing and its dialog_title matches, then returns that
		// dialog.
		waitUntil("dialog " + title, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.dialog_title) != null
					&& title.equals(text(d, R.id.dialog_title));
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Object owner, int id) {
		// The owner may be a Dialog or an Activity. A missing view fails with its id rather than a
		// NullPointerException.
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((android.app.Activity) owner).findViewById(id);
		assertNotNull("view " + id, v);
		return ((TextView) v).getText().toString();
	}

	private static void click(Dialog dialog, int id, String label) {
		// Checking the label first makes sure the intended button is pressed, since these dialogs
		// put their labels on either id.
		Button b = (Button) dialog.findViewById(id);
		assertEquals(label, b.getText().toString());
		assertTrue(b.performClick());
		// performClick returning true means a listener ran; idling then runs what it posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int drawableRes(ImageView v) {
		// Returns the resource id the ImageView's drawable was loaded from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void tap(View v) {
		// A down and an up 50 ms apart at (20, 20) with the same down time make a short tap.
		// Idling afterwards runs the click handling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
