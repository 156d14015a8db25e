/*
 * Robolectric tests that drive the tasks tab, wishes and their comments, group buys and the
 * function intro against the server that ServerRule provides. Each test starts screens with
 * Robolectric, clicks their views and uses ServerRule helpers to wait for list counts, toasts or
 * started intents. It then checks the views, the intents' extras and the rows in
 * server.server().data(), and some tests edit those rows first to set up a case. Tests share state
 * through static fields (MainActivity.index, NewTaskFragment.refresh) and through the shop that
 * loggedIn stores in preferences before every test.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.AddCommentActivity;
import com.welretra.diafeel.activity.AddWishActivity;
import com.welretra.diafeel.activity.FunctionIntroActivity;
import com.welretra.diafeel.activity.GoodsDetailMoreActivity;
import com.welretra.diafeel.activity.GroupBuyActivity;
import com.welretra.diafeel.activity.ImgFileListActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.MyDetailGroupBuyActivity;
import com.welretra.diafeel.activity.MyWishsActivity;
import com.welretra.diafeel.activity.NewTaskFragment;
import com.welretra.diafeel.activity.TaskDetailActivity2;
import com.welretra.diafeel.util.GroupBuyDialog;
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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Tasks tab, wishes and their comments, group buys, the function intro. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * JUnit 4 creates a new TaskTest instance for each test method, so each test gets its own
	 * ServerRule instance. JUnit also needs the field to be public.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Robolectric's application instance; the tests use it for preferences and for resolving
	 * string resources to compare with toasts and views.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// Stores the shop id 1001 and its shop JSON so the screens run as that shop's session. The
		// group-buy tests count on this id: one of the seeded group buys (G5) belongs to another
		// shop and must not be listed.
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		prefs.putStringValue("storeid", "1001");
		prefs.putStringValue("myshop", "{\"id\":1001,\"storeName\":\"小美的微店\"}");
	}

	private static String text(View parent, int id) {
		// The cast throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void awaitText(Activity a, int id, String expected) {
		// Searches from the decor view, so the id can be anywhere in the window. The lambda reads
		// the text again each time ServerRule.await evaluates it.
		ServerRule.await(() -> expected.equals(text(a.getWindow().getDecorView(), id)));
	}

	private PullToRefreshListView openTasksTab() {
		// MainActivity reads this static to choose its first tab, so it has to be set before
		// setup. It goes back to 0 right afterwards so later launches in the same run don't open
		// on the tasks tab.
		MainActivity.index = 2;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivity.index = 0;
		// setupActivity has already taken the activity through resume, so the fragment in
		// main_content has a view to search.
		return (PullToRefreshListView) main.getSupportFragmentManager().findFragmentById(R.id.main_content)
				.getView().findViewById(R.id.ll_pullview);
	}

	private File picture() throws Exception {
		// Writes a few fixed bytes to a temporary file. The wish tests need only a path the app
		// can read as a picture file.
		File f = File.createTempFile("wish", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		return f;
	}

	/** Types the wish, picks the pictures through the picker and publishes. */
	private AddWishActivity addWish(String text, String... paths) {
		AddWishActivity add = Robolectric.setupActivity(AddWishActivity.class);
		((TextView) add.findViewById(R.id.et_tip)).setText(text);
		GridView grid = (GridView) add.findViewById(R.id.select_grid);
		// Tapping grid position 0 opens the picture picker. The next lines then feed back the
		// picker's answer ("select_result" paths) as if the picker had returned it.
		grid.performItemClick(null, 0, 0);
		Intent picker = awaitStarted(ImgFileListActivity.class);
		Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(java.util.Arrays.asList(paths)));
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
		// Returns right after the click. Callers wait for the outcome themselves, either for
		// MyWishsActivity to start or for a toast.
		add.findViewById(R.id.submit_btn).performClick();
		return add;
	}

	@Test
	public void tasksTabListsOpenTasksAndTakingOneDropsItOnReload() {
		PullToRefreshListView pull = openTasksTab();
		ListView list = pull.getRefreshableView();
		ServerRule.await(() -> list.getAdapter().getCount() == 3); // header + T1, T2 (T3 is taken)
		assertEquals("分享店铺到朋友圈", text(list.getAdapter().getView(1, null, list), R.id.tv_task_title));

		// Position 1 is T1, because position 0 of the adapter is the header row.
		list.performItemClick(null, 1, 1);
		Intent detail = awaitStarted(TaskDetailActivity2.class);
		assertEquals("T1", detail.getStringExtra("taskId"));
		// Built from the captured intent so the screen gets the "taskId" extra T1.
		TaskDetailActivity2 task = Robolectric.buildActivity(TaskDetailActivity2.class, detail).setup().get();
		awaitText(task, R.id.tv_task_title, "分享店铺到朋友圈");
		task.findViewById(R.id.btn_receive_task).performClick();
		awaitToast("Task taken");
		assertFalse(task.findViewById(R.id.btn_receive_task).isEnabled());
		// Taking a task sets this static flag. The test clears it so the value does not carry into
		// other tests.
		assertTrue(NewTaskFragment.refresh);
		NewTaskFragment.refresh = false;

		// Pulling reloads the list. T1 is now taken too, so the count drops from 3 to 2 (header
		// plus T2), and T2's title moves to position 1.
		pull.setRefreshing();
		ServerRule.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("上架三件新商品", text(list.getAdapter().getView(1, null, list), R.id.tv_task_title));
		assertEquals(PullToRefreshBase.State.RESET, pull.getState());
	}

	@Test
	public void tasksTabWithoutServerToastsTimeoutAndEndsThePull() {
		// The server stops before the tab opens, so both the first load and the pull fail. Only
		// the header row remains (count 1), and the pull must still return to RESET.
		server.server().stop();
		PullToRefreshListView pull = openTasksTab();
		pull.setRefreshing();
		awaitToast(app.getString(R.string.common_network_timeout));
		ServerRule.await(() -> pull.getState() == PullToRefreshBase.State.RESET);
		assertEquals(1, pull.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void addWishChecksTextAndPicturesUploadsThemAndOpensMyWishes() throws Exception {
		AddWishActivity add = Robolectric.setupActivity(AddWishActivity.class);
		assertEquals(View.VISIBLE, add.findViewById(R.id.tv_top_title).getVisibility());
		add.findViewById(R.id.submit_btn).performClick();
		// Checked with no wait, so validation happens synchronously on click. Empty text is caught
		// before missing pictures.
		assertEquals(app.getString(R.string.wishs_content_null), ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.et_tip)).setText("想要一个新书包");
		add.findViewById(R.id.submit_btn).performClick();
		assertEquals(app.getString(R.string.wishs_pic_null), ShadowToast.getTextOfLatestToast());

		// Both pictures are uploaded. The server's wish row then holds two entries in "Images",
		// and each refers to a path under /upload/.
		add = addWish("想要一个新书包", picture().getPath(), picture().getPath());
		Intent mine = awaitStarted(MyWishsActivity.class);
		assertTrue(add.isFinishing());
		JSONObject wish = server.server().data().find("wishes", "Content", "想要一个新书包");
		assertEquals(2, wish.getJSONArray("Images").size());
		assertTrue(wish.getJSONArray("Images").getString(1).startsWith("/upload/"));

		MyWishsActivity wishes = Robolectric.buildActivity(MyWishsActivity.class, mine).setup().get();
		ListView list = (ListView) wishes.findViewById(R.id.lv_wishs);
		// Two rows: the new wish plus the one the data already held. The new one is expected at
		// position 0.
		ServerRule.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("想要一个新书包", text(list.getAdapter().getView(0, null, list), R.id.tv_wish_content));
		wishes.findViewById(R.id.tv_right_title).performClick();
		awaitStarted(AddWishActivity.class);
	}

	@Test
	public void wishWithUnreadablePictureIsNotPublished() {
		// The path doesn't exist, so publishing fails with the network-timeout toast. The screen
		// stays open and the server still holds only its one wish.
		AddWishActivity add = addWish("想要一个新书包", "/no/such/picture.png");
		awaitToast(app.getString(R.string.common_network_timeout));
		assertFalse(add.isFinishing());
		assertEquals(1, server.server().data().list("wishes").size());
	}

	/** Opens My wishes, taps the seeded wish and opens the comment screen it starts. */
	private AddCommentActivity openComment(MyWishsActivity[] wishes, Intent[] request) {
		// The one-element arrays act as out-parameters. The caller needs the list screen and the
		// request intent later to hand a result back.
		wishes[0] = Robolectric.setupActivity(MyWishsActivity.class);
		ListView list = (ListView) wishes[0].findViewById(R.id.lv_wishs);
		// One row: the seeded wish with Id "1", which the extra "wallId" must carry.
		ServerRule.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		request[0] = awaitStarted(AddCommentActivity.class);
		assertEquals("1", request[0].getStringExtra("wallId"));
		return Robolectric.buildActivity(AddCommentActivity.class, request[0]).setup().get();
	}

	@Test
	public void commentOnAWishIsSentAndReturnsOk() {
		MyWishsActivity[] wishes = new MyWishsActivity[1];
		Intent[] request = new Intent[1];
		AddCommentActivity comment = openComment(wishes, request);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.tv_top_title).getVisibility());
		((TextView) comment.findViewById(R.id.et_add_comment)).setText("   ");
		comment.findViewById(R.id.ll_send).performClick();
		assertEquals(app.getString(R.string.comment_no_content_warning), ShadowToast.getTextOfLatestToast());

		((TextView) comment.findViewById(R.id.et_add_comment)).setText(" 加油 ");
		comment.findViewById(R.id.ll_send).performClick();
		ServerRule.await(comment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		assertEquals("加油", server.server().data().find("wishes", "Id", "1").getJSONArray("Comments").getJSONObject(0).getString("Content"));

		// Hands the comment screen's RESULT_OK back to My wishes. The row's info text must then
		// become wish_row_info formatted with 1 and 1.
		shadowOf(wishes[0]).receiveResult(request[0], Activity.RESULT_OK, new Intent());
		ListView list = (ListView) wishes[0].findViewById(R.id.lv_wishs);
		String info = app.getString(R.string.wish_row_info, 1, 1);
		ServerRule.await(() -> info.equals(text(list.getAdapter().getView(0, null, list), R.id.tv_wish_info)));
	}

	@Test
	public void refusedCommentToastsTheServerAndStaysOpen() {
		AddCommentActivity comment = openComment(new MyWishsActivity[1], new Intent[1]);
		// The wish is removed after the comment screen has opened, so the send reaches a server
		// that refuses it. The toast shows the server's own message, and the screen must not
		// finish.
		server.server().data().remove("wishes", "Id", "1");
		((TextView) comment.findViewById(R.id.et_add_comment)).setText("加油");
		comment.findViewById(R.id.ll_send).performClick();
		awaitToast("No such wish");
		assertFalse(comment.isFinishing());
	}

	@Test
	public void groupBuysShowTheirStateAndOpenDetailOrBuyAgain() throws Exception {
		GroupBuyActivity groups = Robolectric.setupActivity(GroupBuyActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.lv_group_buy);
		ServerRule.await(() -> list.getAdapter().getCount() == 4); // G5 is another shop's
		View[] rows = new View[4];
		// Each row is built with no view to reuse, so every row is a fresh view. Clicks on it go
		// through the listeners the adapter set.
		for (int i = 0; i < 4; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		// Seeded states by row: G1 ongoing, G2 succeeded (its failure block hidden), G3 failed
		// (failure block shown). G4 is failed too, but buying it again is refused.
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.btn_mygroup_ongoing).getVisibility());
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.btn_mygroup_succeed).getVisibility());
		assertEquals(View.GONE, rows[1].findViewById(R.id.ll_mygroup_failure).getVisibility());
		assertEquals(View.VISIBLE, rows[2].findViewById(R.id.ll_mygroup_failure).getVisibility());

		rows[0].findViewById(R.id.btn_mygroup_ongoing).performClick();
		Intent detail = awaitStarted(MyDetailGroupBuyActivity.class);
		assertEquals("G1", detail.getStringExtra("guid"));
		MyDetailGroupBuyActivity d = Robolectric.buildActivity(MyDetailGroupBuyActivity.class, detail).setup().get();
		ListView members = (ListView) d.findViewById(R.id.lv_members);
		// Two member rows are expected; the one at position 1 is the second shop.
		ServerRule.await(() -> members.getAdapter().getCount() == 2);
		assertEquals("星光美妆店", text(members.getAdapter().getView(1, null, members), R.id.tv_name));
		assertEquals(app.getString(R.string.mygroup_state_1), text(d.getWindow().getDecorView(), R.id.tv_group_state));
		rows[1].findViewById(R.id.btn_mygroup_succeed).performClick();
		assertEquals("G2", awaitStarted(MyDetailGroupBuyActivity.class).getStringExtra("guid"));

		rows[2].findViewById(R.id.btn_mygroup_again).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GroupBuyDialog && dialog.isShowing());
		// Joining from the dialog opens the goods page. The test fetches its URL with a real
		// connection to the server and checks the product name, so the URL must point at that
		// server.
		dialog.findViewById(R.id.btn_group_buy_join).performClick();
		String url = awaitStarted(GoodsDetailMoreActivity.class).getStringExtra("url");
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("坚果礼盒"));
		}
		rows[3].findViewById(R.id.btn_mygroup_again).performClick();
		// Row 3 refuses "buy again" with a toast, yet its failure button still opens that group's
		// detail (G4).
		assertEquals(app.getString(R.string.disable_group_buy), ShadowToast.getTextOfLatestToast());
		rows[3].findViewById(R.id.btn_mygroup_failure).performClick();
		assertEquals("G4", awaitStarted(MyDetailGroupBuyActivity.class).getStringExtra("guid"));
	}

	@Test
	public void aRecycledGroupBuyRowOfAnotherStateShowsNoControls() {
		// G2's status is set to 0 before the list loads, so rows 0 and 1 no longer share G2's old
		// state.
		server.server().data().find("groupBuys", "Group_Guid", "G2").put("Status", 0);
		GroupBuyActivity groups = Robolectric.setupActivity(GroupBuyActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.lv_group_buy);
		ServerRule.await(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0's view is reused to bind position 1. Binding must hide the ongoing button that the
		// earlier binding showed.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.btn_mygroup_ongoing).getVisibility());
	}

	@Test
	public void functionIntroShowsVersionTimeAndNotes() {
		// The notes contain quotes, "%" and "#". The WebView gets them base64-encoded, and
		// decoding must give back exactly the same string.
		String notes = "<p style=\"width:100%\">新增心愿墙与拼团 #1</p>";
		server.server().data().obj("functionIntro").getJSONObject("1").put("description", notes);
		FunctionIntroActivity intro = Robolectric.setupActivity(FunctionIntroActivity.class);
		awaitText(intro, R.id.tv_versionName, "1.0版本主要更新内容");
		assertEquals("更新时间: 2016-05-20", text(intro.getWindow().getDecorView(), R.id.tv_updateTime));
		ShadowWebView.LoadData page = shadowOf((WebView) intro.findViewById(R.id.tv_content)).getLastLoadData();
		assertEquals("base64", page.encoding);
		assertEquals(notes, new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8));
		ShadowLooper.idleMainLooper();
	}
}
