/*
 * Exercises the launch path under Robolectric: SplashActivity's data-charges dialog and guide
 * pager, LoginActivity against the stub server, automatic login from a saved account, and
 * MainActivity's tab switching. State passes between these steps through SharedPreferencesUtil
 * keys (netRemind, oneint, username, password, storeid, myshop) and the static MainActivity.index,
 * so each test sets them before building the screen it checks. Started screens are only read from
 * the application's start queue; they are not run.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.diafeel.activity.LoginActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.MyInfoFragment2;
import com.welretra.diafeel.activity.NewTaskFragment;
import com.welretra.diafeel.activity.RecommendFragment;
import com.welretra.diafeel.activity.ShopFragment2;
import com.welretra.diafeel.activity.WalletFragment;
import com.welretra.diafeel.activity.SplashActivity;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: data reminder, guide, login, automatic login, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

	private Intent nextStarted() {
		// Takes the next start intent off the application's queue; null means nothing was started
		// since the last take.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstLaunchAsksAboutDataChargesOnce() {
		// On a first launch the dialog shows with its head hidden, and the negative button
		// finishes the splash screen.
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_dialog_head).getVisibility());
		dialog.findViewById(R.id.btn_dialog_negative).performClick();
		assertTrue(splash.isFinishing());

		// Resetting makes getLatestDialog see only the dialogs of the next launch.
		ShadowDialog.reset();
		splash = Robolectric.setupActivity(SplashActivity.class);
		dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cb_dialog_check)).setChecked(true);
		dialog.findViewById(R.id.btn_dialog_positive).performClick();
		// Checking the box before the positive button saves netRemind as true, and the four-page
		// guide follows.
		assertTrue(prefs.getBooleanValue("netRemind"));
		assertEquals(4, ((ViewPager) splash.findViewById(R.id.guidePages)).getAdapter().getCount());

		ShadowDialog.reset();
		Robolectric.setupActivity(SplashActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstRunShowsTheGuideOnce() {
		// The reminder is marked as answered, so the launch goes straight to the guide.
		prefs.putBooleanValue("netRemind", true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ViewPager pages = (ViewPager) splash.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		assertNull(nextStarted());
		// Advancing the main looper's clock by two seconds makes the guide move on by itself, from
		// page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, pages.getCurrentItem());
		// The test jumps to the last page without animation and clicks the pager's last child to
		// start login.
		pages.setCurrentItem(3, false);
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		awaitStarted(LoginActivity.class);

		// On the second launch the pager gets no adapter and login starts at once.
		splash = Robolectric.setupActivity(SplashActivity.class);
		assertNull(((ViewPager) splash.findViewById(R.id.guidePages)).getAdapter());
		awaitStarted(LoginActivity.class);
	}

	/**
	 * The helper fills the fields and clicks login without waiting, so each caller chooses what to
	 * wait for.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginOpensTheHomeTabAndSavesTheAccount() {
		login("13800138000", "wrong");
		// The server's error text is shown as a toast, and no screen is started.
		ServerRule.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		login("13800138000", "");
		// An empty password is refused at once, with no request, so the toast is checked without
		// waiting.
		assertEquals(app.getString(R.string.LoginActivity_login_input), ShadowToast.getTextOfLatestToast());

		// The wallet tab is selected beforehand, so finding the home fragment proves that a login
		// opens the home tab.
		MainActivity.index = 3;
		login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RecommendFragment);
		assertEquals("13800138000", prefs.getStringValue("username"));
		assertEquals("123456", prefs.getStringValue("password"));
		assertFalse(prefs.getStringValue("storeid").isEmpty());
	}

	@Test
	public void launchLogsInWithTheSavedAccount() {
		// With the reminder answered and oneint set, a launch without a saved account goes to
		// login with no guide.
		prefs.putBooleanValue("netRemind", true);
		prefs.putBooleanValue("oneint", true);
		Robolectric.setupActivity(SplashActivity.class);
		awaitStarted(LoginActivity.class);

		prefs.putStringValue("username", "13800138000");
		prefs.putStringValue("password", "123456");
		Robolectric.setupActivity(SplashActivity.class);
		awaitStarted(MainActivity.class);
		// the base URL is plain HTTP, which a device refuses unless the application allows it
		assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

		// With the server stopped, the automatic login fails with the timeout toast and falls back
		// to the login screen.
		server.server().stop();
		Robolectric.setupActivity(SplashActivity.class);
		awaitStarted(LoginActivity.class);
		assertEquals(app.getString(R.string.common_network_timeout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheLoginScreenLeavesTheApp() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void tabsShowTheirFragments() {
		prefs.putStringValue("storeid", "1001");
		// The shop JSON holds only the fields the header needs; tab 4 shows the shop name in
		// tv_name.
		prefs.putStringValue("myshop", "{\"id\":\"1001\",\"storeName\":\"Mei's shop\",\"storeLogo\":\"\"}");
		MainActivity.index = 4;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Mei's shop", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		int[] tabs = { R.id.tab_home, R.id.tab_shop, R.id.tab_task, R.id.tab_wallet, R.id.tab_me };
		Class<?>[] shown = { RecommendFragment.class, ShopFragment2.class, NewTaskFragment.class, WalletFragment.class, MyInfoFragment2.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idling lets the fragment change commit before the content area is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content)));
			// Each tab click also sets the static index to that tab's position.
			assertEquals(i, MainActivity.index);
		}
	}
}
