/*
 * Robolectric tests for the product screens: Q-coin and game-card orders, balance queries by SMS
 * and shake, and the life-service web page. Each test builds a screen directly or reaches it from
 * the home grid, drives it through clicks and list dialogs, and checks the inherited server's
 * orders and the intents the app started. Every helper that clicks also idles the main looper, so
 * work posted by listeners runs before the next assertion. List dialog rows and grid items are
 * read by rendering their adapter views and flattening the visible text with rowText, which
 * dialogRows, pick and tapGrid share. Payment is simulated by building UPPayAssistEx.PayActivity
 * and handing its result back to the screen that started it.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.BalanceCardInfoActivity;
import com.alderel.recharegeable.market.activity.BalanceFailActivity;
import com.alderel.recharegeable.market.activity.BalanceShakeActivity;
import com.alderel.recharegeable.market.activity.BalanceSuccessActivity;
import com.alderel.recharegeable.market.activity.CardRechargeActivity;
import com.alderel.recharegeable.market.activity.LifeServiceActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.QRechargeActivity;
import com.alderel.recharegeable.market.activity.RechargeResultActivity;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.html.JsLifeService;
import com.alderel.recharegeable.market.view.CustomWebView;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Q-coin and game-card recharge, balance query by shake and SMS, life-service page. */
public class ProductsTest extends AppTestCase {

	@Test
	public void qcoinOrderGoesToUnionPayAndShowsTheUnpaidOutcome() throws Exception {
		// The screen loads its amount list asynchronously, so the test waits for the loading
		// dialog to close.
		QRechargeActivity q = Robolectric.buildActivity(QRechargeActivity.class).setup().get();
		waitForList();
		// The order count before any attempt, so the test can show that a failed attempt adds no
		// order.
		int orders = server.orders().size();
		click(q, R.id.BtnNext); // nothing picked: no order
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(orders, server.orders().size());

		click(q, R.id.BtnSelAmount);
		assertEquals("[10元 9.90元, 30元 29.70元]", dialogRows()); // the sold-out 100 is not offered
		pick("30元");
		// After a pick, the button shows the face value and the price joined by "--".
		assertEquals("30--29.70", text(q, R.id.BtnSelAmount));
		// The proxy is pointed at a closed port so the order request fails; the finally block
		// restores the original port.
		String proxyPort = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try { // the order request fails: only the error, no payment
			click(q, R.id.BtnNext);
			waitUntil("the error", () -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		// With the network back, the order succeeds, and the serial number it creates is passed to
		// the pay activity as "tn".
		click(q, R.id.BtnNext);
		Intent pay = waitForStarted(UPPayAssistEx.PayActivity.class);
		Map<String, Object> order = server.orders().get(server.orders().size() - 1);
		assertEquals("30", order.get("pay_sum"));
		assertEquals(order.get("serialno"), pay.getStringExtra("tn"));

		// The plugin's default result is cancel, so the result screen reports the payment as
		// cancelled.
		payByUnionPay(q, pay);
		RechargeResultActivity r = follow(RechargeResultActivity.class);
		assertEquals("Q币充值", text(r, R.id.TextTitle));
		assertEquals("支付已取消", text(r, R.id.TextRechargeResult));
	}

	@Test
	public void gameCardOrderPaysAndRechargeAgainReturnsToTheCardScreen() {
		CardRechargeActivity c = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		assertEquals("游戏卡充值", text(c, R.id.TextTitle));
		click(c, R.id.BtnSelAmount);
		// Choosing an amount before a game only shows a prompt.
		assertEquals("请选择充值游戏名称", ShadowToast.getTextOfLatestToast());
		waitForList();

		click(c, R.id.BtnGameName);
		assertEquals("[网易一卡通, 盛大点卡]", dialogRows());
		pick("网易一卡通");
		click(c, R.id.BtnSelAmount);
		assertEquals("[15元 14.60元, 30元 29.10元]", dialogRows());
		pick("30元");
		// Unlike the Q-coin screen, this button joins the two values with no separator.
		assertEquals("30元29.10元", text(c, R.id.BtnSelAmount));
		click(c, R.id.BtnNext);
		Intent pay = waitForStarted(UPPayAssistEx.PayActivity.class);
		Map<String, Object> order = server.orders().get(server.orders().size() - 1);
		assertEquals("网易一卡通", order.get("business_name"));
		assertEquals(order.get("serialno"), pay.getStringExtra("tn"));

		// Success is set for this one payment; the finally block restores cancel so later tests
		// see the default.
		UPPayAssistEx.setPayResult("success");
		try {
			payByUnionPay(c, pay);
		} finally {
			UPPayAssistEx.setPayResult("cancel");
		}
		RechargeResultActivity r = follow(RechargeResultActivity.class);
		assertEquals("充值成功", text(r, R.id.TextRechargeResult));
		TextView content = (TextView) r.findViewById(R.id.TextContent);
		// TextContent must use LinkMovementMethod, or its ClickableSpan would ignore taps.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod); // the link takes taps
		Spanned t = (Spanned) content.getText();
		ClickableSpan link = t.getSpans(0, t.length(), ClickableSpan.class)[0];
		assertEquals("成功订单", t.subSequence(t.getSpanStart(link), t.getSpanEnd(link)).toString());

		// The "recharge again" button starts the card recharge screen once more.
		click(r, R.id.BtnGoRecharge);
		waitForStarted(CardRechargeActivity.class);
	}

	@Test
	public void balanceQueryFromTheGridBySmsAndShake() throws Exception {
		MainActivity main = startHome();
		tapGrid(main, "查询话费");
		BalanceCardInfoActivity info = follow(BalanceCardInfoActivity.class);
		click(info, R.id.btnSure);
		// With nothing chosen, the province prompt appears first; tapping the brand before an
		// operator is picked shows the operator prompt.
		assertShown(info, R.id.prmt_province, "请选择省份");
		click(info, R.id.tv_brand);
		assertShown(info, R.id.prmt_operator, "请选择运营商");

		click(info, R.id.tv_province);
		assertEquals(31, ((ListDialog) ShadowDialog.getLatestDialog()).listview.getCount());
		pick("广东");
		click(info, R.id.tv_operator);
		pick("中国联通");
		// Choosing an operator fills in its first brand and hides the operator prompt.
		assertEquals("联通3G", text(info, R.id.tv_brand));
		assertEquals(View.GONE, info.findViewById(R.id.prmt_operator).getVisibility());
		click(info, R.id.tv_brand);
		assertEquals("[联通3G, 联通2G]", dialogRows());
		pick("联通2G");
		click(info, R.id.btnSure);
		Intent next = waitForStarted(BalanceShakeActivity.class);
		// The chosen brand's SMS template is saved under SIM_SAVESMOT, and this is the text the
		// shake will send.
		assertEquals("YE", app.getSharedPreferences("SIM_SAVEDATA", Context.MODE_PRIVATE).getString("SIM_SAVESMOT", ""));

		// a shake sends the template to the operator; its reply with the balance between the keys
		ActivityController<BalanceShakeActivity> first = shakeScreen(next);
		shakeDevice();
		// The message is sent asynchronously after the shake, so the test polls for it.
		waitUntil("the SMS to be sent", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("YE", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		receiveSms("10010", "尊敬的客户，您的账户余额为12.50元，谢谢。");
		BalanceSuccessActivity ok = follow(BalanceSuccessActivity.class);
		assertEquals("当月余额: 12.50元", text(ok, R.id.result));
		// A second reply arrives while the screen is still listening, and it starts a new success
		// screen with the new amount.
		receiveSms("10010", "尊敬的客户，您的账户余额为8.00元，谢谢。"); // a later reply, the screen still listening
		assertEquals("当月余额: 8.00元", text(follow(BalanceSuccessActivity.class), R.id.result));
		first.pause().stop(); // covered by the balance screen

		// later taps go straight to the shake screen; no reply within the timeout shows the failure
		tapGrid(main, "查询话费");
		// With the card details already saved, the grid tap goes straight to the shake screen.
		BalanceShakeActivity shake = shakeScreen(shadowOf(app).getNextStartedActivity()).get();
		shakeDevice();
		// The timer thread is created only after the shake, so the test polls the private field
		// until it is set.
		waitUntil("the timer to start", () -> field(shake, "timer") != null);
		((Thread) field(shake, "timer")).interrupt(); // stands for its 40 s running out
		waitUntil("the failure screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		follow(BalanceFailActivity.class);
	}

	@Test
	public void lifeServicePageFromTheGridWithItsBridge() throws Exception {
		MainActivity main = startHome();
		tapGrid(main, "生活服务");
		LifeServiceActivity life = follow(LifeServiceActivity.class);
		idle();
		assertEquals("生活服务", text(life, R.id.TextTitle));
		CustomWebView web = (CustomWebView) ((ViewGroup) life.findViewById(R.id.container)).getChildAt(0);
		// The page is loaded from the configured host at files/life.html.
		assertEquals(Constant.getHostUrl() + "files/life.html", shadowOf(web).getLastLoadedUrl());
		// The bridge object the page calls, registered on the web view under JsLifeService.NAME.
		JsLifeService bridge = (JsLifeService) shadowOf(web).getJavascriptInterface(JsLifeService.NAME);

		// DES with the shared key, then Base64: {"userid":"iM7uetANIaBC2yZE1l8bFQ==","channel_id":"1001"},
		// the userid being the device's IMSI so encoded
		bridge.JSGetZZFData("javascript:showUser");
		idle();
		assertEquals("51qeDrg66KwMUDcbc5b6N/MeBCVZuqbd4v2l/r+p6UniexkU93P5jFCyZlOcVFqWtPiB4sr8l9EuBM09tiGkhw==",
				argument(web, "javascript:showUser"));
		bridge.JSMD5Encrypt("javascript:md5", "abc");
		idle();
		// The result is the lowercase hex MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", argument(web, "javascript:md5"));
		bridge.JSBase64andDESEncode("javascript:enc", "缴费宝");
		idle();
		assertEquals("neFTAnESfP4sPH0gu9+9nA==", argument(web, "javascript:enc"));
		bridge.JSBase64andDESDecode("javascript:dec", "neFTAnESfP4sPH0gu9+9nA==");
		idle();
		// Decoded text is passed back in double quotes, unlike the other callbacks, so the whole
		// URL is compared.
		assertEquals("javascript:dec(\"缴费宝\")", shadowOf(web).getLastLoadedUrl());

		bridge.JSStartBrowser("http://www.example.com/");
		assertEquals("http://www.example.com/", shadowOf(app).getNextStartedActivity().getDataString());
		bridge.JSJumpView("lifeView");
		idle();
		// Jumping to a view starts MainActivity with the "viewid" extra naming the grid view.
		assertEquals("sudoku", waitForStarted(MainActivity.class).getStringExtra("viewid"));
	}

	// ---- helpers ----

	private static void idle() {
		// Runs every task queued on the main looper, including work posted by click listeners.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertShown(Activity a, int id, String text) {
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertEquals(text, text(a, id));
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not in a superclass.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits until the screen's list request has answered (its spinner is closed). */
	private static void waitForList() {
		// The loading spinner is the latest dialog; the wait ends when there is no dialog or when
		// it has been dismissed.
		waitUntil("the list", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Peeks while polling, then consumes the intent and fails if it starts a different class.
	 */
	private Intent waitForStarted(Class<?> cls) {
		waitUntil(cls.getSimpleName() + " started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The stand-in plugin runs and its answer reaches the screen that started it. */
	private static void payByUnionPay(Activity from, Intent pay) {
		// The plugin sets its result during setup. receiveResult then delivers that result to the
		// starting screen's onActivityResult for the request made with this intent.
		Activity plugin = Robolectric.buildActivity(UPPayAssistEx.PayActivity.class, pay).setup().get();
		shadowOf(from).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		idle();
	}

	/**
	 * Flattens a row into its visible text: a visible TextView gives its text, a hidden one gives
	 * nothing, and a ViewGroup's non-empty parts are joined by single spaces. For example, "10元"
	 * and "9.90元" become "10元 9.90元". Any other kind of view gives an empty string.
	 */
	private static String rowText(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = rowText(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && t.length() > 0 ? " " : "").append(t);
		}
		return sb.toString();
	}

	/**
	 * Renders every adapter row with no view to reuse and lists their texts as "[a, b]".
	 */
	private static String dialogRows() {
		ListView l = ((ListDialog) ShadowDialog.getLatestDialog()).listview;
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(rowText(l.getAdapter().getView(i, null, l)));
		}
		return sb.append("]").toString();
	}

	/** Taps the row of the list dialog shown last that starts with the text. */
	private static void pick(String text) {
		// Matching uses startsWith, so "30元" matches "30元 29.70元". The first matching row wins,
		// and the test fails if no row matches.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ListView l = ((ListDialog) d).listview;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (rowText(row).startsWith(text)) {
				l.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	private static void tapGrid(MainActivity main, String title) throws Exception {
		// The grid sits inside the private sudokuView field. Items are matched on their exact
		// title, and the test fails if none matches.
		GridView g = (GridView) ((View) field(main, "sudokuView")).findViewById(R.id.GridVMeum);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View item = g.getAdapter().getView(i, null, g);
			if (rowText(item).equals(title)) {
				g.performItemClick(item, i, i);
				idle();
				return;
			}
		}
		fail("no grid item " + title);
	}

	private static ActivityController<BalanceShakeActivity> shakeScreen(Intent intent) {
		assertEquals(BalanceShakeActivity.class.getName(), intent.getComponent().getClassName());
		// Registers an accelerometer so the screen finds one to listen to, and gives the media
		// shadow a duration so the shake sound can play.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the shake sound
		return Robolectric.buildActivity(BalanceShakeActivity.class, intent).setup();
	}

	/** Two accelerometer samples 150 ms apart, far enough apart to count as a shake. */
	private static void shakeDevice() throws InterruptedException {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Going from (0, 0, 9.8) to (12, 12, 9.8) changes the x and y axes by 12 each while z
		// stays the same.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {0, 0, 9.8f}).build());
		Thread.sleep(150); // the screen times the samples by the wall clock
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {12, 12, 9.8f}).build());
		idle();
	}

	/** The operator's reply as the phone delivers it: an ordered SMS_RECEIVED broadcast with a GSM PDU. */
	private void receiveSms(String from, String body) {
		// Builds an SMS-DELIVER PDU byte by byte, in the layout that the platform's 3GPP parser
		// reads.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 5 for "10010".
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per byte with the first digit in the low nibble, and an odd final
		// digit is padded with 0xF. For example, "10010" gives 0x01, 0x10, 0xF0.
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		// These seven octets fill the timestamp field that comes before the user data.
		pdu.write(new byte[] {0x42, 0x10, 0x11, 0x21, 0x43, 0x50, 0x23}, 0, 7);
		// The UCS-2 body is encoded as UTF-16BE, and its length byte counts bytes, for example 40
		// for a 20-character text.
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Sets the "pdus" and "format" extras in the form read from SMS_RECEIVED broadcasts, and
		// sends the broadcast as an ordered broadcast, as the phone does.
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		idle();
	}

	/** The argument of the page callback loaded last, which must be funName('...'). */
	private static String argument(CustomWebView web, String funName) {
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(funName + "('") && url.endsWith("')"));
		// For "javascript:md5('x')" with funName "javascript:md5", this skips the "('" and drops
		// the final "')", leaving x.
		return url.substring(funName.length() + 2, url.length() - 2);
	}
}
