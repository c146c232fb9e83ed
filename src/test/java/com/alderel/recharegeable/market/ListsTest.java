/*
 * Drives the order list, the notice list, the recommended-app screen and the advert/notice web
 * page end to end against the shared server. Tests fill the server either by posting protocol
 * requests (post, phoneOrder) or by editing its data lists (serverData, row). Each test then opens
 * a screen, waits for its list adapter and pages it with simulated drags: refresh pulls down from
 * the top, loadMore pulls up at the end, and both wait for the header or footer hint text. Paging
 * relies on pages of 10 rows; rows counts only the wrapped adapter, while child and list positions
 * count the header. Some tests point the proxy port at another server or at a closed port and
 * restore it in finally.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.recharegeable.market.ImageManager.Worker.BitmapIDFactory;
import com.alderel.recharegeable.market.ImageManager.Worker.ImageFetcher;
import com.alderel.recharegeable.market.activity.AdavatisementActivity;
import com.alderel.recharegeable.market.activity.AppRecommendActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.MoreActivity;
import com.alderel.recharegeable.market.activity.NoticeActivity;
import com.alderel.recharegeable.market.activity.SelectPayMethodActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.appdata.DealListData;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.html.NetworkTimer;
import com.alderel.recharegeable.market.view.CustomWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** My orders, notices and recommended apps (paged pull-to-refresh lists) and the advert/notice web page. */
public class ListsTest extends AppTestCase {

	@Test
	public void ordersPageExpandPayRefreshAndLoadMore() throws Exception {
		// startHome runs the launcher flow before AccountInfo.getUserId is read for the posted
		// orders.
		startHome();
		for (int i = 0; i < 20; i++) {
			phoneOrder(i);
		}
		// One order is marked paid and a Q-coin order is added, which makes 21 orders: 20 phone
		// orders and this Q-coin one.
		post("thirdpartypluginspay", "{\"serialno_id\":19,\"result\":1}");
		post("buyqcoinorder", "{\"user_id\":" + AccountInfo.getUserId(app) + ",\"stock_id\":\"q10\"}");

		XListViewActivity screen = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		ListView list = (ListView) waitForList(screen, R.id.xListView);
		// The first page holds 10 of the 21 orders, newest first, so the Q-coin order posted last
		// is row 0.
		assertEquals(10, rows(list));
		View qcoin = child(list, 0), unpaid = child(list, 1);
		assertEquals("交易成功", text(qcoin, R.id.text_cat));
		assertEquals("Q币充值 10元", text(qcoin, R.id.text_detail));
		assertEquals("￥10", text(qcoin, R.id.mon_bg));
		// The unpaid row 1 is checked against the server's order at index 19, the last phone order
		// posted.
		Map<String, Object> order = server.orders().get(19);
		assertEquals("待付款", text(unpaid, R.id.text_cat));
		assertEquals(order.get("order_time"), text(unpaid, R.id.text_date));
		assertEquals("13800138000", text(unpaid, R.id.text_detail));
		// Row amounts come from pay_sum (50) in phoneOrder; the pay amount shown after expanding
		// comes from actual_pay_sum (49.75).
		assertEquals("￥50", text(unpaid, R.id.mon_bg));
		assertEquals(View.GONE, unpaid.findViewById(R.id.layout_other).getVisibility());
		assertEquals("已付款，充值中", text(child(list, 2), R.id.text_cat));

		// A tap expands the row; the row view is fetched again after idling because the list may
		// rebuild its children.
		unpaid.findViewById(R.id.layout_item).performClick();
		idle();
		unpaid = child(list, 1);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.layout_other).getVisibility());
		assertEquals("订单编号:" + order.get("order_id"), text(unpaid, R.id.text_num));
		assertEquals("支付金额:49.75元", text(unpaid, R.id.text_mon));
		unpaid.findViewById(R.id.button_buy_now).performClick();
		waitUntil("the pay screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		SelectPayMethodActivity pay = follow(SelectPayMethodActivity.class);
		// The pay screen gets the existing order's id instead of creating a new order.
		assertEquals(order.get("order_id"), pay.old_order_id);
		assertEquals(5, ((ViewGroup) pay.findViewById(R.id.ll_paymethod)).getChildCount());

		phoneOrder(20);
		// There are now 22 orders; the refresh shows page one again, and position 1 (position 0 is
		// the header) holds the newest phone order, at index 21.
		refresh(list, "订单加载成功");
		assertEquals(10, rows(list));
		assertEquals(server.orders().get(21).get("order_id"), ((DealListData) list.getItemAtPosition(1)).getDealNum());

		// Load more adds 10 rows, then the last 2 together with the end-of-list hint: 10, then 20,
		// then 22.
		loadMore(list, "订单加载成功");
		assertEquals(20, rows(list));
		loadMore(list, "已经是最后一条了");
		assertEquals(22, rows(list));
	}

	@Test
	public void ordersReplyWithoutItsKeysEndsPayStepAndRefresh() throws Exception {
		startHome();
		phoneOrder(0);
		XListViewActivity screen = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		ListView list = (ListView) waitForList(screen, R.id.xListView);
		child(list, 0).findViewById(R.id.layout_item).performClick();
		idle();
		// a server whose replies lack every key the app reads
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A content length of 2 is the byte length of the body written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		empty.start();
		// Changing the proxy port sends the app's next requests to this server; finally puts the
		// port back and stops the server, so later tests reach the shared server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			child(list, 0).findViewById(R.id.button_buy_now).performClick();
			// Replies without the expected keys must close the pay step's dialog with a
			// network-error toast, and must make a refresh show the failure hint.
			waitUntil("the pay step to end", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			refresh(list, "糟糕,加载失败了....");
		} finally {
			System.setProperty("http.proxyPort", port);
			empty.stop(0);
		}
	}

	@Test
	public void noOrdersShowsWaysToRechargeOrTheGrid() {
		startHome();
		XListViewActivity screen = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		// With no orders, the buttons appear only once the answer has been handled, so waiting for
		// them waits for the load.
		waitUntil("the empty page", () -> screen.findViewById(R.id.left_button) != null);
		assertEquals("您目前还没有订单记录！", text(screen.findViewById(R.id.layout_main), R.id.text_detail));
		screen.findViewById(R.id.left_button).performClick();
		// The left button asks the home screen for its recharge page and finishes this screen; the
		// right button asks for the sudoku page.
		assertHome("recharge");
		assertTrue(screen.isFinishing());

		XListViewActivity again = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		waitUntil("the empty page", () -> again.findViewById(R.id.right_button) != null);
		again.findViewById(R.id.right_button).performClick();
		assertHome("sudoku");
	}

	@Test
	public void noticesPageLoadMoreRefreshAndOpenOne() throws Exception {
		List<Map<String, Object>> notices = serverData("notices");
		// IDs 3 to 12, added after the server's own two notices, make 12 in all: a full first page
		// of 10 and a last page of 2.
		for (int i = 3; i <= 12; i++) {
			notices.add(row("notice_id", i, "title", "公告" + i, "notice_icon", "files/notice.png", "notice_url", "files/notice1.html"));
		}
		NoticeActivity screen = openNotices();
		ListView list = (ListView) waitForList(screen, R.id.xListView1);
		assertEquals(10, rows(list));
		assertEquals("新增财付通支付", text(child(list, 0), R.id.noticeselectcontent));
		// Positions 0 and count-1 are the header and the footer, which must not take clicks.
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));

		loadMore(list, "已经是最后一条了");
		assertEquals(12, rows(list));

		// a failed refresh keeps the rows and where loading goes on
		String port = System.getProperty("http.proxyPort");
		// The socket is opened on a free port and closed at once, so nothing listens on that port
		// and the refresh's connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			refresh(list, "糟糕,加载失败了....");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failed refresh all 12 rows are still there, and load more still reports the
		// end instead of starting over.
		assertEquals(12, rows(list));
		loadMore(list, "已经是最后一条了");

		// Inserted at index 0 so the server lists this notice first; the refresh then goes back to
		// a first page of 10.
		notices.add(0, row("notice_id", 13, "title", "春节充值活动", "notice_icon", "files/notice.png", "notice_url", "files/notice2.html"));
		refresh(list, "加载公告成功");
		assertEquals(10, rows(list));
		assertEquals("春节充值活动", text(child(list, 0), R.id.noticeselectcontent));

		// Position 2 counts the header, so the click lands on the second notice row, which is also
		// the view at child index 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		AdavatisementActivity page = follow(AdavatisementActivity.class);
		assertEquals("公告", text(page.findViewById(R.id.cstm_title), R.id.TextTitle));
		idle();
		// The notice's relative notice_url is loaded under Constant.getHostUrl().
		assertEquals(Constant.getHostUrl() + "files/notice2.html", shadowOf(webView(page)).getLastLoadedUrl());
	}

	@Test
	public void noNoticesShowsTheEmptyText() throws Exception {
		serverData("notices").clear();
		NoticeActivity screen = openNotices();
		waitUntil("the empty page", () -> screen.findViewById(R.id.text_detail) != null);
		assertEquals("很遗憾当前没有公告！", ((TextView) screen.findViewById(R.id.text_detail)).getText().toString());
		// Unlike the empty order page, this page keeps the left button in its layout but hides it.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.left_button).getVisibility());
	}

	@Test
	public void appsTwoARowIconsCachedLoadMoreByLastIdAndDownload() throws Exception {
		List<Map<String, Object>> apps = serverData("apps");
		// With the server's own two apps these make 22, shown two to a row: 11 rows, of which 10
		// are on the first page. The IDs step by 7, so they never match positions.
		for (int i = 0; i < 20; i++) {
			apps.add(row("app_id", 100 + i * 7, "app_name", "应用" + i, "download", i, "app_size", 100, "app_url",
					"files/recharge-update.apk", "app_icon", "files/app2.png"));
		}
		AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		ListView list = (ListView) waitForList(screen, R.id.ListView);
		assertEquals(10, rows(list));
		View first = child(list, 0);
		// Row 0 pairs the server's own two apps, one on the left and one on the right.
		assertEquals("天气助手", text(first, R.id.text_app_name));
		assertEquals("记账本", text(first, R.id.text_app_name2));

		String icon = Constant.getHostUrl() + "files/app1.png";
		ImageView img = (ImageView) first.findViewById(R.id.apk_img1);
		waitUntil("the icon", () -> iconWidth(img) == 64);
		// The icon is stored under cacheDir/testing/http, in a file named by
		// BitmapIDFactory.idMaker from the icon's URL.
		File cached = new File(app.getCacheDir(), "testing/http/" + BitmapIDFactory.idMaker(icon));
		assertTrue(cached.isFile());
		// the icon is taken from the disk cache from then on, not downloaded again
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Overwriting the cached file with a 7-pixel image tells a disk-cache hit (width 7)
			// apart from a new download (width 64).
			Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppRecommendActivity second = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		ImageView again = (ImageView) child((ListView) waitForList(second, R.id.ListView), 0).findViewById(R.id.apk_img1);
		waitUntil("the cached icon", () -> iconWidth(again) == 7);

		// A tap on the icon opens the app's apk URL with ACTION_VIEW.
		img.performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Constant.getHostUrl() + "files/recharge-update.apk", view.getDataString());

		loadMore(list, "已经是最后一条了");
		assertEquals(11, rows(list));
		// The second page holds the last two apps, so the right side of row 10 shows the last one
		// added, app 19.
		assertEquals("应用19", text(child(list, 10), R.id.text_app_name2));
	}

	@Test
	public void appsClosedDuringARefreshLeaveItsAnswer() throws Exception {
		ActivityController<AppRecommendActivity> controller = Robolectric.buildActivity(AppRecommendActivity.class).setup();
		ListView list = (ListView) waitForList(controller.get(), R.id.ListView);
		// the answer is written to this file first (and left there once the request is stopped)
		File reply = new File(FileCache.getTempFilesFolderPath() + "getAppList.json.tmp");
		// the stand-in answers only once the screen is gone
		synchronized (server) {
			pull(list, 100, 400);
			controller.get().findViewById(R.id.BtnTitleBack).performClick();
			controller.pause().stop().destroy();
		}
		// The .tmp file shows the answer arrived after the screen was destroyed; the sleep and the
		// idle then let any late callback run, and the test fails only if that callback throws.
		waitUntil("the answer", reply::isFile);
		Thread.sleep(200);
		idle();
	}

	@Test
	public void imageFetcherWithoutACacheLoadsNothing() {
		ImageFetcher fetcher = new ImageFetcher(app) {
			{
				// An instance initializer runs after the ImageFetcher constructor, so this
				// replaces whatever cache the constructor set up with null.
				mBitmapCache = null;
			}
		};
		assertNull(fetcher.processBitmap((Object) (Constant.getHostUrl() + "files/app1.png")));
	}

	@Test
	public void advertPageLoadErrorTimeoutAndNoNetwork() throws Exception {
		String url = Constant.getHostUrl() + "files/advert.html";
		AdavatisementActivity page = Robolectric.buildActivity(AdavatisementActivity.class,
				new Intent(app, AdavatisementActivity.class).putExtra("url", url).putExtra("title", "彩客易充")).setup().get();
		idle();
		WebView web = webView(page);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The callbacks below are called by hand on the page's own client, the way the WebView
		// would call them.
		WebViewClient client = shadowOf(web).getWebViewClient();
		View refresh = page.findViewById(R.id.layout_refresh);

		// a failed link: the refresh panel, whose tap loads the failing page again
		String link = Constant.getHostUrl() + "files/notice1.html";
		client.onPageStarted(web, link, null);
		// After an error for the started link, the refresh panel replaces the web view; tapping
		// the panel reloads that link, not the first url.
		client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", link);
		idle();
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		refresh.performClick();
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Finishes the reload as a successful load, so the next step starts from a loaded page.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();

		// no network: the prompt, whose retry loads the page once the network is back
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the link is not followed and a prompt appears instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		client.shouldOverrideUrlLoading(web, url);
		idle();
		PromtDialog prompt = (PromtDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("请检查网络是否开启", ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// The network comes back before the prompt's cancel button is tapped, and that tap loads
		// url.
		shadowOf(cm).setActiveNetworkInfo(network);
		prompt.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// a page still loading after the timeout is stopped and the refresh panel shown
		idle();
		// The page's NetworkTimer is set to 100 before the next page start, so the page times out
		// while the test waits.
		timer(web).setTime(100);
		client.onPageStarted(web, link, null);
		waitUntil("the timeout", () -> refresh.getVisibility() == View.VISIBLE);
	}

	// ---- helpers ----

	/** An unpaid 50-yuan UnionPay order of the device user, submitted as the pay screen submits it. */
	void phoneOrder(int i) throws IOException {
		// Every call posts the same order body and only random changes with i; pay_sum 50 and
		// actual_pay_sum 49.75 are the amounts the order rows show.
		post("submitorder", "{\"user_id\":" + AccountInfo.getUserId(app) + ",\"phone_number\":\"13800138000\","
				+ "\"pay_sum\":\"50\",\"actual_pay_sum\":\"49.75\",\"fixed\":1,\"pay_type\":1,\"random\":\"r" + i + "\"}");
	}

	static void post(String name, String json) throws IOException {
		// The URL is on Constant.getHostUrl(), so the connection goes through the proxy to the
		// shared server, just as the app's own connections do.
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.getHostUrl() + "protocol/v4_0/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// Any status other than 200 fails the test here; the body is read in full so the exchange
		// completes.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}

	/** The stand-in's data (it has two notices and two apps; paging needs more). */
	static List<Map<String, Object>> serverData(String key) {
		return server.dataList(key);
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Arguments alternate key and value; keys must be Strings, and an odd number of arguments
		// throws on the missing last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The app was asked to go to the home screen's page. */
	void assertHome(String page) {
		// Takes the next started activity off the queue; it must be MainActivity, with the page
		// name in its viewid extra.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(page, home.getStringExtra("viewid"));
	}

	NoticeActivity openNotices() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.notice11).performClick();
		return follow(NoticeActivity.class);
	}

	static View waitForList(Activity screen, int id) {
		// Waits until the list view exists and has an adapter, then idles 50 ms so its rows are
		// laid out.
		waitUntil("the list", () -> screen.findViewById(id) != null
				&& ((ListView) screen.findViewById(id)).getAdapter() != null);
		idle();
		return screen.findViewById(id);
	}

	/** Rows of the list's own adapter (without header and footer). */
	static int rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because of its header and footer; the
		// wrapped adapter's count leaves both out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The on-screen view of row n (child 0 is the header) while the list is at its top. */
	static View child(ListView list, int n) {
		// At the top of the list child 0 is the header, so row n is child n+1; if the list has
		// scrolled, the index shifts by the first visible position. For example, row 1 with first
		// visible position 0 is child 2.
		return list.getChildAt(n + 1 - list.getFirstVisiblePosition());
	}

	/** Scrolls to the top and pulls down; the header shows the answer, then closes. */
	static void refresh(ListView list, String message) {
		// Selecting position 0 and idling puts the header in view, which a pull-down needs in
		// order to refresh.
		list.setSelection(0);
		idle();
		pull(list, 100, 400);
		waitUntil(message, () -> message.equals(text(list, R.id.xlistview_header_hint_textview)));
		// The extra second of looper time lets the header finish showing the answer and close
		// before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls to the end and pulls up; the footer then shows the answer. */
	static void loadMore(ListView list, String message) {
		// getCount includes the header and the footer, so count-2 is the last data row: with 10
		// rows, a count of 12 gives position 10.
		list.setSelection(list.getCount() - 2);
		idle();
		// The drag runs from 20 above the bottom up to 20 from the top, which is an upward pull at
		// the end of the list.
		pull(list, list.getHeight() - 20, 20);
		waitUntil(message, () -> message.equals(text(list, R.id.xlistview_footer_hint_textview)));
		idle();
	}

	/** A finger drags over the list from one height to another. */
	static void pull(ListView list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag is a down event, ten evenly spaced moves 10 ms apart, and an up at 120 ms: from
		// 100 to 400 the moves fall at 130, 160 and so on up to 400.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
	}

	static int iconWidth(ImageView img) {
		// Returns -1 while no bitmap is shown, so a wait for a given width keeps polling.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
	}

	static WebView webView(AdavatisementActivity page) {
		// The WebView has no id of its own; it is the first child of the container view.
		return (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
	}

	static NetworkTimer timer(WebView web) throws Exception {
		// netTimer is private to CustomWebView, so this works only if the page's WebView is a
		// CustomWebView.
		Field f = CustomWebView.class.getDeclaredField("netTimer");
		f.setAccessible(true);
		return (NetworkTimer) f.get(web);
	}

	static void idle() {
		// Advances the paused main looper by 50 ms and runs the tasks due in that time; tasks
		// delayed longer stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
