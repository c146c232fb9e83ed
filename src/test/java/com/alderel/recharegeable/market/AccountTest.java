/*
 * Robolectric tests that walk the account screens as a user would: opening them from the home
 * screen, typing, clicking, and checking prompts, toasts and which screen opens next. open asserts
 * the last started activity's class and builds that activity from the same intent. Tests that log
 * in reuse the hub controller and pause and resume it, so the hub shows the changed account after
 * a child screen finishes. Server round trips are awaited by polling for a toast or a view change,
 * not by fixed delays.
 */
package com.alderel.recharegeable.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderel.recharegeable.market.activity.AccountMgActivity;
import com.alderel.recharegeable.market.activity.ChangeAccountActivity;
import com.alderel.recharegeable.market.activity.ChangeInfoActivity;
import com.alderel.recharegeable.market.activity.FindPasswordActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.PerfectsInfoActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account screens, reached from the home screen's account button. */
public class AccountTest extends AppTestCase {
	/**
	 * The account the login tests use. PWD is its accepted password, and the tests expect 654321
	 * to be rejected.
	 */
	static final String ACCOUNT = "13800138000", PWD = "123456";

	/**
	 * The controller from the latest openHub call, kept so other steps can pause and resume the
	 * hub.
	 */
	private ActivityController<AccountMgActivity> hub;

	/** Home screen, then its title bar's account button. */
	private AccountMgActivity openHub() {
		MainActivity home = startHome();
		home.findViewById(R.id.BtnAccountMag).performClick();
		// The account button must start AccountMgActivity; open fails otherwise.
		hub = open(AccountMgActivity.class);
		return hub.get();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// getNextStartedActivity also removes the intent from the queue, so each open consumes
		// exactly one started activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private <T extends Activity> T click(Activity from, int id, Class<T> next) {
		from.findViewById(id).performClick();
		return open(next).get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitToast(final String toast) {
		// Only the latest toast is compared, so if the same text is already the latest from an
		// earlier step, the wait passes at once.
		waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in as the stand-in's account through the change-account screen and comes back to the hub. */
	private void logIn(AccountMgActivity mg, String pwd) {
		// The login screen is reached through the hub's rel_five row.
		ChangeAccountActivity ca = click(mg, R.id.rel_five, ChangeAccountActivity.class);
		type(ca, R.id.et_account, ACCOUNT);
		type(ca, R.id.et_pwd, pwd);
		ca.findViewById(R.id.btn_login).performClick();
		waitToast("登录成功");
		// A successful login finishes the login screen.
		assertTrue(ca.isFinishing());
		// Pausing and resuming the hub makes it show the newly logged-in account before the caller
		// asserts.
		hub.pause().resume();
	}

	@Test
	public void hubShowsDefaultAccountAndOpensItsRows() {
		AccountMgActivity mg = openHub();
		// Before any login or profile completion, the hub shows the default account, offers
		// profile completion with its prompt, and hides the quit row.
		assertEquals("默认账号", text(mg, R.id.text_num));
		assertEquals("完善资料", text(mg, R.id.text_cat4));
		assertTrue(shown(mg, R.id.layout_prmt) && shown(mg, R.id.text_cat_question4));
		assertFalse(shown(mg, R.id.rel_quitAccount));
		// Each row click is checked through open, which consumes the started intent so the next
		// click is checked on its own.
		click(mg, R.id.rel_first, XListViewActivity.class);
		click(mg, R.id.rel_four, PerfectsInfoActivity.class);
		click(mg, R.id.rel_five, ChangeAccountActivity.class);
	}

	@Test
	public void completeProfileWithSmsCode() {
		AccountMgActivity mg = openHub();
		PerfectsInfoActivity p = click(mg, R.id.rel_four, PerfectsInfoActivity.class);
		String phone = "13912345678";
		type(p, R.id.et_account, phone);
		// The SMS button is clickable before a code is sent and not clickable during the
		// countdown.
		assertTrue(p.findViewById(R.id.btn_retry).isClickable());
		p.findViewById(R.id.btn_retry).performClick();
		waitToast("验证码已发送,请注意查收短信");
		waitUntil("the countdown", () -> text(p, R.id.btn_retry).endsWith("秒后可重新获取"));
		assertFalse(p.findViewById(R.id.btn_retry).isClickable());
		// A second request within the minute is refused with a toast instead of being sent.
		p.findViewById(R.id.btn_retry).performClick();
		assertEquals("获取短信不到1分钟,请稍后再试", ShadowToast.getTextOfLatestToast());

		String code = server.lastSmsCode(phone);
		// This chooses a code that always differs from the one issued, so the wrong-code path
		// always runs.
		type(p, R.id.et_checkcode, code.equals("0000") ? "1111" : "0000");
		type(p, R.id.et_pwd, "abc123");
		type(p, R.id.et_checkpwd, "abc123");
		p.findViewById(R.id.btn_sure).performClick();
		waitUntil("the code field's error", () -> shown(p, R.id.prmt_checkcode));
		assertEquals("验证码错误", text(p, R.id.prmt_checkcode));

		type(p, R.id.et_checkcode, code);
		// Editing the code field hides its error at once, before the form is resubmitted.
		assertFalse(shown(p, R.id.prmt_checkcode));
		p.findViewById(R.id.btn_sure).performClick();
		waitToast("资料完善成功");
		assertTrue(p.isFinishing());
		hub.pause().resume();
		// After profile completion, the hub shows the phone number, offers password change
		// instead, and hides both the prompt and the quit row.
		assertEquals(phone, text(mg, R.id.text_num));
		assertEquals("修改密码", text(mg, R.id.text_cat4));
		assertFalse(shown(mg, R.id.layout_prmt) || shown(mg, R.id.rel_quitAccount));
	}

	@Test
	public void logInAsAnotherAccountThenBackToDefault() {
		AccountMgActivity mg = openHub();
		// Kept so the test can check that quitting returns to this same device account.
		int deviceUser = AccountInfo.getUserId(app);
		ChangeAccountActivity ca = click(mg, R.id.rel_five, ChangeAccountActivity.class);
		// The local checks run in this order: empty phone, empty password, phone format, password
		// length. Each failure appears in TextErrPromt straight away, with no wait.
		ca.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号码", text(ca, R.id.TextErrPromt));
		// Ten digits, so the number fails the format check once a password is present.
		type(ca, R.id.et_account, "1380013800");
		// Typing into a field clears the previous prompt.
		assertFalse(shown(ca, R.id.TextErrPromt));
		ca.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", text(ca, R.id.TextErrPromt));
		type(ca, R.id.et_pwd, PWD);
		ca.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号码格式不正确", text(ca, R.id.TextErrPromt));
		type(ca, R.id.et_account, ACCOUNT);
		// Five characters, one short of the six-character minimum.
		type(ca, R.id.et_pwd, "12345");
		ca.findViewById(R.id.btn_login).performClick();
		assertEquals("密码为6-18位字母或数字", text(ca, R.id.TextErrPromt));
		type(ca, R.id.et_pwd, "654321");
		ca.findViewById(R.id.btn_login).performClick();
		// A wrong password is only found after a round trip, so the test waits for the prompt to
		// reappear.
		waitUntil("the stand-in's notice", () -> shown(ca, R.id.TextErrPromt));
		assertEquals("密码错误", text(ca, R.id.TextErrPromt));

		// The failed login screen is closed so that logIn's click opens a fresh one.
		ca.finish();
		logIn(mg, PWD);
		assertEquals(ACCOUNT, AccountInfo.getUserPhone(app));
		assertEquals(1, AccountInfo.getUserType(app));
		assertEquals(ACCOUNT, text(mg, R.id.text_num));
		assertTrue(shown(mg, R.id.rel_quitAccount));

		mg.findViewById(R.id.rel_quitAccount).performClick();
		waitUntil("the default account", () -> text(mg, R.id.text_num).equals("默认账号"));
		// Quitting restores the device's own user id and IMSI.
		assertEquals(deviceUser, AccountInfo.getUserId(app));
		assertEquals(IMSI, AccountInfo.getImsi(app));
		assertFalse(shown(mg, R.id.rel_quitAccount));
	}

	@Test
	public void changePassword() {
		AccountMgActivity mg = openHub();
		logIn(mg, PWD);
		ChangeInfoActivity ci = click(mg, R.id.rel_four, ChangeInfoActivity.class);
		assertEquals(ACCOUNT, text(ci, R.id.tv_info));
		// Mismatched new passwords are caught locally, before the old password is sent anywhere.
		type(ci, R.id.et_old_pwd, "654321");
		type(ci, R.id.et_pwd, "abc123");
		type(ci, R.id.et_checkpwd, "abc124");
		ci.findViewById(R.id.btn_sure).performClick();
		assertEquals("两次输入的密码不一致", text(ci, R.id.prmt_new_pwd));
		type(ci, R.id.et_checkpwd, "abc123");
		ci.findViewById(R.id.btn_sure).performClick();
		// The old password is rejected only after a round trip, so the test waits for the toast.
		waitToast("原密码错误");
		type(ci, R.id.et_old_pwd, PWD);
		ci.findViewById(R.id.btn_sure).performClick();
		waitToast("密码修改成功");
		assertTrue(ci.isFinishing());
	}

	@Test
	public void findPasswordThenLogInWithIt() {
		AccountMgActivity mg = openHub();
		ChangeAccountActivity ca = click(mg, R.id.rel_five, ChangeAccountActivity.class);
		// Forgot-password is opened from the login screen, which stays open underneath it.
		FindPasswordActivity fp = click(ca, R.id.btn_forgetpwd, FindPasswordActivity.class);
		type(fp, R.id.et_account, ACCOUNT);
		fp.findViewById(R.id.btn_checkcode).performClick();
		waitToast("验证码已发送,请注意查收短信");
		type(fp, R.id.et_checkcode, server.lastSmsCode(ACCOUNT));
		type(fp, R.id.et_pwd, "newpwd1");
		type(fp, R.id.et_checkpwd, "newpwd1");
		fp.findViewById(R.id.btn_sure).performClick();
		waitToast("密码已重置,请用新密码登录");
		assertTrue(fp.isFinishing());

		// Back on the login screen, which is still open, the reset password must now log in.
		type(ca, R.id.et_account, ACCOUNT);
		type(ca, R.id.et_pwd, "newpwd1");
		ca.findViewById(R.id.btn_login).performClick();
		waitToast("登录成功");
	}
}
