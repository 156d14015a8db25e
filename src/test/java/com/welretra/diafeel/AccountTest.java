/*
 * Robolectric tests that drive the account screens against a test server held by ServerRule:
 * registration with an SMS code, licence dialogs, forgotten and changed passwords, recreation of
 * the register dialog, and QQ sign-in through ShareSDK. The helpers type into views and click
 * them, then wait for a toast, a started activity or a condition. server.server() exposes the SMS
 * codes and records the server keeps. Tests that need a signed-in user first seed storeid,
 * username and password into SharedPreferencesUtil.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitOpened;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static com.welretra.diafeel.ServerRule.click;
import static com.welretra.diafeel.ServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welretra.diafeel.activity.ChangePwdActivity;
import com.welretra.diafeel.activity.ForgetPwdActivity;
import com.welretra.diafeel.activity.LoginActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.RegisterActivity;
import com.welretra.diafeel.activity.ResetPwdActivity;
import com.welretra.diafeel.activity.SplashActivity;
import com.welretra.diafeel.dialog.LicenseDialog;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.TitleEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/** Register, licence texts, forgotten password, change password, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A number the server already knows, so registering it is refused; the tests use 123456 as its
	 * starting password.
	 */
	private static final String SEED_PHONE = "13800138000";
	/**
	 * A number the server does not know, so registering it succeeds and the forgotten-password
	 * flow refuses it.
	 */
	private static final String NEW_PHONE = "13911112222";

	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

	private String requestCode(Activity a, String phone) {
		click(a, R.id.tv_getcode);
		awaitToast("The code has been sent");
		// Reads the code the server recorded for the phone; it is null when no code was sent, as
		// the refused-number test checks.
		return server.server().lastSmsCode(phone);
	}

	private void loginWith(String phone, String password) {
		// A fresh login screen is made on each call, so text typed earlier never carries over.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edit_login_username, phone);
		type(login, R.id.edit_login_pwd, password);
		click(login, R.id.btn_login);
	}

	/** Fills the register form (with the box ticked), sends it, confirms the success dialog. */
	private void register(RegisterActivity reg, String code) {
		type(reg, R.id.et_reg_sms, code);
		type(reg, R.id.et_set_pwd, "secret1");
		((CheckBox) reg.findViewById(R.id.cb_reg_phone)).setChecked(true);
		click(reg, R.id.btn_register);
		DialogFragment[] dialog = new DialogFragment[1];
		// The condition both stores the fragment it finds and tests it. The one-element array lets
		// the lambda assign it, since captured locals must be effectively final.
		ServerRule.await(() -> (dialog[0] = (DialogFragment) reg.getSupportFragmentManager().findFragmentByTag("register")) != null);
		// Runs queued main-looper work before the dialog's view is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.reg_succeed_title), ((TextView) dialog[0].getView().findViewById(R.id.tv_title)).getText().toString());
		dialog[0].getView().findViewById(R.id.btn_positive).performClick();
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		click(reg, R.id.tv_getcode);
		// An empty phone number is rejected on the spot, so the toast is read right after the
		// click without waiting.
		assertEquals(app.getString(R.string.RegActivity_input_phone), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, "12345");
		click(reg, R.id.tv_getcode);
		assertEquals(app.getString(R.string.RegActivity_input_right_phone), ShadowToast.getTextOfLatestToast());

		type(reg, R.id.edit_phone, NEW_PHONE);
		TextView getCode = (TextView) reg.findViewById(R.id.tv_getcode);
		getCode.performClick();
		// Right after the click the button shows 60 seconds and cannot be pressed again.
		assertEquals(app.getString(R.string.unit_s, "60"), getCode.getText().toString());
		assertFalse(getCode.isClickable());
		awaitToast("The code has been sent"); // Robolectric runs the countdown's frames to its end meanwhile
		assertEquals(app.getString(R.string.settings_set_pay_get_verify), getCode.getText().toString());
		assertTrue(getCode.isClickable());
		String code = server.server().lastSmsCode(NEW_PHONE);

		type(reg, R.id.et_reg_sms, code);
		type(reg, R.id.et_set_pwd, "secret1");
		click(reg, R.id.btn_register);
		// Without the box ticked, the form is refused before any request is sent.
		assertEquals(app.getString(R.string.RegActivity_read_ruler), ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.cb_reg_phone)).setChecked(true);
		// Picks a code that differs from the real one: if the real code is 11111, 22222 is sent,
		// otherwise 11111.
		type(reg, R.id.et_reg_sms, code.equals("11111") ? "22222" : "11111");
		click(reg, R.id.btn_register);
		awaitToast("Wrong verification code");

		register(reg, code);
		awaitOpened(LoginActivity.class);
		// Registration closes its own screen once the success dialog leads on to login.
		assertTrue(reg.isFinishing());
		loginWith(NEW_PHONE, "secret1");
		awaitOpened(MainActivity.class);
	}

	@Test
	public void licenceTextsOpenAndCloseOnOk() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// Each pair holds the link view and the text its dialog must show.
		int[][] links = {{R.id.tv_des1, R.string.register_license}, {R.id.tv_des2, R.string.register_goods_limit}};
		for (int[] link : links) {
			click(reg, link[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LicenseDialog && dialog.isShowing());
			assertEquals(app.getString(link[1]), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
			dialog.findViewById(R.id.btn_positive).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void forgottenPasswordIsResetByCode() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The number typed here is the one the forgot screen requests a code for; no phone is
		// typed on that screen.
		type(login, R.id.edit_login_username, SEED_PHONE);
		click(login, R.id.tv_forgetpwd);
		ForgetPwdActivity forget = awaitOpened(ForgetPwdActivity.class);
		String code = requestCode(forget, SEED_PHONE);
		// A three-digit code is rejected at once, without waiting for the server.
		type(forget, R.id.et_reg_sms, "123");
		click(forget, R.id.btn_reg_next);
		assertEquals(app.getString(R.string.RegActivity_validate_code_error), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_reg_sms, code);
		click(forget, R.id.btn_reg_next);

		ResetPwdActivity reset = awaitOpened(ResetPwdActivity.class);
		type(reset, R.id.et_pwd_new, "newpass1");
		type(reset, R.id.et_pwd_new_retype, "newpass2");
		click(reset, R.id.btn_reset_pwd);
		assertEquals(app.getString(R.string.RegActivity_password_diffrent), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_pwd_new_retype, "newpass1");
		click(reset, R.id.btn_reset_pwd);
		Intent[] next = new Intent[1];
		// Waits for the next started activity and keeps it, to check that it is flagged as coming
		// from the forgotten-password flow.
		ServerRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue(next[0].getBooleanExtra("isforgetPwd", false));

		// The old password must now fail and the new one must work.
		loginWith(SEED_PHONE, "123456");
		awaitToast("Wrong password");
		loginWith(SEED_PHONE, "newpass1");
		awaitOpened(MainActivity.class);
	}

	private void changePwd(Activity a, String old, String new1, String new2) {
		((TitleEditView) a.findViewById(R.id.tev_settings_login_pwd_old)).setText(old);
		((TitleEditView) a.findViewById(R.id.tev_settings_login_pwd_new)).setText(new1);
		((TitleEditView) a.findViewById(R.id.tev_settings_login_pwd_new_repeate)).setText(new2);
		click(a, R.id.btn_change_pwd);
	}

	@Test
	public void changePasswordLogsInAgainWithTheNewOne() {
		// Seeding these keys stands for a signed-in store.
		prefs.putStringValue("storeid", "1001");
		prefs.putStringValue("username", SEED_PHONE);
		prefs.putStringValue("password", "123456");
		// The static index, set before MainActivity is created, selects the page that holds the
		// change-password entry.
		MainActivity.index = 4;
		click(Robolectric.setupActivity(MainActivity.class), R.id.aiv_change_pwd);
		ChangePwdActivity change = awaitOpened(ChangePwdActivity.class);
		changePwd(change, "123456", "abcdef1", "abcdef2");
		// Mismatched new passwords are refused on the spot; a wrong old password needs the
		// server's answer, hence awaitToast.
		assertEquals(app.getString(R.string.RegActivity_two_new_password_dif), ShadowToast.getTextOfLatestToast());
		changePwd(change, "1234567", "abcdef1", "abcdef1");
		awaitToast("The old password is wrong");
		changePwd(change, "123456", "abcdef1", "abcdef1");
		awaitOpened(MainActivity.class);
		assertTrue(change.isFinishing());
		// A successful change also replaces the stored password.
		assertEquals("abcdef1", prefs.getStringValue("password"));
	}

	@Test
	public void changePasswordCanBeSentAgainAfterANetworkFailure() {
		prefs.putStringValue("storeid", "1001");
		prefs.putStringValue("username", SEED_PHONE);
		prefs.putStringValue("password", "123456");
		ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
		// With the server down the first try times out, and the same form must be sendable again
		// once the server is back.
		server.down();
		changePwd(change, "123456", "abcdef1", "abcdef1");
		awaitToast(R.string.common_network_timeout);
		server.up();
		changePwd(change, "123456", "abcdef1", "abcdef1");
		awaitOpened(MainActivity.class);
		assertEquals("abcdef1", prefs.getStringValue("password"));
	}

	@Test
	public void theRegisterDialogComesBackWhenTheScreenIsRecreated() {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = screen.get();
		type(reg, R.id.edit_phone, NEW_PHONE);
		type(reg, R.id.et_reg_sms, requestCode(reg, NEW_PHONE));
		type(reg, R.id.et_set_pwd, "secret1");
		((CheckBox) reg.findViewById(R.id.cb_reg_phone)).setChecked(true);
		click(reg, R.id.btn_register);
		ServerRule.await(() -> reg.getSupportFragmentManager().findFragmentByTag("register") != null);
		// Idling before and after recreate lets the dialog finish showing and then be restored by
		// the new activity's fragment manager.
		ShadowLooper.idleMainLooper();
		screen.recreate();
		ShadowLooper.idleMainLooper();
		assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("register"));
	}

	@Test
	public void leavingDuringTheCodeCountdownStopsIt() {
		Intent intent = new Intent(app, ForgetPwdActivity.class).putExtra("userName", SEED_PHONE);
		ActivityController<ForgetPwdActivity> screen = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup();
		screen.get().findViewById(R.id.tv_getcode).performClick();
		screen.pause().stop().destroy();
		// Advances past the 60-second countdown after the screen is destroyed; the test passes if
		// no remaining tick fails on the destroyed screen.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
	}

	@Test
	public void platformSignInBindsByRegisteringThenSignsInAtLaunch() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// removeAccount clears any account left by an earlier test before the user data is stored.
		qq.removeAccount();
		qq.getDb().putUserId("qq-open-1");
		qq.getDb().putToken("token-1");
		qq.getDb().putUserName("Mei");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.ib_oauth_qq);
		// Completing the user-info call, with an empty map, makes login continue to the bind step.
		qq.completeShowUser(new HashMap<String, Object>());

		RegisterActivity reg = awaitOpened(RegisterActivity.class);
		// The register screen is reused in bind mode, with its own title and a visible tip.
		assertEquals(app.getString(R.string.oauth_bind_phone), ((TextView) reg.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_oauth_bind_phone_tip).getVisibility());
		type(reg, R.id.edit_phone, NEW_PHONE);
		register(reg, requestCode(reg, NEW_PHONE));
		awaitOpened(MainActivity.class);
		assertEquals(QQ.NAME, prefs.getStringValue("platformName"));

		prefs.putBooleanValue("netRemind", true);
		prefs.putBooleanValue("oneint", true);
		// With the stored password removed, the splash screen is expected to sign in through the
		// saved platform.
		prefs.removePreference("password");
		Robolectric.setupActivity(SplashActivity.class);
		awaitOpened(MainActivity.class);
	}

	@Test
	public void smsCodesAreRefusedForTheWrongPhoneOrCode() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		type(reg, R.id.edit_phone, SEED_PHONE);
		click(reg, R.id.tv_getcode);
		awaitToast("This phone number is already registered");
		// After the refusal the button can be clicked again, and no code was stored for the
		// number.
		assertTrue(reg.findViewById(R.id.tv_getcode).isClickable());
		assertNull(server.server().lastSmsCode(SEED_PHONE));

		Intent intent = new Intent(app, ForgetPwdActivity.class).putExtra("userName", NEW_PHONE);
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
		click(forget, R.id.tv_getcode);
		awaitToast("This phone number is not registered");

		intent.putExtra("userName", SEED_PHONE);
		forget = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
		String code = requestCode(forget, SEED_PHONE);
		// Uses the same different-code choice as in registration; a wrong code must not start the
		// reset screen.
		type(forget, R.id.et_reg_sms, code.equals("11111") ? "22222" : "11111");
		click(forget, R.id.btn_reg_next);
		awaitToast("Wrong verification code");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
