/*
 * Runs catalogue screens (home tab, banners, categories, more categories, add goods, search) under
 * Robolectric against the stub HTTP server that ServerRule starts for each test. Each test seeds
 * or edits the server's Data, builds an activity, acts on its views and then polls with
 * ServerRule.await until adapter counts, drawables or server rows match. The tests imply that the
 * seed holds five goods and three banners, and that the home list puts two non-goods rows before
 * the goods and loads goods in pages of fifteen. The static MainActivity.index and the saved store
 * id are shared state, so home() and loggedIn() set them before any screen is built.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.AddGoodsActivity;
import com.welretra.diafeel.activity.CategoryActivity;
import com.welretra.diafeel.activity.GoodsDetailActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.MoreCategoryActivity;
import com.welretra.diafeel.activity.SalesBestSingleActivity;
import com.welretra.diafeel.activity.SearchActivity;
import com.welretra.diafeel.activity.SortSaleActivity;
import com.welretra.diafeel.activity.WebActivity;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.androidimageslider.BaseSliderView;
import com.welretra.widget.androidimageslider.SliderLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Data;
import stubserver.Reply;
import stubserver.StubServer;

/** Home tab, banners, adding goods to the shop, categories, more categories, add goods, search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * A fresh stub server for each test; server() exposes it, and down()/up() make its requests
	 * fail or succeed again.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// Runs before each test, so every screen is built with shop 1001 saved; shopGoods filters
		// on the same id.
		SharedPreferencesUtil.getInstance(app).putStringValue("storeid", "1001");
	}

	private Data data() {
		return server.server().data();
	}

	/** Puts n more goods ("Goods 1", ...; ids from 201) into the catalogue after the seed's five. */
	private void addGoods(int n) {
		for (int i = 1; i <= n; i++) {
			// The id is the data's next goods id but at least 201, and the name is the id minus
			// 200, so id 201 gives "Goods 1".
			int id = Math.max(201, data().nextId("goods"));
			// The true flag asks fastjson for an ordered object, so keys keep the order they are
			// put in.
			JSONObject g = new JSONObject(true);
			g.put("id", id);
			g.put("productName", "Goods " + (id - 200));
			g.put("categoryId", 31);
			g.put("brand", "B");
			g.put("productPrice", "10.00");
			g.put("rebates", "1.50");
			g.put("productImage_300_300", "/files/g.png");
			data().add("goods", g);
		}
	}

	private static Adapter adapter(AdapterView<?> list) {
		return list.getAdapter();
	}

	private static void awaitCount(AdapterView<?> list, int n) {
		// The null check covers the time before the first answer sets an adapter; the count must
		// match exactly, so a list that overshoots n never satisfies the wait.
		ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	private MainActivity home() {
		// index is static and outlives a test, so it is reset to the home tab before the activity
		// is set up.
		MainActivity.index = 0;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ListView goodsList(Activity home) {
		// The pull view wraps a plain ListView; its adapter counts the two leading rows as well as
		// the goods.
		return ((PullToRefreshListView) home.findViewById(R.id.mPullView)).getRefreshableView();
	}

	/** The goods row of that goods index, drawn by the list's adapter. */
	private static View goodsRow(ListView list, int index) {
		// The offset of 2 skips the rows before the goods, so index 0 is the first goods; with a
		// null convertView the row is drawn fresh from the adapter's current data, not taken from
		// the screen.
		return list.getAdapter().getView(index + 2, null, list);
	}

	/** The home tab's banner slides. */
	@SuppressWarnings("unchecked")
	private static List<BaseSliderView> slides(Activity home) {
		try {
			// SliderLayout keeps its slides in the private mSliders field, so reflection reads it;
			// if the field is renamed, the test fails with an AssertionError.
			Field f = SliderLayout.class.getDeclaredField("mSliders");
			f.setAccessible(true);
			return (List<BaseSliderView>) f.get(home.findViewById(R.id.slider));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the server's shop row for shop 1001 and that product, or null if none. fastjson's
	 * getString turns a numeric storeid into "1001", so rows put with an int id also match.
	 */
	private JSONObject shopGoods(int productId) {
		for (Object o : data().list("shopGoods")) {
			JSONObject row = (JSONObject) o;
			if ("1001".equals(row.getString("storeid")) && productId == row.getIntValue("productId")) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void homeShowsBannersAndPagedGoods() {
		// Fifteen added plus the five seeded make twenty goods: the first page shows 15, and one
		// pull up brings the last 5, the twentieth being "Goods 15".
		addGoods(15);
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 15);
		ServerRule.await(() -> slides(home).size() == 3);
		View row = goodsRow(list, 0);
		assertEquals("补水面膜 10片装", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_price)).getText().toString().contains("59"));
		assertTrue(((TextView) row.findViewById(R.id.tv_rebate)).getText().toString().contains("8"));

		PullToRefreshListView pullView = (PullToRefreshListView) home.findViewById(R.id.mPullView);
		ServerRule.pullUp(pullView);
		awaitCount(list, 2 + 20);
		assertEquals("Goods 15", ((TextView) goodsRow(list, 19).findViewById(R.id.tv_name)).getText().toString());

		JSONArray banners = data().list("banners");
		// Drops the third banner on the server; setRefreshing then starts a pull-down reload,
		// which must leave two slides.
		banners.remove(2);
		pullView.setRefreshing();
		ServerRule.await(() -> slides(home).size() == 2);
	}

	@Test
	public void bannerOpensBySecondType() {
		MainActivity home = home();
		ServerRule.await(() -> slides(home).size() == 3);
		slides(home).get(0).getView().performClick();
		assertTrue(awaitStarted(WebActivity.class).getStringExtra("url").endsWith("/files/banner_1.html"));
		slides(home).get(1).getView().performClick();
		Intent activity = awaitStarted(SalesBestSingleActivity.class);
		assertEquals("1", activity.getStringExtra("hot_view"));
		// The started activity is built from its own intent to check that its grid gets the two
		// goods it asks for.
		SalesBestSingleActivity sale = Robolectric.buildActivity(SalesBestSingleActivity.class, activity).setup().get();
		awaitCount((AdapterView<?>) sale.findViewById(R.id.gv_goods), 2);
		slides(home).get(2).getView().performClick();
		assertEquals("105", awaitStarted(GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void operateIconAddsToShopThenChangesPrice() {
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 5);
		goodsRow(list, 1).findViewById(R.id.tv_operate).performClick();
		// getCompoundDrawables()[1] is the top drawable; the row is drawn anew on each poll so the
		// wait sees updated data.
		ServerRule.await(() -> shadowOf(((TextView) goodsRow(list, 1).findViewById(R.id.tv_operate)).getCompoundDrawables()[1])
				.getCreatedFromResId() == R.drawable.home_share);
		assertNotNull(shopGoods(102));
		TextView operate = (TextView) goodsRow(list, 1).findViewById(R.id.tv_operate);

		operate.performClick();
		// The dialog shown by the second tap is the latest one Robolectric recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_change_price)).setText("99.50");
		dialog.findViewById(R.id.btn_change_price_confirm).performClick();
		ServerRule.await(() -> "99.50".equals(shopGoods(102).getString("productPrice")));
		// the row on screen (not one drawn anew) shows the new price
		ServerRule.await(() -> "¥99.50".equals(((TextView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.tv_price)).getText().toString()));
	}

	@Test
	public void categoryTabsShowChildrenThatOpenGoods() {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		ServerRule.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		AdapterView<?> children = (AdapterView<?>) screen.findViewById(R.id.gv_category);
		awaitCount(children, 2);
		// The click passes no view, position 1 and the adapter's id for that position, as a tap on
		// the second child would.
		children.performItemClick(null, 1, adapter(children).getItemId(1));
		Intent intent = awaitStarted(SortSaleActivity.class);
		assertEquals(12, intent.getIntExtra("id", 0));
		SortSaleActivity goods = Robolectric.buildActivity(SortSaleActivity.class, intent).setup().get();
		awaitCount((AdapterView<?>) goods.findViewById(R.id.gv_goods), 1);
		assertEquals("口红", ((TextView) goods.findViewById(R.id.tv_top_title)).getText().toString());
	}

	private static AdapterView<?> grid(Activity screen) {
		return ((PullToRefreshGridView) screen.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
	}

	@Test
	public void moreCategoriesFromServerThenFromSavedCopy() {
		MoreCategoryActivity screen = Robolectric.buildActivity(MoreCategoryActivity.class).setup().get();
		awaitCount(grid(screen), 3);
		server.server().stop();
		AdapterView<?> grid2 = grid(Robolectric.buildActivity(MoreCategoryActivity.class).setup().get());
		awaitCount(grid2, 3);
		// Cell 1 is the second category, whose tap must pass id 2 and its title to
		// SortSaleActivity.
		View cell = adapter(grid2).getView(1, null, grid2);
		cell.findViewById(R.id.ll_type).performClick();
		Intent intent = awaitStarted(SortSaleActivity.class);
		assertEquals(2, intent.getIntExtra("id", 0));
		assertEquals("家居生活", intent.getStringExtra("title"));
	}

	@Test
	public void addGoodsTabsMenuGoodsAndRefreshAfterDetailAdd() {
		ActivityController<AddGoodsActivity> controller = Robolectric.buildActivity(AddGoodsActivity.class).setup();
		AddGoodsActivity screen = controller.get();
		// The menu list is looked up only after it exists, then must hold three entries while the
		// goods grid holds two; menu entry 2 narrows the grid to one goods, 102.
		ServerRule.await(() -> screen.findViewById(R.id.lv_menu) != null);
		AdapterView<?> menuList = (AdapterView<?>) screen.findViewById(R.id.lv_menu);
		awaitCount(menuList, 3);
		AdapterView<?> goods = (AdapterView<?>) screen.findViewById(R.id.gv_goods);
		awaitCount(goods, 2);
		menuList.performItemClick(null, 2, 0);
		awaitCount(goods, 1);
		goods.performItemClick(null, 0, 0);
		Intent intent = awaitStarted(GoodsDetailActivity.class);
		assertEquals("102", intent.getStringExtra("id"));
		assertEquals("AddNewGoodsActivity", intent.getStringExtra("launchActivity"));

		// The add-goods screen is paused while the detail screen adds the goods, and resumed
		// after; the last wait shows the resume marks the goods cell as added.
		controller.pause();
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		ServerRule.await(() -> detail.findViewById(R.id.btn_puton) != null);
		detail.findViewById(R.id.btn_puton).performClick();
		ServerRule.await(() -> app.getString(R.string.GoodsDetail_added).equals(((TextView) detail.findViewById(R.id.tv_add)).getText().toString()));
		assertNotNull(shopGoods(102));
		controller.resume();
		ServerRule.await(() -> adapter(goods).getView(0, null, goods).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchListsMatchesAndRefusesEmptyKeyword() {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A search with an empty keyword is refused with a toast; the keyword then given must
		// match two goods.
		screen.findViewById(R.id.tv_search).performClick();
		assertEquals(app.getString(R.string.search_empty_keyword), ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.et_keyword)).setText("暖居");
		screen.findViewById(R.id.tv_search).performClick();
		AdapterView<?> goods = (AdapterView<?>) screen.findViewById(R.id.gv_goods);
		awaitCount(goods, 2);
	}

	@Test
	public void addRefusedByServerKeepsRowAndShowsWhy() {
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 5);
		// A shop row for goods 101 is put on the server before the tap, so the server refuses the
		// add; the toast shows its reason and the icon stays home_add.
		JSONObject held = new JSONObject();
		held.put("storeid", 1001);
		held.put("productId", 101);
		held.put("productPrice", "59.00");
		data().list("shopGoods").add(held);
		goodsRow(list, 0).findViewById(R.id.tv_operate).performClick();
		awaitToast("Already in your shop");
		TextView operate = (TextView) goodsRow(list, 0).findViewById(R.id.tv_operate);
		assertEquals(R.drawable.home_add, shadowOf(operate.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void pullUpPastTheLastPageAsksForThatPageAgain() {
		// Ten added make fifteen goods, exactly one page, so the first pull up gets an empty page
		// and the pull ends (RESET).
		addGoods(10);
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 15);
		PullToRefreshListView pullView = (PullToRefreshListView) home.findViewById(R.id.mPullView);
		ServerRule.pullUp(pullView);
		ServerRule.await(() -> pullView.getState() == PullToRefreshBase.State.RESET);
		// Three more goods only show (2+18) if the second pull asks for the page that came back
		// empty, rather than the page after it.
		addGoods(3);
		ServerRule.pullUp(pullView);
		awaitCount(list, 2 + 18);
	}

	/** Keeps the server (it answers one request at a time) on a request of its own until the latch returned opens. */
	static CountDownLatch holdServer(StubServer server) throws InterruptedException {
		// holding opens once the server runs the /hold handler; open is returned and lets the
		// handler answer. Both waits give up after 10 seconds and their results are not checked.
		CountDownLatch holding = new CountDownLatch(1);
		CountDownLatch open = new CountDownLatch(1);
		server.on("/hold", req -> {
			holding.countDown();
			open.await(10, TimeUnit.SECONDS);
			return Reply.ok(null);
		});
		new Thread(() -> {
			try {
				// openStream blocks until /hold answers, so this thread lives as long as the hold.
				new URL(server.url() + "/hold").openStream().close();
			} catch (IOException e) {
				// the hold ends with the test
			}
		}).start();
		holding.await(10, TimeUnit.SECONDS);
		return open;
	}

	@Test
	public void pullsAfterFailedRequestsAskAgain() {
		addGoods(15);
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 15);
		ServerRule.await(() -> slides(home).size() == 3);
		PullToRefreshListView pullView = (PullToRefreshListView) home.findViewById(R.id.mPullView);
		// Counts are compared with the toasts shown before the server goes down. The failed pull
		// up adds one toast and the failed pull down two more.
		int toasts = ShadowToast.shownToastCount();
		server.down();
		ServerRule.pullUp(pullView);
		ServerRule.await(() -> ShadowToast.shownToastCount() == toasts + 1);
		pullView.setRefreshing();
		ServerRule.await(() -> ShadowToast.shownToastCount() == toasts + 3);
		// With the server back, the next pull up must still fetch page 2 (2+20), and a pull down
		// must still reload the banners.
		server.up();
		ServerRule.pullUp(pullView);
		awaitCount(list, 2 + 20);
		data().list("banners").remove(2);
		pullView.setRefreshing();
		ServerRule.await(() -> slides(home).size() == 2);
	}

	@Test
	public void pullUpWhileThePageIsOnItsWaySkipsNoPage() throws Exception {
		// Thirty added make 35 goods, so pages of 15 give 15, 30 and 35 rows.
		addGoods(30);
		MainActivity home = home();
		ListView list = goodsList(home);
		awaitCount(list, 2 + 15);
		PullToRefreshListView pullView = (PullToRefreshListView) home.findViewById(R.id.mPullView);
		goodsRow(list, 1).findViewById(R.id.tv_operate).performClick();
		// Polls up to 500 times 20 ms, about ten seconds, until the server has stored goods 102.
		for (int i = 0; i < 500 && shopGoods(102) == null; i++) {
			Thread.sleep(20); // the server takes the goods; its answer waits, unread
		}
		// From here on the server is busy with /hold, so page 2's request waits behind it until
		// open counts down.
		CountDownLatch open = holdServer(server.server());
		ServerRule.pullUp(pullView);
		// the added goods' answer ends the pull while page 2 is still on its way
		ServerRule.await(() -> pullView.getState() == PullToRefreshBase.State.RESET);
		ServerRule.pullUp(pullView);
		open.countDown();
		// After release the list must hold exactly 30 goods, so the pull made while page 2 was
		// pending asked for no extra page; the next pull then brings the last 5.
		awaitCount(list, 2 + 30);
		ServerRule.await(() -> pullView.getState() == PullToRefreshBase.State.RESET);
		ServerRule.pullUp(pullView);
		awaitCount(list, 2 + 35);
	}

	@Test
	public void homeWithoutServerTellsOfTimeout() {
		// Stopped before the home screen is built, so its first requests fail and the timeout text
		// is shown as a toast.
		server.server().stop();
		home();
		awaitToast(app.getString(R.string.common_network_timeout));
	}
}
