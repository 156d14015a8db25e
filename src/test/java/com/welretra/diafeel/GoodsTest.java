/*
 * Drives the goods screens end to end under Robolectric against the stub server held by the
 * ServerRule field. Each test seeds or edits the server's data through data(), opens an activity,
 * taps views, then waits on the screen or on the server's rows. The @Before method stores store id
 * 1001 in shared preferences, and every row the helpers add or read carries or filters on that
 * same storeid, so the screens and the assertions see one shop. pullUp drags pull-to-refresh views
 * and takeFlag reads and lowers static tab flags. Several tests switch the server down and up to
 * cover a failed load followed by a retry.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static com.welretra.diafeel.ServerRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.GoodsCommentActivity;
import com.welretra.diafeel.activity.GoodsDetailActivity;
import com.welretra.diafeel.activity.GoodsDetailMoreActivity;
import com.welretra.diafeel.activity.MyCollectionsActivity;
import com.welretra.diafeel.activity.RecommendFragment;
import com.welretra.diafeel.activity.ShopFragment2;
import com.welretra.diafeel.activity.shoppingcart.ShoppingcartActivity;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import stubserver.Data;

/** Goods detail, comments, cart and collections. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * JUnit applies the rule around each test, so it must stay a public field; all data access
	 * below goes through server.server().data().
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// "1001" must match the storeid that putInMyShop, putInCart, collect12 and rows use, or
		// those rows would belong to another shop and rows would filter them out.
		SharedPreferencesUtil.getInstance(app).putStringValue("storeid", "1001");
	}

	private Data data() {
		return server.server().data();
	}

	/**
	 * Tests call put on the returned row before opening a detail, such as stock 0 for goods 104,
	 * and expect the screen to show the changed value.
	 */
	private JSONObject goods(int id) {
		return data().find("goods", "id", id);
	}

	/**
	 * Tests read get(0) from this list, so they rely on findAll keeping the order in which rows
	 * were added.
	 */
	private List<JSONObject> rows(String key) {
		return data().findAll(key, "storeid", "1001");
	}

	/**
	 * With a shopGoods row in place, the detail offers the cart and buy paths without first asking
	 * to add the goods; the price is taken from the seed goods row.
	 */
	private void putInMyShop(int id) {
		JSONObject row = new JSONObject(true);
		row.put("storeid", "1001");
		row.put("productId", String.valueOf(id));
		row.put("productPrice", goods(id).getString("productPrice"));
		data().list("shopGoods").add(row);
	}

	/**
	 * Ids are stored as strings but goodsnum as an int, matching how the tests read them back with
	 * getString and getIntValue. The added row is returned so a caller can override fields, as the
	 * edit-mode test does with skuid.
	 */
	private JSONObject putInCart(int shop, int id, int num) {
		JSONObject row = new JSONObject(true);
		row.put("storeid", "1001");
		row.put("shopid", String.valueOf(shop));
		row.put("productId", String.valueOf(id));
		row.put("skuid", "0");
		row.put("goodsnum", num);
		return data().add("carts", row);
	}

	/**
	 * Activity and Dialog share no findViewById supertype, hence two overloads.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Opens the detail of the goods and waits until it shows. */
	private GoodsDetailActivity detail(int id) {
		// The id travels as a String extra, and tests that check a started detail read it back
		// with getStringExtra.
		Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("id", String.valueOf(id));
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		String name = goods(id).getString("productName");
		// The header title only equals the seed productName once the goods response has been
		// shown, so the assertions after detail() see loaded fields.
		ServerRule.await(() -> name.equals(text(a, R.id.tv_header_title)));
		return a;
	}

	private static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was created but already dismissed fails here instead of letting the test
		// read stale views.
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/** Scrolls the list to its end, then drags the pull view up from there past the threshold. */
	private static void pullUp(View v, AbsListView list) {
		// The list is first put at its last item, so the pull view sees it at its end, which a
		// pull from the bottom needs.
		list.setSelection(list.getCount() - 1);
		// Lets the selection be laid out before the touch events are sent.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// DOWN at y 1000 and MOVE to y 0 make a 1000 pixel upward drag, meant to pass the release
		// threshold; all three events share one timestamp.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Reads a static refresh flag of a tab, then lowers it. */
	private static boolean takeFlag(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		// The flags are static and read by reflection, so access is forced open.
		f.setAccessible(true);
		boolean raised = f.getBoolean(null);
		// Lowering the flag after reading means a later true can only come from what the test did
		// in between.
		f.setBoolean(null, false);
		return raised;
	}

	@Test
	public void detailShowsTheGoodsAndOpensRelatedGoods() {
		// Goods 101 is expected with old price ¥59.00, rebate ¥8.00, stock 200 and the two seed
		// comments.
		GoodsDetailActivity a = detail(101);
		assertEquals("¥59.00", text(a, R.id.tv_header_oldprice));
		assertEquals("¥8.00", text(a, R.id.tv_header_rebate));
		assertEquals("Stock: 200", text(a, R.id.tv_header_stock));
		assertEquals("2个评论", text(a, R.id.tv_comment));
		assertEquals(app.getString(R.string.GoodsDetail_not_add), text(a, R.id.tv_add));
		// the only other goods of the same top category: 102
		LinearLayout related = (LinearLayout) a.findViewById(R.id.ll_goods_related);
		assertEquals(1, related.getChildCount());
		assertEquals("Price ¥89.00", text(a, R.id.tv_good_related_left));
		// Tapping the left related tile starts another detail for goods 102.
		click(a, R.id.rv_good_related_left);
		assertEquals("102", awaitStarted(GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void collectThenUncollect() {
		GoodsDetailActivity a = detail(101);
		click(a, R.id.tv_collection);
		// The label turns to the "on" string only after the collect request succeeded, and only
		// then is the new row checked.
		ServerRule.await(() -> app.getString(R.string.goodsdetail_collection_on).equals(text(a, R.id.tv_collection)));
		assertEquals(1, rows("collections").size());
		// Runs the main looper's remaining work from the first response before the second tap, so
		// the uncollect sees the collected state.
		ShadowLooper.idleMainLooper();
		click(a, R.id.tv_collection);
		ServerRule.await(() -> app.getString(R.string.goodsdetail_collection_off).equals(text(a, R.id.tv_collection)));
		assertEquals(0, rows("collections").size());
	}

	@Test
	public void addToMyShopTellsHomeAndShopTabsToRefresh() throws Exception {
		// Both flags are cleared first so that the true values read at the end can only come from
		// adding goods 102.
		takeFlag(RecommendFragment.class, "neeRefreshGoods");
		takeFlag(ShopFragment2.class, "needRefresh");
		GoodsDetailActivity a = detail(102);
		click(a, R.id.tv_adds);
		ServerRule.await(() -> app.getString(R.string.GoodsDetail_added).equals(text(a, R.id.tv_add)));
		assertEquals("102", rows("shopGoods").get(0).getString("productId"));
		// Once the goods are in the shop, the add-to-cart button appears.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_add_cart).getVisibility());
		assertTrue(takeFlag(RecommendFragment.class, "neeRefreshGoods"));
		assertTrue(takeFlag(ShopFragment2.class, "needRefresh"));
	}

	@Test
	public void addToCartThroughTheDialogAndBuyOpensTheCart() {
		putInMyShop(101);
		GoodsDetailActivity a = detail(101);
		click(a, R.id.tv_add_cart);
		Dialog d = latestDialog();
		assertEquals(app.getString(R.string.goodsdetail_add_cart), text(d, R.id.tv_choose_title));
		// The quantity starts at 1, so two taps give 3, which the cart row shows after confirming.
		d.findViewById(R.id.btn_choose_plus).performClick();
		d.findViewById(R.id.btn_choose_plus).performClick();
		d.findViewById(R.id.btn_choose_confirm).performClick();
		awaitToast("Added to the cart");
		assertEquals(3, rows("carts").get(0).getIntValue("goodsnum"));
		// The test expects sku "1" on the new line although nothing picked a sku, so the dialog
		// must choose it without a tap.
		assertEquals("1", rows("carts").get(0).getString("skuid"));
		// Adding to the cart must stay on the detail; getNextStartedActivity would return an
		// intent had anything been started.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		click(a, R.id.tv_buy);
		// Buying confirms at the default quantity of 1 onto the same line: 3 + 1 = 4, then the
		// cart opens.
		latestDialog().findViewById(R.id.btn_choose_confirm).performClick();
		awaitStarted(ShoppingcartActivity.class);
		assertEquals(4, rows("carts").get(0).getIntValue("goodsnum"));
	}

	@Test
	public void soldOutGoodsShowsSoldOut() {
		putInMyShop(104);
		// Stock 0 is set before the detail opens, so the sold-out toast comes from the loaded
		// goods and no quantity dialog is shown.
		goods(104).put("stock", 0);
		GoodsDetailActivity a = detail(104);
		click(a, R.id.tv_add_cart);
		assertEquals(app.getString(R.string.GoodsDetailActivity_saled_all), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodsPageOpensTheServedPage() throws Exception {
		GoodsDetailActivity a = detail(101);
		click(a, R.id.rl_goodsdetail_h5);
		String url = awaitStarted(GoodsDetailMoreActivity.class).getStringExtra("url");
		// Fetches the page the detail hands on from the stub server and checks it holds the goods
		// name.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("补水面膜 10片装"));
		}
	}

	/** Goods 101 gets 23 more comments: 25 with the seed's two. */
	private void comment23() {
		for (int i = 0; i < 23; i++) {
			JSONObject c = new JSONObject(true);
			// productId is an int here, unlike the string ids the shop and cart helpers write.
			c.put("productId", 101);
			c.put("UserName", "U" + i);
			c.put("Content", "C" + i);
			data().list("comments").add(c);
		}
	}

	@Test
	public void commentRowOpensCommentsTwentyAPage() {
		comment23();
		click(detail(101), R.id.ll_good_comment);
		Intent intent = awaitStarted(GoodsCommentActivity.class);
		assertEquals("101", intent.getStringExtra("id"));
		GoodsCommentActivity c = Robolectric.buildActivity(GoodsCommentActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) c.findViewById(R.id.pull_ref_goods_comment);
		ListView list = pull.getRefreshableView();
		// With 25 comments the first page holds 20; the header rows of the list are subtracted.
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20);
		pullUp(pull, list);
		// The pull up loads the second page with the remaining 5: 20 + 5 = 25.
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 25);
	}

	@Test
	public void failedCommentPageEndsThePullAndIsAskedForAgain() {
		comment23();
		Intent intent = new Intent(app, GoodsCommentActivity.class).putExtra("id", "101");
		GoodsCommentActivity c = Robolectric.buildActivity(GoodsCommentActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) c.findViewById(R.id.pull_ref_goods_comment);
		ListView list = pull.getRefreshableView();
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20);
		// With the server down the second page fails; the wait for RESET shows the failed load
		// still ended the pull.
		server.down();
		pullUp(pull, list);
		ServerRule.await(() -> pull.getState() == PullToRefreshBase.State.RESET);
		server.up();
		// After the server is back, the same second page must be asked for again; had the page
		// number moved on after the failure, the list would stay at 20.
		pullUp(pull, list);
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 25);
	}

	@Test
	public void pullUpWhileTheFirstCommentsAreOnTheirWaySkipsNoPage() throws Exception {
		comment23();
		// The test relies on the server holding responses until open is counted down, so the pull
		// below happens while the first page is still pending.
		CountDownLatch open = CatalogTest.holdServer(server.server());
		Intent intent = new Intent(app, GoodsCommentActivity.class).putExtra("id", "101");
		GoodsCommentActivity c = Robolectric.buildActivity(GoodsCommentActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) c.findViewById(R.id.pull_ref_goods_comment);
		ListView list = pull.getRefreshableView();
		pullUp(pull, list);
		open.countDown();
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20);
		// The first page must arrive and the pull must end before the second pull, which must then
		// bring page two, not page three.
		ServerRule.await(() -> pull.getState() == PullToRefreshBase.State.RESET);
		pullUp(pull, list);
		ServerRule.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 25);
	}

	@Test
	public void goodsPageBeforeTheGoodsHasLoadedOpensNothing() {
		// The server is down before the detail opens, so the goods never load and a timeout toast
		// appears.
		server.down();
		Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("id", "101");
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		awaitToast(app.getString(R.string.common_network_timeout));
		click(a, R.id.rl_goodsdetail_h5);
		// With no goods loaded there is no page address, so tapping the row must start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callDialsTheShopOrSaysThereIsNoPhone() {
		click(detail(101), R.id.tv_call);
		// getNextStartedActivity removes the intent it returns, so the null check further down
		// only sees what the second tap started.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1001", dial.getDataString());
		// Goods 103's shop has no phone, so the tap shows a toast instead of dialing.
		click(detail(103), R.id.tv_call);
		assertEquals(app.getString(R.string.phoneorders_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void shareShowsTheGoodsAndHandsItToThePlatform() {
		// The goods are put in the shop first, so the share path is offered.
		putInMyShop(101);
		GoodsDetailActivity a = detail(101);
		click(a, R.id.tv_share);
		Dialog d = latestDialog();
		assertEquals("补水面膜 10片装", text(d, R.id.tv_share_title));
		String url = text(d, R.id.tv_share_url);
		assertTrue(url.endsWith("/files/goods_101.html"));
		d.findViewById(R.id.btn_share_qq).performClick();
		// Reads back the parameters the QQ platform last received, to check the dialog passed on
		// the same title and address it showed.
		Platform.ShareParams shared = ShareSDK.getPlatform("QQ").getLastShare();
		assertEquals("补水面膜 10片装", shared.getTitle());
		assertEquals(url, shared.getUrl());
	}

	private ShoppingcartActivity cart() {
		ShoppingcartActivity a = Robolectric.buildActivity(ShoppingcartActivity.class).setup().get();
		// Waits until at least one shop group has loaded, so cart() is only usable when the cart
		// holds lines.
		ServerRule.await(() -> ((ExpandableListView) a.findViewById(R.id.mExpandableListView)).getExpandableListAdapter().getGroupCount() > 0);
		return a;
	}

	private static void tickShop(ShoppingcartActivity a, int group) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView);
		// A fresh group view is built from the adapter instead of taking the one on screen; the
		// test relies on getGroupView binding the shop checkbox's listener.
		View v = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		v.findViewById(R.id.cb_shop).performClick();
	}

	@Test
	public void cartListsByShopAndTotalsTheTickedGoods() {
		putInCart(1001, 101, 2);
		putInCart(2001, 103, 1);
		putInCart(1001, 102, 1);
		ShoppingcartActivity a = cart();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView);
		// Lines are grouped by shopid: shop 1001 holds goods 101 and 102, shop 2001 holds 103, and
		// each group starts expanded.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		// Buying with nothing ticked is refused with a toast.
		click(a, R.id.tv_buy_confirm);
		assertEquals(app.getString(R.string.check_pay_goods), ShadowToast.getTextOfLatestToast());
		tickShop(a, 0);
		// Ticking shop 1001 totals 2 × ¥59 for goods 101 plus ¥89 for goods 102: 118 + 89 = 207.
		assertEquals("Total: ¥207.00", text(a, R.id.tv_price_all));
		assertTrue(!((CheckBox) a.findViewById(R.id.cb_all)).isChecked());
		click(a, R.id.cb_all);
		// Ticking all adds goods 103 at ¥45: 207 + 45 = 252.
		assertEquals("Total: ¥252.00", text(a, R.id.tv_price_all));
	}

	@Test
	public void editModeDeletesTheTickedLinesOrClearsTheCart() {
		// Two lines of goods 101 in shop 1001 differ only by sku, 1 and 2; shop 2001 holds goods
		// 101 as well, so deletion must match shop, goods and sku together.
		putInCart(1001, 101, 2).put("skuid", "1");
		putInCart(1001, 101, 1).put("skuid", "2");
		putInCart(2001, 101, 1);
		putInCart(2001, 103, 1);
		ShoppingcartActivity a = cart();
		// The right title toggles edit mode, which shows the delete bar.
		click(a, R.id.tv_right_title);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_delete).getVisibility());
		// Deleting with nothing ticked is refused with a toast.
		click(a, R.id.tv_delete_confirm);
		assertEquals(app.getString(R.string.please_choise_pro), ShadowToast.getTextOfLatestToast());
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView);
		// Ticks the first line of shop 1001, the sku 1 line of goods 101.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.cb_goods).performClick();
		click(a, R.id.tv_delete_confirm);
		// only the ticked line leaves: the other sku and the other shop's line of goods 101 stay
		ServerRule.await(() -> rows("carts").size() == 3 && list.getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals("2", rows("carts").get(0).getString("skuid"));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		// the other shop's lines leave the cart elsewhere; deleting shop 1001's last line empties the list
		data().list("carts").removeIf(r -> "2001".equals(((JSONObject) r).getString("shopid")));
		tickShop(a, 0);
		click(a, R.id.tv_delete_confirm);
		// The list only empties because the screen reloads the cart after the delete; the 2001
		// lines were removed on the server alone.
		ServerRule.await(() -> rows("carts").isEmpty() && list.getExpandableListAdapter().getGroupCount() == 0);
		putInCart(2001, 103, 1);
		// A new cart screen is needed, since cart() waits for groups and the first screen is now
		// empty.
		ShoppingcartActivity b = cart();
		click(b, R.id.tv_right_title);
		// Select-all in edit mode ticks every line, so the delete empties both server and list.
		click(b, R.id.cb_all_delete);
		click(b, R.id.tv_delete_confirm);
		ExpandableListView emptied = (ExpandableListView) b.findViewById(R.id.mExpandableListView);
		ServerRule.await(() -> rows("carts").isEmpty() && emptied.getExpandableListAdapter().getGroupCount() == 0);
	}

	/** Shop 1001 collects twelve goods: the seed's five and seven more. */
	private void collect12() {
		// Seven extra goods, ids 201 to 207, with the fields the collections grid shows.
		for (int i = 0; i < 7; i++) {
			JSONObject g = new JSONObject(true);
			g.put("id", 201 + i);
			g.put("productName", "Goods " + i);
			g.put("productPrice", "10.00");
			g.put("rebates", "1.00");
			g.put("productImage_300_300", "/files/g.png");
			data().add("goods", g);
		}
		for (int i = 0; i < 12; i++) {
			JSONObject row = new JSONObject(true);
			row.put("storeid", "1001");
			// Collects the first twelve goods rows in list order, the seed's five followed by the
			// seven just added, so each productId is different.
			row.put("productId", String.valueOf(data().list("goods").getJSONObject(i).getString("id")));
			data().list("collections").add(row);
		}
	}

	@Test
	public void collectionsPageByTenAndCancelAndOpenTheDetail() {
		collect12();
		MyCollectionsActivity a = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_gridview);
		AbsListView grid = pull.getRefreshableView();
		// The collections come ten a page; the adapter may still be null before the first
		// response.
		ServerRule.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		pullUp(pull, grid);
		// The pull up brings the other 2: 10 + 2 = 12.
		ServerRule.await(() -> grid.getAdapter().getCount() == 12);

		View first = grid.getAdapter().getView(0, null, grid);
		first.findViewById(R.id.btn_cancel).performClick();
		// Cancelling one leaves 11 on the server, and the grid reloads only the first page of 10.
		ServerRule.await(() -> rows("collections").size() == 11 && grid.getAdapter().getCount() == 10);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
		// The item id at position 0 is the goods id, which the opened detail receives as its id
		// extra.
		assertEquals(String.valueOf(grid.getAdapter().getItemId(0)), awaitStarted(GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void failedCollectionsPageEndsThePullAndIsAskedForAgain() {
		collect12();
		MyCollectionsActivity a = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_gridview);
		AbsListView grid = pull.getRefreshableView();
		ServerRule.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		server.down();
		pullUp(pull, grid);
		// The failed page shows the timeout toast, and by then the pull is already back in RESET.
		awaitToast(app.getString(R.string.common_network_timeout));
		assertEquals(PullToRefreshBase.State.RESET, pull.getState());
		server.up();
		pullUp(pull, grid);
		// The retried pull asks for the same second page and reaches 12.
		ServerRule.await(() -> grid.getAdapter().getCount() == 12);
	}

	@Test
	public void buyingGoodsNotInMyShopAsksToAddThemFirst() {
		// Goods 101 is not in shop 1001, so buying first asks to add it.
		GoodsDetailActivity a = detail(101);
		click(a, R.id.tv_buy);
		Dialog ask = latestDialog();
		((CheckBox) ask.findViewById(R.id.cb_auto_add)).setChecked(true);
		ask.findViewById(R.id.btn_add_goods_confirm).performClick();
		// Waits until the goods are in the shop and a new dialog has replaced the question.
		ServerRule.await(() -> !rows("shopGoods").isEmpty() && ShadowDialog.getLatestDialog() != ask);
		assertEquals(app.getString(R.string.ChooseInfoDialog_buy_now), text(latestDialog(), R.id.tv_choose_title));
		assertTrue(SharedPreferencesUtil.getInstance(app).getBooleanValue("auto_add_goods_to_shop"));
	}

	@Test
	public void quantityStopsAtTheStockAndTheServerRefusesMoreThanItHas() {
		putInMyShop(105);
		// Stock is 2 and the cart already holds 1 of goods 105.
		goods(105).put("stock", 2);
		putInCart(1001, 105, 1);
		click(detail(105), R.id.tv_add_cart);
		Dialog d = latestDialog();
		// From 1, three plus taps stop at 2, the stock, and show the stock-max toast.
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.btn_choose_plus).performClick();
		}
		assertEquals("2", text(d, R.id.tv_choose_num));
		assertEquals(app.getString(R.string.choose_info_stock_max), ShadowToast.getTextOfLatestToast());
		// Confirming 2 more would make 3 in the cart against a stock of 2, so the server refuses;
		// the dialog stays open and the line stays at 1.
		d.findViewById(R.id.btn_choose_confirm).performClick();
		awaitToast("Not enough stock");
		assertTrue(d.isShowing());
		assertEquals(1, rows("carts").get(0).getIntValue("goodsnum"));
	}
}
