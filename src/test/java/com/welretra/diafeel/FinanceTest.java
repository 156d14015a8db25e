/*
 * Runs the wallet screens under Robolectric against ServerRule's stub server: the wallet tab,
 * income and withdrawal, finance and diamond records, record detail, coupons and phone top-up.
 * Tests set the server's store states, finance row and record lists, or replace a handler, before
 * building a screen, then poll with ServerRule.await until views or server values match. Helpers
 * read the middle text of labelled rows and treat pull lists as having one header row, so counts
 * subtract one and row indexes add one. Shop 1001 is saved before each test, and
 * MainActivity.index is put back to the home tab after each test because one test opens the wallet
 * tab through it. The Contacts provider answers the contact lookups that the top-up screen's phone
 * field makes.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitOpened;
import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static com.welretra.diafeel.ServerRule.click;
import static com.welretra.diafeel.ServerRule.open;
import static com.welretra.diafeel.ServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.ActRecharge;
import com.welretra.diafeel.activity.BindcardListActivity;
import com.welretra.diafeel.activity.CouponActivity;
import com.welretra.diafeel.activity.FinanceDetailActivity;
import com.welretra.diafeel.activity.FinanceDiamond2Activity;
import com.welretra.diafeel.activity.FinanceDiamondActivity;
import com.welretra.diafeel.activity.FinanceDiamondRecordActivity;
import com.welretra.diafeel.activity.FinanceMicroCardActivity;
import com.welretra.diafeel.activity.FinanceRecordDetailActivity;
import com.welretra.diafeel.activity.FinanceRecordsActivity;
import com.welretra.diafeel.activity.FinanceWithdrawCashActivity;
import com.welretra.diafeel.activity.LoginActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.NameAuthActivity;
import com.welretra.diafeel.activity.WebActivity;
import com.welretra.diafeel.activity.WithdrawFailActivity;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.CountDownLatch;

import stubserver.Reply;

/** The wallet: its tab, income and withdraw, records, diamonds, coupons and phone top-up. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences the screens use; tests write key_isbank and key_isidentity here and
	 * read key_isbank_id back.
	 */
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

	@Before
	public void loggedIn() {
		prefs.putStringValue("storeid", "1001");
	}

	@After
	public void homeTabAgain() {
		// index is static; walletTabShowsTheIndexAndItsRowsOpenTheirScreens sets 3, so it is reset
		// to keep later tests on the home tab.
		MainActivity.index = 0;
	}

	/** The seed shop's bank and identity states on the server (kept by the card area). */
	private void states(int isbank, int isidentity) {
		// Changes the stored shop record in place, so the next server answer carries these values;
		// isbank_id 7 is what the wallet tab must save as key_isbank_id.
		JSONObject store = server.server().data().store("1001");
		store.put("isbank", isbank);
		store.put("isidentity", isidentity);
		store.put("isbank_id", 7);
	}

	private JSONObject money() {
		// The finance row of shop 1001, holding the money amounts the server checks and lowers.
		return server.server().data().find("finance", "storeid", "1001");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String middle(Activity a, int rowId) {
		// Each labelled row holds its value in a tv_aiv_middle view inside the row.
		return ((TextView) a.findViewById(rowId).findViewById(R.id.tv_aiv_middle)).getText().toString();
	}

	/** The view of row i of a pull list (after its header row). */
	private static View row(Activity a, int id, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// Position i + 1 skips the header row; the view is drawn fresh from the adapter, not taken
		// from the screen.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/** Rows of a pull list (its header row not counted). */
	private static int rows(Activity a, int id) {
		// getCount includes the header row, so one is subtracted: an empty list gives 0.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getCount() - 1;
	}

	private static void awaitRows(Activity a, int id, int n) {
		ServerRule.await(() -> rows(a, id) == n);
	}

	@Test
	public void walletTabShowsTheIndexAndItsRowsOpenTheirScreens() {
		// With bank state 4 and identity state 2 the tab shows both as passed; the later withdraw
		// test shows bank state 1 as still under review.
		states(4, 2);
		MainActivity.index = 3;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The total profit text starts empty and is filled by the server's answer, so the asserts
		// wait for it.
		ServerRule.await(() -> !text(main, R.id.tv_total_profit).isEmpty());
		assertEquals("532.90", text(main, R.id.tv_total_profit));
		assertEquals("372.90", middle(main, R.id.aiv_income));
		assertEquals("90", middle(main, R.id.ll_my_diamond));
		assertEquals("2" + app.getString(R.string.unit_piece), middle(main, R.id.ll_sales_card));
		assertEquals(app.getString(R.string.validate_succeed_bank), middle(main, R.id.ll_bank_card));
		assertEquals(app.getString(R.string.validate_succeed_nameauth), middle(main, R.id.ll_auth_person));
		assertEquals(7, prefs.getIntegerValue("key_isbank_id"));

		// Each pair is a row id and the screen a tap on it must start; the rows are tapped in this
		// order, each awaiting its start.
		Object[][] rows = {{R.id.aiv_income, FinanceDetailActivity.class}, {R.id.tv_detail, FinanceRecordsActivity.class},
				{R.id.ll_micro_card, FinanceMicroCardActivity.class}, {R.id.ll_bank_card, BindcardListActivity.class},
				{R.id.ll_sales_card, CouponActivity.class}, {R.id.ll_topup_phone, ActRecharge.class}};
		for (Object[] row : rows) {
			click(main, (Integer) row[0]);
			awaitStarted((Class<?>) row[1]);
		}
		click(main, R.id.ll_my_diamond);
		// The diamond screen gets the count shown on the tab as its gem_num extra.
		assertEquals(90, awaitStarted(FinanceDiamond2Activity.class).getIntExtra("gem_num", 0));
		click(main, R.id.ll_auth_person);
		assertEquals(2, awaitStarted(NameAuthActivity.class).getIntExtra("isidentity", 0));
		click(main, R.id.ll_financial);
		assertTrue(awaitStarted(WebActivity.class).getStringExtra("url").endsWith("/files/financial_1.html"));
	}

	private FinanceDetailActivity income(int isbank, int isidentity) {
		// The income screen works from these saved states, so they are written before it is built;
		// it is returned once the total money row is filled.
		prefs.putIntegerValue("key_isbank", isbank);
		prefs.putIntegerValue("key_isidentity", isidentity);
		FinanceDetailActivity detail = Robolectric.setupActivity(FinanceDetailActivity.class);
		ServerRule.await(() -> !middle(detail, R.id.ll_total_money).isEmpty());
		return detail;
	}

	/** The second seeded account, whose bank card and real name have passed review, logs in and withdraws. */
	@Test
	public void incomeShowsTheMoneyAndAWithdrawalLowersIt() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The second seeded shop, 1002, logs in; its money must show on the wallet tab before its
		// income screen is opened.
		type(login, R.id.edit_login_username, "13900139000");
		type(login, R.id.edit_login_pwd, "654321");
		click(login, R.id.btn_login);
		MainActivity main = awaitOpened(MainActivity.class);
		click(main, R.id.tab_wallet);
		ServerRule.await(() -> "800.00".equals(middle(main, R.id.aiv_income)));
		click(main, R.id.aiv_income);
		FinanceDetailActivity detail = awaitOpened(FinanceDetailActivity.class);
		ServerRule.await(() -> "800.00".equals(middle(detail, R.id.ll_available_money)));
		assertEquals("1000.00", middle(detail, R.id.ll_total_money));
		assertEquals("50.00", middle(detail, R.id.ll_disable_money));
		assertEquals("150.00", middle(detail, R.id.ll_pickup_money));
		click(detail, R.id.ll_total_money);
		awaitStarted(FinanceRecordsActivity.class);

		click(detail, R.id.bt_withdraw_cash);
		Intent intent = awaitStarted(FinanceWithdrawCashActivity.class);
		// The withdraw screen gets the available money as a double, compared with a tolerance of
		// 0.001.
		assertEquals(800.0, intent.getDoubleExtra("available_money", 0), 0.001);
		FinanceWithdrawCashActivity withdraw = open(FinanceWithdrawCashActivity.class, intent);
		((TextView) withdraw.findViewById(R.id.et_amount)).setText("100");
		click(withdraw, R.id.bt_commit);
		awaitToast("Withdrawal of 100.00 submitted");
		assertTrue(withdraw.isFinishing());
		JSONObject money = server.server().data().find("finance", "storeid", "1002");
		// compareTo ignores scale, so "700" equals a stored "700.00"; BigDecimal.equals would not.
		// 800 available less the 100 withdrawn gives 700.
		assertEquals(0, new BigDecimal("700").compareTo(money.getBigDecimal("available_money")));
		assertEquals(0, new BigDecimal("150").compareTo(money.getBigDecimal("assets_freeze_money")));
	}

	@Test
	public void withdrawNeedsCardNameAndFiftyAndTheServerChecksTheAmount() {
		// Bank under review (1) leads to the fail screen, which shows the bank state as ongoing
		// and the name check as passed.
		click(income(1, 2), R.id.bt_withdraw_cash);
		WithdrawFailActivity fail = awaitOpened(WithdrawFailActivity.class);
		assertEquals(app.getString(R.string.validate_approve_ongoing), middle(fail, R.id.aiv_bank));
		assertEquals(app.getString(R.string.validate_succeed_nameauth), middle(fail, R.id.aiv_identity));
		// A missing name check (0) with a passed bank also leads to the fail screen.
		click(income(4, 0), R.id.bt_withdraw_cash);
		awaitStarted(WithdrawFailActivity.class);

		// 49.99 is one cent under fifty, so the income screen refuses with a toast and starts no
		// screen.
		money().put("available_money", new BigDecimal("49.99"));
		click(income(4, 2), R.id.bt_withdraw_cash);
		assertEquals(app.getString(R.string.withdraw_less), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		money().put("available_money", new BigDecimal("80"));
		// The extra matches the server's 80 so that the amounts checked below come to the server.
		Intent intent = new Intent(app, FinanceWithdrawCashActivity.class).putExtra("available_money", 80.0);
		FinanceWithdrawCashActivity withdraw = open(FinanceWithdrawCashActivity.class, intent);
		// An empty amount is refused on the phone; 30 reaches the server, which refuses it because
		// this test has not yet set the shop's bank and name states.
		String[][] refused = {{"", app.getString(R.string.withdraw_amount_null)},
				{"30", "Bind a bank card and pass the real-name check first"}};
		for (String[] r : refused) {
			((TextView) withdraw.findViewById(R.id.et_amount)).setText(r[0]);
			click(withdraw, R.id.bt_commit);
			awaitToast(r[1]);
		}
		states(4, 2);
		// With both states passed, the server checks amounts: 30 is below fifty and 80.01 one cent
		// above the 80 available.
		String[][] amounts = {{"30", "At least 50 can be withdrawn"}, {"80.01", "Not enough available money"}};
		for (String[] r : amounts) {
			((TextView) withdraw.findViewById(R.id.et_amount)).setText(r[0]);
			click(withdraw, R.id.bt_commit);
			awaitToast(r[1]);
		}
		// After four refusals the server's money is unchanged and the screen stays open.
		assertEquals(0, new BigDecimal("80").compareTo(money().getBigDecimal("available_money")));
		assertFalse(withdraw.isFinishing());
	}

	@Test
	public void recordsComeByPageWithoutRepeatsAndOpenTheirDetail() {
		FinanceRecordsActivity records = Robolectric.setupActivity(FinanceRecordsActivity.class);
		// The first page shows ten records and a pull up the two more, twelve in all; the next
		// pull finds none, says so in a toast and adds no row.
		awaitRows(records, R.id.lv_finance_records, 10);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.lv_finance_records);
		ServerRule.pullUp(pull);
		awaitRows(records, R.id.lv_finance_records, 12);
		ServerRule.pullUp(pull);
		awaitToast("No more records");
		assertEquals(12, rows(records, R.id.lv_finance_records));

		ListView lv = pull.getRefreshableView();
		// Position 4 is the fourth record after the header row.
		lv.performItemClick(null, 4, 4); // the 4th newest: a withdrawal being processed
		FinanceRecordDetailActivity detail = awaitOpened(FinanceRecordDetailActivity.class);
		assertEquals("Withdrawal", text(detail, R.id.tv_org));
		assertEquals("¥-60.00", middle(detail, R.id.aiv_item_amount));
		assertEquals("T2026120090009", middle(detail, R.id.aiv_trans_orderno));
		assertEquals("2026-12-09 10:09:00", middle(detail, R.id.aiv_time));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_progress).getVisibility());
		// Progress 50 matches audit status 1 in withdrawalProgressFollowsTheAuditStatus.
		assertEquals(50, ((SeekBar) detail.findViewById(R.id.sb_progress)).getProgress());

		// the empty page was given back: with 9 older records more, the next pull gets page 3 (the oldest one)
		for (int i = 0; i < 9; i++) {
			// add(0, ...) puts each record at the front of the server list, where the oldest are.
			// 12 + 9 = 21 records make pages of 10, 10 and 1, so page 3 adds one row: 13.
			server.server().data().list("financeRecords").add(0, JSONObject.parseObject("{\"storeid\":1001,\"item_desc\":\"Old " + i + "\"}"));
		}
		ServerRule.pullUp(pull);
		awaitRows(records, R.id.lv_finance_records, 13);
	}

	private FinanceRecordDetailActivity detail(int type, int audit) {
		// The screen reads its record from this JSON extra; only trans_type and audit_status vary
		// between calls.
		String data = "{\"org_name\":\"Withdrawal\",\"org_id\":\"3\",\"item_desc\":\"x\",\"item_amount\":\"-50\","
				+ "\"trans_orderno\":\"T1\",\"business_orderno\":\"B1\",\"trade_mode_name\":\"Bank card\","
				+ "\"trans_time\":\"2026-12-17\",\"finance_balance\":\"10\",\"trans_type\":" + type + ",\"audit_status\":" + audit + "}";
		return open(FinanceRecordDetailActivity.class, new Intent(app, FinanceRecordDetailActivity.class).putExtra("data", data));
	}

	@Test
	public void withdrawalProgressFollowsTheAuditStatus() {
		// Pairs of audit status and expected progress. The end label shows withdraw_fail2 only for
		// status 2 and record_progress_end for the rest.
		int[][] progress = {{0, 0}, {1, 50}, {2, 100}, {4, 100}, {3, 0}};
		for (int[] p : progress) {
			FinanceRecordDetailActivity d = detail(3, p[0]);
			assertEquals(p[1], ((SeekBar) d.findViewById(R.id.sb_progress)).getProgress());
			assertEquals(app.getString(p[0] == 2 ? R.string.withdraw_fail2 : R.string.record_progress_end), text(d, R.id.tv_end));
		}
		// trans_type 1 is not a withdrawal: no progress bar, the content line shows, and the
		// finance_balance "10" appears as "¥10.00".
		FinanceRecordDetailActivity sale = detail(1, 4);
		assertEquals(View.GONE, sale.findViewById(R.id.rl_progress).getVisibility());
		assertEquals(View.VISIBLE, sale.findViewById(R.id.lineContent).getVisibility());
		assertEquals("¥10.00", middle(sale, R.id.aiv_balance));

		// A record with only a name makes the screen show order_error.
		open(FinanceRecordDetailActivity.class, new Intent(app, FinanceRecordDetailActivity.class).putExtra("data", "{\"org_name\":\"x\"}"));
		assertEquals(app.getString(R.string.order_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void diamondsShowTheCountLatestRecordsHelpAndAllRecordsByPage() {
		// The count comes from the gem_num extra, not the server; the latest records then fill
		// four rows.
		Intent intent = new Intent(app, FinanceDiamond2Activity.class).putExtra("gem_num", 90);
		FinanceDiamond2Activity diamonds = open(FinanceDiamond2Activity.class, intent);
		assertEquals("90", text(diamonds, R.id.tv_num));
		awaitRows(diamonds, R.id.lv_diamond_record, 4);
		View first = row(diamonds, R.id.lv_diamond_record, 0);
		assertEquals("Shared a goods page", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("5.00", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
		click(diamonds, R.id.tv_help);
		awaitOpened(FinanceDiamondActivity.class);
		click(diamonds, R.id.tv_more);

		FinanceDiamondRecordActivity all = awaitOpened(FinanceDiamondRecordActivity.class);
		// The full record screen shows ten rows first and twelve after one pull up.
		awaitRows(all, R.id.lv_diamond_record, 10);
		View spent = row(all, R.id.lv_diamond_record, 4); // "Exchanged a coupon", -20
		// Row 4 is a spent record with amount -20, whose money text must be red.
		assertEquals(app.getResources().getColor(R.color.red), ((TextView) spent.findViewById(R.id.tv_money)).getCurrentTextColor());
		ServerRule.pullUp((PullToRefreshListView) all.findViewById(R.id.lv_diamond_record));
		awaitRows(all, R.id.lv_diamond_record, 12);
	}

	/** The two paged record screens: the screen, its list, the server's list and the key its rows show as title. */
	private static final Object[][] RECORD_SCREENS = {
			{FinanceRecordsActivity.class, R.id.lv_finance_records, "financeRecords", "item_desc"},
			{FinanceDiamondRecordActivity.class, R.id.lv_diamond_record, "diamondRecords", "item_detailtitle"}};

	@SuppressWarnings("unchecked")
	private static Activity openRecords(Object[] screen) {
		// Builds the record screen and waits for its first page of ten; both server lists hold
		// twelve records to begin with.
		Activity a = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
		awaitRows(a, (Integer) screen[1], 10);
		return a;
	}

	/** A pull up that fails ends its refresh, and the next one asks for the same page. */
	@Test
	public void aFailedPullEndsItsRefreshAndTheNextPullAsksForThatPageAgain() {
		for (Object[] screen : RECORD_SCREENS) {
			Activity a = openRecords(screen);
			int id = (Integer) screen[1];
			PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(id);
			// A pull up with the server down must end its refresh and show the timeout toast; once
			// the server is back, the next pull must still bring rows 11 and 12.
			server.down();
			ServerRule.pullUp(pull);
			ServerRule.await(() -> pull.getState() == PullToRefreshBase.State.RESET);
			assertEquals(app.getString(R.string.common_network_timeout), ShadowToast.getTextOfLatestToast());
			server.up();
			ServerRule.pullUp(pull);
			awaitRows(a, id, 12);
		}
	}

	/** A pull down reloads the newest page, so a record added since comes first. */
	@Test
	public void aPullDownReloadsTheNewestRecordsAndAPullUpGoesOnFromThere() {
		for (Object[] screen : RECORD_SCREENS) {
			Activity a = openRecords(screen);
			int id = (Integer) screen[1];
			PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(id);
			JSONArray list = server.server().data().list((String) screen[2]);
			// Copies the newest record, last in the server list, so the title change leaves the
			// original alone.
			JSONObject added = (JSONObject) list.getJSONObject(list.size() - 1).clone();
			added.put((String) screen[3], "Just now");
			list.add(added);
			// The pull down reloads the newest page: the added record comes first and the list
			// stays at ten rows.
			pull.setRefreshing();
			ServerRule.await(() -> pull.getState() == PullToRefreshBase.State.RESET);
			assertEquals("Just now", ((TextView) row(a, id, 0).findViewById(R.id.tv_title)).getText().toString());
			assertEquals(10, rows(a, id));
			// 13 records now: after the reloaded ten, the pull up brings the other three.
			ServerRule.pullUp(pull);
			awaitRows(a, id, 13);
		}
	}

	/** A balance that arrives after the income screen was closed is dropped with its request. */
	@Test
	public void balanceArrivingAfterTheIncomeScreenClosedIsDropped() {
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch hold = new CountDownLatch(1);
		CountDownLatch answered = new CountDownLatch(1);
		// The balance handler signals when asked, waits until hold opens and signals when it has
		// answered.
		server.server().on("/FinanceServer/Finance/GainFinanceBalance", req -> {
			asked.countDown();
			hold.await();
			answered.countDown();
			return Reply.ok(JSONObject.parseObject("{\"total_money\":\"1\",\"available_money\":\"1\","
					+ "\"assets_freeze_money\":\"0\",\"already_withdraw_money\":\"0\"}"));
		});
		ActivityController<FinanceDetailActivity> screen = Robolectric.buildActivity(FinanceDetailActivity.class).setup();
		ServerRule.await(() -> asked.getCount() == 0);
		// The screen is torn down while its request is held; only then may the server answer.
		screen.pause().stop().destroy();
		hold.countDown();
		ServerRule.await(() -> answered.getCount() == 0);
		// The test passes if the late answer reaching the destroyed screen throws nothing within
		// this second.
		long settled = System.currentTimeMillis() + 1000; // time for a late reply to reach the screen
		ServerRule.await(() -> System.currentTimeMillis() > settled);
	}

	@Test
	public void couponsListByType() {
		// The own-coupons list shows two coupons of type 1 without a get button; the get tab shows
		// one ¥20 coupon with the button.
		CouponActivity coupons = Robolectric.setupActivity(CouponActivity.class);
		ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon);
		ServerRule.await(() -> lv.getAdapter().getCount() == 2);
		View mine = lv.getAdapter().getView(0, null, lv);
		assertEquals(app.getString(R.string.coupon_type1), ((TextView) mine.findViewById(R.id.tv_couponType)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.tv_get).getVisibility());
		click(coupons, R.id.tv_coupon_get);
		ServerRule.await(() -> lv.getAdapter().getCount() == 1);
		View toGet = lv.getAdapter().getView(0, null, lv);
		assertEquals("¥20", ((TextView) toGet.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals(View.VISIBLE, toGet.findViewById(R.id.tv_get).getVisibility());
	}

	/** The phone's contacts, as the contacts provider would answer a number lookup. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(columns);
			if (("+86" + "13900001111").startsWith(uri.getLastPathSegment())) {
				// The three values fill the columns the caller asked for, in order; MatrixCursor
				// rejects a row of another length.
				c.addRow(new Object[] {1, "Mum", "13900001111"});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert, delete and update change nothing and report no
			// row.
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

	@Test
	public void rechargeSendsAContactsNumberAndAnAmount() {
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActRecharge recharge = Robolectric.setupActivity(ActRecharge.class);
		AutoCompleteTextView phone = (AutoCompleteTextView) recharge.findViewById(R.id.actv_phone);
		phone.setText("1390");
		// Typing part of a number must offer exactly one contact suggestion, drawn here with a
		// bare FrameLayout as parent.
		ServerRule.await(() -> phone.getAdapter().getCount() == 1);
		View row = phone.getAdapter().getView(0, null, new android.widget.FrameLayout(app));
		assertEquals("Mum", ((TextView) row).getText().toString());
		// Puts into the field the text the adapter gives for the suggestion, as choosing it would.
		phone.setText(((android.support.v4.widget.CursorAdapter) phone.getAdapter()).convertToString(
				(Cursor) phone.getAdapter().getItem(0)));
		click(recharge, R.id.bt_recharge);
		// With a phone but no amount the top-up is refused on the phone.
		assertEquals(app.getString(R.string.recharge_amount_null), ShadowToast.getTextOfLatestToast());
		((TextView) recharge.findViewById(R.id.et_amount)).setText("30");
		click(recharge, R.id.bt_recharge);
		awaitToast("Topped up 30.00 to 13900001111");
		assertTrue(recharge.isFinishing());
		// 372.90 available less the 30 topped up leaves 342.90.
		assertEquals(0, new BigDecimal("342.90").compareTo(money().getBigDecimal("available_money")));
	}

	@Test
	public void rechargeRefusesAWrongPhoneOrMoreThanIsAvailable() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActRecharge recharge = Robolectric.setupActivity(ActRecharge.class);
		// An empty phone is refused first; the pairs then give a short phone, and an amount one
		// cent over the 372.90 available.
		click(recharge, R.id.bt_recharge);
		assertEquals(app.getString(R.string.recharge_phone_null), ShadowToast.getTextOfLatestToast());
		String[][] refused = {{"12345", "30", "Please enter a valid phone number"},
				{"13900001111", "372.91", "Not enough available money"}};
		for (String[] r : refused) {
			((TextView) recharge.findViewById(R.id.actv_phone)).setText(r[0]);
			((TextView) recharge.findViewById(R.id.et_amount)).setText(r[1]);
			click(recharge, R.id.bt_recharge);
			awaitToast(r[2]);
		}
		assertFalse(recharge.isFinishing());
		// None of the refusals lowered the shop's money or closed the screen.
		assertEquals(0, new BigDecimal("372.90").compareTo(money().getBigDecimal("available_money")));
	}
}
