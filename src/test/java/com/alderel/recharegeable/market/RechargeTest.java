/*
 * Drives the phone-recharge flow of MainActivity under Robolectric. Each test opens the home
 * screen and enters a number through InPutPhoneNumActivity or the contact picker. It waits for the
 * server's amount list to fill EditSum, then moves through SelectPayMethodActivity to a payment
 * result screen, checking texts, views and the orders the server recorded. The helpers all act on
 * the shared home field, so startHome must run before typeNumber, pickContact or payScreen. A
 * finished screen's result reaches its caller only through giveBack, and the Contacts provider
 * answers contact picks with fixed rows.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.CFTPayActivity;
import com.alderel.recharegeable.market.activity.InPutPhoneNumActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.RechargeResultActivity;
import com.alderel.recharegeable.market.activity.SelectPayMethodActivity;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.dialog.ListDialog;
import com.alderel.recharegeable.market.json.GetOrderState;
import com.alderel.recharegeable.market.utils.HistroyPhoneNumDatabase;
import com.alderel.recharegeable.market.view.AmountButton;
import com.alderel.recharegeable.market.view.ArbitraryAmountView;
import com.alderel.recharegeable.market.view.HistoryNumBean;
import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone recharge from the home screen's recharge page: number, amount, pay method, payment, result. */
public class RechargeTest extends AppTestCase {
	/** 北京移动: free amounts 1-500, default 50, UnionPay/Alipay/Tenpay */
	static final String MOBILE = "13800138000";

	/**
	 * Set by startHome at the start of each test; typeNumber, pickContact, payScreen and waitSums
	 * all tap or read this screen.
	 */
	MainActivity home;

	/**
	 * Puts both payment libraries back to a cancelled outcome after every test ("cancel" for
	 * UPPayAssistEx, "6001" for AliPay), because the paid-order tests set success through static
	 * setters that would otherwise carry into later tests.
	 */
	@After
	public void unpaidAgain() {
		UPPayAssistEx.setPayResult("cancel");
		AliPay.setResultStatus("6001");
	}

	/**
	 * Dashes are stripped, so "138-0013-8000" comes back as MOBILE. A five-digit number is refused
	 * on the spot and the input screen stays open. Deleting the only history row empties the list,
	 * hides its title and removes the row from the database for this user.
	 */
	@Test
	public void typedNumberWithHistoryAndUnknownNumber() {
		home = startHome();
		assertEquals("", text(home, R.id.TextPhoneNum));
		typeNumber("138-0013-8000");
		waitSums();
		assertEquals(MOBILE, text(home, R.id.TextPhoneNum));

		InPutPhoneNumActivity input = typeNumber("12345");
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		assertEquals(View.VISIBLE, input.findViewById(R.id.historyTitle).getVisibility());
		View row = row((ListView) input.findViewById(R.id.ListHistory), 0);
		assertEquals(MOBILE, text(row, R.id.HistoryPhoneNum));
		row.findViewById(R.id.DeleteHistoryItem).performClick();
		assertEquals(0, ((ListView) input.findViewById(R.id.ListHistory)).getAdapter().getCount());
		assertEquals(View.GONE, input.findViewById(R.id.historyTitle).getVisibility());
		assertTrue(HistroyPhoneNumDatabase.getHistroyList(app, AccountInfo.getUserId(app)).isEmpty());

		// This number passes the first check, but its error toast shows up later, so it is polled
		// for rather than read right after the tap.
		typeNumber("17000000000");
		waitUntil("the wrong-number toast", () -> "手机号码填写错误，请重新填写！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void numberFromContactsOneOrSeveralThenFromHistory() {
		// Registers Contacts under the contacts authority, so the app's queries after a pick are
		// answered by it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		home = startHome();
		// Contact 1 has a single number, so it goes straight into the field, spaces removed and
		// the name in brackets.
		pickContact(1);
		assertEquals(MOBILE + " (张三)", text(home, R.id.TextPhoneNum));
		waitSums();

		// Contact 2 has three numbers, but the dialog lists only two. The landline is left out,
		// and the "+86 " prefix and dashes are taken off the first.
		pickContact(2);
		ListDialog numbers = (ListDialog) ShadowDialog.getLatestDialog();
		assertEquals("选择要充值的号码", numbers.title.getText().toString());
		assertEquals(2, numbers.listview.getAdapter().getCount());
		assertEquals("13000000001", text(row(numbers.listview, 0), R.id.List_text));
		// Row 1 is 13900000002; picking it fills the field with that number and contact 2's name.
		numbers.listview.performItemClick(row(numbers.listview, 1), 1, 1);
		assertEquals("13900000002 (李四)", text(home, R.id.TextPhoneNum));
		waitUntil("the second number's amounts", () -> !((EditText) home.findViewById(R.id.EditSum)).getText().toString().isEmpty());

		// The history lists the newest number first, so row 0 is contact 2's. Row 1 is the earlier
		// MOBILE, and tapping it finishes the input screen.
		home.findViewById(R.id.TextPhoneNum).performClick();
		InPutPhoneNumActivity input = follow(InPutPhoneNumActivity.class);
		ListView history = (ListView) input.findViewById(R.id.ListHistory);
		assertEquals("李四", text(row(history, 0), R.id.HistroyName));
		history.performItemClick(row(history, 1), 1, 1);
		giveBack(home, input);
		assertEquals(MOBILE + " (张三)", text(home, R.id.TextPhoneNum));
		waitSums(); // its amounts answer in this test, not in the next one
	}

	@Test
	public void fixedAmountsWithDefaultAndFreeAmountWithinRange() {
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		assertEquals("50元(49.75元)", text(home, R.id.EditSum));
		home.findViewById(R.id.BtnSumList).performClick();
		ListDialog sums = (ListDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, sums.listview.getCheckedItemPosition());
		sums.listview.performItemClick(row(sums.listview, 4), 4, 4);
		assertEquals("100元(99.50元)", text(home, R.id.EditSum));

		EditText sum = (EditText) home.findViewById(R.id.EditSum);
		// Tapping the field clears the fixed amount shown there so a free amount can be typed.
		sum.performClick();
		assertEquals("", sum.getText().toString());
		// 600 is above the 500 limit, so Next shows the range error instead of leaving the page.
		sum.setText("600");
		home.findViewById(R.id.BtnNext).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.textsumerrorpromt).getVisibility());
		assertEquals("*充值金额必须在1-500元之间", text(home, R.id.textsumerrorpromt));

		sum.setText("88");
		home.findViewById(R.id.BtnNext).performClick();
		// The pay screen starts asynchronously after the amount is checked, so its intent is
		// waited for before follow takes it.
		waitStarted(SelectPayMethodActivity.class);
		SelectPayMethodActivity pay = follow(SelectPayMethodActivity.class);
		assertEquals("充值金额: 88元", text(pay, R.id.ConfiAmount));
		assertEquals("实际支付: 87.56元", text(pay, R.id.ConfiRealAmount));
	}

	@Test
	public void payMethodScreenShowsAllowedMethodsNumberAndSums() {
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		SelectPayMethodActivity pay = payScreen();
		assertEquals("充值号码: 13800138000 (北京移动)", text(pay, R.id.ConfiPhoneNum));
		assertEquals("充值金额: 50元", text(pay, R.id.ConfiAmount));
		assertEquals("实际支付: 49.75元", text(pay, R.id.ConfiRealAmount));
		assertEquals(5, ((ViewGroup) pay.findViewById(R.id.ll_paymethod)).getChildCount());

		typeNumber("13000000001");
		// Waiting for "50元" rather than any text makes sure the new number's list has replaced
		// MOBILE's before Next is tapped.
		waitUntil("the Unicom amounts", () -> text(home, R.id.EditSum).startsWith("50元"));
		assertEquals(3, ((ViewGroup) payScreen().findViewById(R.id.ll_paymethod)).getChildCount());
	}

	@Test
	public void eachMethodSubmitsAndEndsUnpaid() {
		home = startHome();
		typeNumber(MOBILE);
		waitSums();

		RechargeResultActivity result = unionPay(payScreen());
		assertEquals("支付已取消", text(result, R.id.TextRechargeResult));
		assertEquals(View.GONE, result.findViewById(R.id.successll).getVisibility());
		File report = new File(FileCache.getTempFilesFolderPath() + "thirdpayresult.json");
		waitUntil("the pay result reported", report::exists);

		// Row 2 answers with AliPay's preset status "6001", which the result screen shows as a
		// cancel by the user.
		tapMethod(payScreen(), 2);
		waitStarted(RechargeResultActivity.class);
		result = follow(RechargeResultActivity.class);
		assertEquals("操作取消", text(result, R.id.TextRechargeResult));
		assertEquals("用户中途取消", text(result, R.id.TextContent));

		SelectPayMethodActivity pay = payScreen();
		tapMethod(pay, 4);
		waitStarted(CFTPayActivity.class);
		CFTPayActivity tenpay = follow(CFTPayActivity.class);
		// Back on CFTPayActivity finishes it. Its result goes to the pay screen, which opens the
		// result screen with the same cancelled text as the plugin.
		tenpay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		giveBack(pay, tenpay);
		assertEquals("支付已取消", text(follow(RechargeResultActivity.class), R.id.TextRechargeResult));

		// One order per tap is recorded, in tap order: row 0 is pay_type 1, row 2 is 5 and row 4
		// is 6, all still at state 0.
		List<Map<String, Object>> orders = server.orders();
		assertEquals(3, orders.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(new int[] {1, 5, 6}[i], ((Number) orders.get(i).get("pay_type")).intValue());
			assertEquals(0, ((Number) orders.get(i).get("state")).intValue());
		}

		// A fresh home screen shows the last recharged number without any typing.
		home = startHome();
		assertEquals(MOBILE, text(home, R.id.TextPhoneNum));
		waitSums();
	}

	@Test
	public void orderAgainFromTheOrderListResubmitsTheUnpaidOrder() {
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		unionPay(payScreen());

		XListViewActivity list = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		// The list view and its adapter appear only after the order list loads, so both are polled
		// for.
		waitUntil("the order list", () -> list.findViewById(R.id.xListView) != null
				&& ((ListView) list.findViewById(R.id.xListView)).getAdapter() != null);
		ListView orders = (ListView) list.findViewById(R.id.xListView);
		// The row is tapped before its buy-now button is clicked.
		row(orders, 0).findViewById(R.id.layout_item).performClick();
		row(orders, 0).findViewById(R.id.button_buy_now).performClick();
		waitStarted(SelectPayMethodActivity.class);
		SelectPayMethodActivity pay = follow(SelectPayMethodActivity.class);
		tapMethod(pay, 2);
		waitStarted(RechargeResultActivity.class);

		assertEquals(1, server.orders().size());
		assertEquals(5, ((Number) server.orders().get(0).get("pay_type")).intValue());
	}

	@Test
	public void paidOrderShowsSuccessAndPollingNotifiesToTheOrderList() throws Exception {
		UPPayAssistEx.setPayResult("success");
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		RechargeResultActivity result = unionPay(payScreen());
		assertEquals("充值成功", text(result, R.id.TextRechargeResult));
		assertEquals("充值号码：" + MOBILE, text(result, R.id.success_phone));
		assertEquals("充值金额：50元", text(result, R.id.success_sum));
		waitUntil("the paid report", () -> ((Number) server.orders().get(0).get("state")).intValue() == 2);

		// the poller asks for the order's state after one minute
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A 75-second limit leaves 15 seconds of margin over the one-minute poll.
		long end = System.currentTimeMillis() + 75000;
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
			// Idling the main looper on each pass runs work the poller posts to the main thread,
			// such as the notification, while real time passes.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("充值成功", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// Starting WelcomeActivity with the notification's saved intent must lead on to
		// XListViewActivity.
		Robolectric.buildActivity(WelcomeActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		follow(XListViewActivity.class);
	}

	@Test
	public void orderPaidBeforeTheTenMinuteCheckNotifiesThen() throws Exception {
		UPPayAssistEx.setPayResult("success");
		home = startHome();
		typeNumber(MOBILE);
		waitSums();
		unionPay(payScreen());
		waitUntil("the paid report", () -> ((Number) server.orders().get(0).get("state")).intValue() == 2);

		// a poller at its last step (ten minutes) runs that step at once
		Class<?> poller = Class.forName(GetOrderState.class.getName() + "$GetOrderStateRunnable");
		// The constructor takes the GetOrderState instance first, then the order's serialno_id and
		// the user id.
		Constructor<?> make = poller.getDeclaredConstructor(GetOrderState.class, int.class, int.class);
		make.setAccessible(true);
		Runnable last = (Runnable) make.newInstance(GetOrderState.getOrderStateUtil(),
				((Number) server.orders().get(0).get("serialno_id")).intValue(), AccountInfo.getUserId(app));
		Field time = poller.getDeclaredField("time");
		time.setAccessible(true);
		time.setInt(last, 2);
		last.run();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void fullHistoryDropsOnlyThisUsersOldestNumber() {
		for (int i = 0; i < 100; i++) {
			addHistory("1390000" + (1000 + i), 1);
		}
		addHistory("13900001000", 2); // user 1's oldest number, in user 2's history too
		addHistory(MOBILE, 1);
		assertEquals(100, HistroyPhoneNumDatabase.getHistroyList(app, 1).size());
		assertEquals(MOBILE, HistroyPhoneNumDatabase.getHistroyList(app, 1).get(0).number);
		assertEquals(1, HistroyPhoneNumDatabase.getHistroyList(app, 2).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emptyDefaultAmountLeavesTheAmountToPick() throws Exception {
		Field data = server.getClass().getDeclaredField("data");
		data.setAccessible(true);
		Map<String, Object> prices = (Map<String, Object>) ((Map<String, Object>) data.get(server)).get("prices");
		((Map<String, Object>) prices.get("移动")).put("default_money", "");
		home = startHome();
		typeNumber(MOBILE);
		EditText sum = (EditText) home.findViewById(R.id.EditSum);
		// Once the input type is no longer TYPE_NULL, the free amount is usable and EditSum is
		// left empty. Picking row 4 from the list still gives 100.
		waitUntil("the free amount", () -> sum.getInputType() != InputType.TYPE_NULL);
		assertEquals("", sum.getText().toString());
		home.findViewById(R.id.BtnSumList).performClick();
		ListDialog sums = (ListDialog) ShadowDialog.getLatestDialog();
		sums.listview.performItemClick(row(sums.listview, 4), 4, 4);
		assertEquals("100元(99.50元)", text(home, R.id.EditSum));
	}

	@Test
	public void freeAmountViewTakesDigitsBelowTheMinimumAndDeletesAtTheStart() {
		home = startHome();
		EditText amount = new ArbitraryAmountView(home, 500.0, 10.0).editAmount;
		amount.requestFocus();
		for (int key : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0}) { // 5 alone is below 10
			// Each key is sent as a down and an up event so the EditText's key handling sees a
			// full press.
			amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("50", amount.getText().toString());
		// With "1." and the cursor after the 1, deleting that first character leaves "." on its
		// own.
		amount.setText("1.");
		amount.setSelection(1);
		amount.getText().delete(0, 1); // the cursor at 0 before "."
		assertEquals(".", amount.getText().toString());
	}

	@Test
	public void amountButtonShowsTheHalfTapped() {
		AmountButton button = new AmountButton(app, 0, R.drawable.fixedsum, R.drawable.input_bg, true);
		// A 200-pixel-wide layout splits the button into halves at x 100, so a touch at x 150
		// falls in the right half, giving index 1 and the input_bg background.
		button.layout(0, 0, 200, 50);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 25, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 25, 0));
		assertEquals(1, button.getIndex());
		assertEquals(R.drawable.input_bg, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	// ---- helpers ----

	void addHistory(String number, int userid) {
		// Writes straight to HistroyPhoneNumDatabase without going through the input screen.
		HistoryNumBean bean = new HistoryNumBean();
		bean.number = number;
		bean.userid = userid;
		HistroyPhoneNumDatabase.insertData(app, bean);
	}

	/** The number typed on InPutPhoneNumActivity, opened from the recharge page; a valid one goes back home. */
	InPutPhoneNumActivity typeNumber(String number) {
		// BtnOk finishes the input screen only for a number it accepts, and only then is its
		// result handed to home. The screen is returned either way, so callers can check toasts
		// and history.
		home.findViewById(R.id.TextPhoneNum).performClick();
		InPutPhoneNumActivity input = follow(InPutPhoneNumActivity.class);
		((EditText) input.findViewById(R.id.EditPhone)).setText(number);
		input.findViewById(R.id.BtnOk).performClick();
		if (input.isFinishing()) {
			giveBack(home, input);
		}
		return input;
	}

	/** The contact picker answers with contact id. */
	void pickContact(long id) {
		// The contact picker must be answered with a contact URI, so the Contacts provider has to
		// be registered before this runs.
		home.findViewById(R.id.BtnPhoneBook).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	SelectPayMethodActivity payScreen() {
		// Taps Next on the recharge page and takes the pay screen that starts.
		home.findViewById(R.id.BtnNext).performClick();
		return follow(SelectPayMethodActivity.class);
	}

	/** Row 0 UnionPay, 2 Alipay, 4 Tenpay (dividers between). */
	void tapMethod(SelectPayMethodActivity pay, int row) {
		((ViewGroup) pay.findViewById(R.id.ll_paymethod)).getChildAt(row).performClick();
	}

	/** Pays with the UnionPay plugin stand-in and returns the result screen. */
	RechargeResultActivity unionPay(SelectPayMethodActivity pay) {
		// Creating the plugin activity lets it finish with the outcome set through setPayResult.
		// giveBack checks that it finished and passes the result to the pay screen, which then
		// opens RechargeResultActivity.
		tapMethod(pay, 0);
		waitStarted(UPPayAssistEx.PayActivity.class);
		Activity plugin = Robolectric.buildActivity(UPPayAssistEx.PayActivity.class,
				shadowOf(app).getNextStartedActivity()).create().get();
		giveBack(pay, plugin);
		return follow(RechargeResultActivity.class);
	}

	/**
	 * EditSum gets text only once the amount list for the current number has arrived.
	 */
	void waitSums() {
		waitUntil("the amount list", () -> !text(home, R.id.EditSum).isEmpty());
	}

	void waitStarted(Class<?> cls) {
		waitUntil(cls.getSimpleName() + " to start", () -> {
			// Only peeks at the queue, leaving the started intent in place for follow.
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
		});
	}

	/** The finished screen's result goes back to the screen that started it. */
	void giveBack(Activity caller, Activity callee) {
		// Hands the callee's result code and data to the caller against the callee's own starting
		// intent. The assertion stops a screen that never finished from passing a stale result.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	static View row(ListView list, int position) {
		// Unwraps a HeaderViewListAdapter so positions count data rows, not header views. getView
		// with no convertView builds a new row each time.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The phone's contacts: 1 张三 with one number, 2 李四 with two mobile numbers and a landline. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// args[0] is the contact id from the picked URI: "1" picks contact 1 and anything else
			// contact 2.
			boolean one = "1".equals(args[0]);
			// Queries on the phone URI get the contact's numbers. Any other URI gets one row with
			// the name and HAS_PHONE_NUMBER set to 1.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				for (String number : one ? new String[] {"138 0013 8000"}
						: new String[] {"+86 130-0000-0001", "010-12345678", "13900000002"}) {
					phones.addRow(new Object[] {number});
				}
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER});
			contact.addRow(new Object[] {one ? "张三" : "李四", 1});
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations do nothing, as only query is needed.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
