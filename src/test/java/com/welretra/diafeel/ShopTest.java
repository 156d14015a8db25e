/*
 * Exercises the shop side of the app under Robolectric against the stub server that ServerRule
 * starts, with the prefs of a logged-in shop 1001 seeded before each test from the server's Data.
 * Each test builds a screen, clicks or types into its views, then waits with ServerRule.await (or
 * the fixed settle) for the network answer before checking views, toasts, started intents and the
 * server's Data. Tests also edit Data directly (adding goods, removing a store or a shop row) to
 * change what the server answers mid-test. The helpers read list rows by asking the adapter to
 * draw them, always one position past the list's header row.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitOpened;
import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.ActMySell;
import com.welretra.diafeel.activity.CustomerActivity;
import com.welretra.diafeel.activity.GoodsDetailActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.MyCollectionsActivity;
import com.welretra.diafeel.activity.OrderDetailActivity;
import com.welretra.diafeel.activity.ProductManageActivity;
import com.welretra.diafeel.activity.RecommendFragment;
import com.welretra.diafeel.activity.SaleActivity;
import com.welretra.diafeel.activity.ShopFragment2;
import com.welretra.diafeel.activity.ShopSettingActivity;
import com.welretra.diafeel.activity.WebActivity;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/**
 * The shop tab, product management, sales, customers, settings. Runs by name (job 1, 2, ...).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
	/**
	 * Set in loggedIn rather than at construction, because JUnit builds the test instance before
	 * the rule's before() has started the server.
	 */
	private Data data;

	/** Logged in as shop 1001: the prefs a login saves. */
	@Before
	public void loggedIn() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a finger leaves the screen
		data = server.server().data();
		prefs.putStringValue("storeid", "1001");
		// The screens read these three keys: the store id, the whole store JSON and its sales
		// object; tests overwrite myshop and sales_json later to change what a screen starts from.
		prefs.putStringValue("myshop", data.store("1001").toJSONString());
		prefs.putStringValue("sales_json", data.store("1001").getJSONObject("sales").toJSONString());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sends one down, move, up gesture at a single timestamp. With fromEnd false it drags from y=0
	 * to y=1000, otherwise from 1000 to 0. Unlike ServerRule.pullUp it does not scroll or lay out
	 * the list first.
	 */
	private static void pull(View v, boolean fromEnd) {
		long t = SystemClock.uptimeMillis();
		float from = fromEnd ? 1000 : 0;
		float to = fromEnd ? 0 : 1000;
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** Gives a request that may have been sent time to be answered, and handles the answer. */
	private static void settle() {
		// This is a fixed wait with no condition, for checks that something did not change, where
		// await has no state to wait for; an interrupt restores the flag and the looper is still
		// idled.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_pull)).getRefreshableView();
	}

	/** The rows of a pull list, less its header row. */
	private static int rows(Activity a) {
		// The adapter count includes the header row, so one is taken off; on the product screen
		// each row holds two goods, so 20 goods give 10 rows.
		return list(a).getAdapter().getCount() - 1;
	}

	/** Row 0 (the shop header) or 1 (the menu) of the shop tab, as the list draws it now (after its header row). */
	private static View shopRow(MainActivity main, int row) {
		ListView list = list(main);
		// Drawing a fresh view from the adapter reflects its current data even when the on-screen
		// child has not been laid out again.
		return list.getAdapter().getView(row + 1, null, list);
	}

	private ActivityController<MainActivity> shopTab() {
		// The static index picks the tab MainActivity shows on setup; position 1 is the shop tab,
		// in the tab order StartTest checks.
		MainActivity.index = 1;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private ActivityController<MainActivity> shopTabLoaded() {
		ActivityController<MainActivity> c = shopTab();
		// The header shows the seeded notice only once the server's store answer has been drawn,
		// so this marks the tab as loaded.
		ServerRule.await(() -> "新品上架，欢迎光临".equals(text(shopRow(c.get(), 0), R.id.tv_shop_summary)));
		return c;
	}

	/** Shop 1001 holds 21 goods: the catalogue's five and 16 more ("Goods 1".."Goods 16"), newest last. */
	private void shopHolds21Goods() {
		// Positions 1 to 5 reuse catalogue ids 101 to 105 and copy their catalogue price;
		// positions 6 to 21 get ids 206 to 221, so i=6 is id 206 "Goods 1" and i=21 is id 221
		// "Goods 16". Each position also gets a shopGoods row for store 1001.
		for (int i = 1; i <= 21; i++) {
			int id = i <= 5 ? 100 + i : 200 + i;
			if (i > 5) {
				JSONObject g = new JSONObject();
				g.put("id", id);
				g.put("productName", "Goods " + (i - 5));
				g.put("productPrice", "10.00");
				g.put("productImage_300_300", "");
				data.list("goods").add(g);
			}
			JSONObject row = new JSONObject();
			row.put("storeid", 1001);
			row.put("productId", id);
			row.put("productPrice", i <= 5 ? data.find("goods", "id", id).getString("productPrice") : "10.00");
			data.list("shopGoods").add(row);
		}
	}

	private ProductManageActivity productManage(int goods) {
		ProductManageActivity pm = Robolectric.setupActivity(ProductManageActivity.class);
		// Rows hold two goods each, so (goods+1)/2 rounds up: 20 gives 10 rows and 21 gives 11.
		// Called with 20 while 21 are stored, it expects the first page to stop at 20.
		ServerRule.await(() -> rows(pm) == (goods + 1) / 2);
		return pm;
	}

	/** The view of that goods (index in the list) in the row the list draws for it. */
	private static View goodsView(ProductManageActivity pm, int index, int leftId, int rightId) {
		ListView list = list(pm);
		// Goods index/2 sits in adapter position index/2+1, on the left for an even index and on
		// the right for an odd one; index 18 is the left of position 10. The unused side's id may
		// be passed as 0.
		return list.getAdapter().getView(index / 2 + 1, null, list).findViewById(index % 2 == 0 ? leftId : rightId);
	}

	@Test
	public void job1ShopTabShowsSavedShopThenServerFiguresAndReloads() {
		// The prefs copy carries a different name, so the header can be seen drawing from prefs
		// while the server refuses the shop.
		JSONObject saved = data.store("1001").clone();
		saved.put("storeName", "Saved name");
		prefs.putStringValue("myshop", saved.toJSONString());
		JSONObject store = data.store("1001");
		data.list("stores").remove(store); // the server refuses the shop for now
		ActivityController<MainActivity> c = shopTab();
		// With the store missing there is no server answer to wait for, so settle is used before
		// checking that the saved name is still shown.
		settle();
		assertEquals("Saved name", text(shopRow(c.get(), 0), R.id.tv_agency_name));

		data.list("stores").add(store);
		// Once the store is back, a downward pull reloads it; the wait needs both the name and the
		// order count, so a header drawn with only part of the answer does not pass.
		pull(c.get().findViewById(R.id.lv_pull), false);
		ServerRule.await(() -> "小美的微店".equals(text(shopRow(c.get(), 0), R.id.tv_agency_name))
				&& "3".equals(text(shopRow(c.get(), 0), R.id.tv_sale_order)));
		View header = shopRow(c.get(), 0);
		assertEquals("新品上架，欢迎光临", text(header, R.id.tv_shop_summary));
		assertEquals("3", text(header, R.id.tv_sale_order));
		assertEquals("193.00", text(header, R.id.tv_sale_money));
		assertEquals("20", text(header, R.id.tv_seven_visit));

		data.store("1001").put("Gonggao", "Refreshed");
		// The flag makes the next resume reload the shop once; the second resume below has no
		// flag, so after settle the header must still show the first refresh and not "Not again".
		ShopFragment2.setNeedRefresh();
		c.pause().resume();
		ServerRule.await(() -> "Refreshed".equals(text(shopRow(c.get(), 0), R.id.tv_shop_summary)));
		data.store("1001").put("Gonggao", "Not again");
		c.pause().resume();
		settle();
		assertEquals("Refreshed", text(shopRow(c.get(), 0), R.id.tv_shop_summary));
	}

	@Test
	public void job2SharePreviewAndSettings() {
		MainActivity main = shopTabLoaded().get();
		View header = shopRow(main, 0);
		// The share dialog shows the store name and URL; the preview and settings clicks start
		// screens that carry the same store data as extras.
		header.findViewById(R.id.tv_shop_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("小美的微店", text(share.getWindow().getDecorView(), R.id.tv_share_title));
		assertEquals(data.store("1001").getString("storeUrl"), text(share.getWindow().getDecorView(), R.id.tv_share_url));

		header.findViewById(R.id.tv_shop_preview).performClick();
		Intent preview = awaitStarted(WebActivity.class);
		assertEquals(data.store("1001").getString("storeUrl"), preview.getStringExtra("url"));
		assertEquals(app.getString(R.string.preview_shop), preview.getStringExtra("title"));

		header.findViewById(R.id.tv_shop_settings).performClick();
		ShopSettingActivity settings = awaitOpened(ShopSettingActivity.class);
		assertEquals("小美的微店", text(settings.getWindow().getDecorView(), R.id.et_shop_name));
		assertEquals("新品上架，欢迎光临", text(settings.getWindow().getDecorView(), R.id.et_notice));
		assertEquals(data.store("1001").getString("StoreBackgroundImg"), settings.getIntent().getStringExtra("shopBgImage"));
		AdapterView<?> pictures = (AdapterView<?>) settings.findViewById(R.id.gv_pictures);
		// The settings screen loads its pictures after opening, so the wait is for the adapter to
		// reach two entries.
		ServerRule.await(() -> pictures.getAdapter().getCount() == 2);
	}

	@Test
	public void job3ProductManagementPagesSearchesChangesDeletesAndOpens() throws Exception {
		// The shop tab is built first so a running MainActivity exists to take the new intent at
		// the end.
		ActivityController<MainActivity> shop = shopTab();
		shopHolds21Goods();
		// The first page lists the newest goods first, so index 0 is "Goods 16" (id 221); the
		// downward pull then reloads all 21 as 11 rows.
		ProductManageActivity pm = productManage(20);
		assertEquals("Goods 16", ((TextView) goodsView(pm, 0, R.id.tv_name_left, R.id.tv_name_right)).getText().toString());
		pull(pm.findViewById(R.id.lv_pull), false);
		ServerRule.await(() -> rows(pm) == 11);

		EditText keyword = (EditText) pm.findViewById(R.id.et_keyword);
		// An empty keyword is refused with a toast at once, with no request, so the toast is
		// checked without waiting.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(app.getString(R.string.shop_keyword_empty), ShadowToast.getTextOfLatestToast());
		keyword.setText("面膜");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ServerRule.await(() -> rows(pm) == 1);

		goodsView(pm, 0, R.id.ll_goods_left_changeprice, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_change_price)).setText("66");
		dialog.findViewById(R.id.btn_change_price_confirm).performClick();
		// The server stores the new price as "66.00"; the wait checks Data rather than the screen,
		// which is checked next.
		ServerRule.await(() -> "66.00".equals(data.find("shopGoods", "productId", 101).getString("productPrice")));
		// the row on screen (not one drawn anew) shows the new price
		ServerRule.await(() -> "¥66.00".equals(((TextView) list(pm).getChildAt(1 - list(pm).getFirstVisiblePosition()).findViewById(R.id.tv_price_left)).getText().toString()));

		goodsView(pm, 0, R.id.img_left, 0).performClick();
		assertEquals("101", awaitStarted(GoodsDetailActivity.class).getStringExtra("id"));

		// Deleting the only search result empties the list and removes the shopGoods row for 101
		// on the server.
		goodsView(pm, 0, R.id.ll_goods_left_delete, 0).performClick();
		ServerRule.await(() -> rows(pm) == 0);
		assertEquals(app.getString(R.string.layout_dialog_drop_success), ShadowToast.getTextOfLatestToast());
		assertNull(data.find("shopGoods", "productId", 101));

		// The title button starts MainActivity with the static index reset to the home tab.
		pm.findViewById(R.id.tv_right_title).performClick();
		Intent main = awaitStarted(MainActivity.class);
		assertEquals(0, MainActivity.index);
		// one main screen: the start brings the running one forward, which shows the home tab
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
		// The new intent is delivered to the existing controller through pause and resume, as a
		// single-task activity brought forward would receive it.
		shop.pause().newIntent(main).resume();
		assertTrue(shop.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RecommendFragment);
	}

	@Test
	public void job4MenuOpensSalesCustomersCollectionsAndSalesManagement() {
		MainActivity main = shopTab().get();
		View menu = shopRow(main, 1);
		menu.findViewById(R.id.tv_menu1).performClick();
		ActMySell sell = awaitOpened(ActMySell.class);
		ListView orders = (ListView) sell.findViewById(R.id.lv_list);
		// The sales screen lists four seeded orders; clicking the first one starts the order
		// detail screen.
		ServerRule.await(() -> orders.getAdapter().getCount() == 4);
		assertEquals("补水面膜 10片装", text(orders.getAdapter().getView(0, null, orders), R.id.title));
		orders.performItemClick(null, 0, 0);
		awaitStarted(OrderDetailActivity.class);

		menu.findViewById(R.id.tv_menu2).performClick();
		CustomerActivity customers = awaitOpened(CustomerActivity.class);
		ListView people = (ListView) customers.findViewById(R.id.lv_list);
		ServerRule.await(() -> people.getAdapter().getCount() == 2);
		// The customer row sums a customer's orders into one line of phone, order count and total.
		assertEquals("13700001111 · 2 orders · ¥148.00",
				text(people.getAdapter().getView(0, null, people), android.R.id.text2));

		menu.findViewById(R.id.tv_menu3).performClick();
		awaitStarted(MyCollectionsActivity.class);

		menu.findViewById(R.id.tv_menu4).performClick();
		SaleActivity sale = awaitOpened(SaleActivity.class);
		// The sales management screen receives the sales rate from sales_json as a string extra
		// and shows it formatted in its rate text.
		assertEquals("12.5", sale.getIntent().getStringExtra("ordernum"));
		assertEquals(app.getString(R.string.shop_order_rate, "12.5"), text(sale.getWindow().getDecorView(), R.id.tv_order_rate));
	}

	@Test
	public void ruleRefusedDeleteKeepsTheRowAndThePullAfterADeleteReloadsTheShiftedPage() {
		shopHolds21Goods();
		ProductManageActivity pm = productManage(20);
		// With "Goods 16" gone from the server, deleting it from the screen is refused: a failure
		// toast is shown and all 10 rows stay.
		data.remove("shopGoods", "productId", 221); // "Goods 16", taken out elsewhere
		goodsView(pm, 0, R.id.ll_goods_left_delete, 0).performClick();
		ServerRule.await(() -> app.getString(R.string.myshop_delete_product_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(pm));

		// Index 1 is "Goods 15"; once it is deleted the list shifts locally, so index 1 shows
		// "Goods 14".
		goodsView(pm, 1, 0, R.id.ll_goods_right_delete).performClick();
		ServerRule.await(() -> app.getString(R.string.layout_dialog_drop_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Goods 14", ((TextView) goodsView(pm, 1, R.id.tv_name_left, R.id.tv_name_right)).getText().toString());
		pull(pm.findViewById(R.id.lv_pull), false);
		// 19 goods remain after the two removals, so index 18 is the last one; the reload must
		// reach it, which shows the page offset took the delete into account.
		ServerRule.await(() -> "补水面膜 10片装".equals(((TextView) goodsView(pm, 18, R.id.tv_name_left, R.id.tv_name_right)).getText().toString()));
	}

	@Test
	public void ruleSettingsRefuseAnEmptyNameAndSaveNameAndNotice() {
		// The screen is opened with its extras directly, so no shop tab or server read is needed
		// to start it.
		Intent intent = new Intent(app, ShopSettingActivity.class).putExtra("shopName", "小美的微店").putExtra("notice", "");
		ShopSettingActivity settings = open(ShopSettingActivity.class, intent);
		EditText name = (EditText) settings.findViewById(R.id.et_shop_name);
		// A name of only a space counts as empty; the refusal toast comes at once, with no
		// request.
		name.setText(" ");
		settings.findViewById(R.id.tv_right_title).performClick();
		assertEquals(app.getString(R.string.shop_setting_name_empty), ShadowToast.getTextOfLatestToast());

		name.setText("Mei's new shop");
		((EditText) settings.findViewById(R.id.et_notice)).setText("Open till 9");
		settings.findViewById(R.id.tv_right_title).performClick();
		// The screen finishes once the server has saved, after which both the server's store and
		// the myshop prefs hold the new name.
		ServerRule.await(settings::isFinishing);
		assertEquals("Mei's new shop", data.store("1001").getString("storeName"));
		assertEquals("Open till 9", data.store("1001").getString("Gonggao"));
		assertEquals("Mei's new shop", com.alibaba.fastjson.JSON.parseObject(prefs.getStringValue("myshop")).getString("storeName"));
	}

	@Test
	public void ruleSalesManagementReadsTheRateWithOrWithoutPercentAndNeedsSavedFigures() {
		View menu = shopRow(shopTab().get(), 1);
		// A rate padded with spaces becomes "8", and a missing rate becomes "0.0".
		String[][] cases = { { "{\"myorderrate\":\" 8 \"}", "8" }, { "{}", "0.0" } };
		for (String[] c : cases) {
			prefs.putStringValue("sales_json", c[0]);
			menu.findViewById(R.id.tv_menu4).performClick();
			assertEquals(c[1], awaitStarted(SaleActivity.class).getStringExtra("ordernum"));
		}
		// With no saved sales figures the click starts nothing, so the start queue is empty.
		prefs.putStringValue("sales_json", "");
		menu.findViewById(R.id.tv_menu4).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
