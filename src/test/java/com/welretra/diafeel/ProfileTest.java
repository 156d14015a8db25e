/*
 * Drives the profile, shop level, picture, star shop and chat screens against the stub server. The
 * @Before method stores store id 1001, a saved myshop entry whose storeLogo is "old", and creates
 * the image directory, so the logo tests can see the saved copy change. Tests open screens through
 * MainActivity on tab index 4 or directly, feed results back with Robolectric's receiveResult, and
 * then check both the screen and the server rows from account() and store(). ShareSDK platforms
 * and the system crop are driven by hand: tests complete the platform call themselves and hand
 * back a 150×150 bitmap as the crop result.
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitOpened;
import static com.welretra.diafeel.ServerRule.awaitStarted;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static com.welretra.diafeel.ServerRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welretra.diafeel.activity.ChatActivity;
import com.welretra.diafeel.activity.ImgFileListActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.MasterNameEditActivity;
import com.welretra.diafeel.activity.MoreStarStoreActivity;
import com.welretra.diafeel.activity.PreviewPicSingleActivity;
import com.welretra.diafeel.activity.ShopSettingActivity;
import com.welretra.diafeel.activity.ProfileActivity;
import com.welretra.diafeel.activity.SalesOrderActivity;
import com.welretra.diafeel.activity.SearchActivity;
import com.welretra.diafeel.activity.SexSelectActivity;
import com.welretra.diafeel.activity.ShopLevelActivity;
import com.welretra.diafeel.activity.ShopLevelActivity2;
import com.welretra.diafeel.activity.StarShopInfoActivity;
import com.welretra.diafeel.util.CommonTipDialog;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.ArrowItemView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Profile, logo, shop levels, pictures, star shops and chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * JUnit applies the rule around each test, so it must be a public field.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

	@Before
	public void logIn() {
		prefs.putStringValue("storeid", "1001");
		// The saved shop starts with a logo of "old", so the logo tests can show that an upload
		// replaces it.
		prefs.putStringValue("myshop", "{\"id\":1001,\"storeLogo\":\"old\"}");
		// The image directory is created before any screen writes pictures; mkdirs returning false
		// because it already exists is harmless here.
		new File(Contents.imagepath).mkdirs();
	}

	private JSONObject account() {
		// The owner account of store 1001, which holds name, gender and the OAuthType map of bound
		// platforms.
		return server.server().data().accountOfStore("1001");
	}

	private JSONObject store(String id) {
		return server.server().data().store(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String right(Activity a, int id) {
		// Profile rows are ArrowItemViews that show their value as right text.
		return ((ArrowItemView) a.findViewById(id)).getRightText();
	}

	/** Hands the screen's result back to the one that asked for it. */
	private static void returnResult(Activity from, Intent request, Activity screen) {
		// Waits until the screen has finished, then passes its result code and intent to the
		// requesting activity; idling runs the work the result posts, so assertions see the
		// updated rows.
		ServerRule.await(screen::isFinishing);
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private ProfileActivity openProfile() {
		// The static index must be set before MainActivity is created so it opens on the tab that
		// holds aiv_profile.
		MainActivity.index = 4;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.aiv_profile);
		ProfileActivity profile = awaitOpened(ProfileActivity.class);
		// The name row fills once the owner has loaded; edits and the level row rely on that.
		ServerRule.await(() -> !right(profile, R.id.arrow_profile_name).isEmpty());
		return profile;
	}

	/** A cropped picture as the system crop hands it back. */
	private static Intent cropped() {
		// The bitmap sits under "data", the extra the crop result is read from.
		return new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void profileShowsTheOwnerAndEditsNameSexAndOpensTheLevel() {
		// A sale amount of 5000 drives the level screen: it shows 5000, a level name, progress 50,
		// and a hint formatted with 3000.
		store("1001").put("saleAmount", "5000.00");
		ProfileActivity profile = openProfile();
		assertEquals("李小美", right(profile, R.id.arrow_profile_name));
		assertEquals("13800138000", right(profile, R.id.arrow_profile_phone));
		assertEquals("Female", right(profile, R.id.arrow_profile_sex));

		click(profile, R.id.arrow_profile_name);
		Intent request = awaitStarted(MasterNameEditActivity.class);
		// The editor is started with the current name, which it shows for editing.
		assertEquals("李小美", request.getStringExtra("masterName"));
		MasterNameEditActivity edit = Robolectric.buildActivity(MasterNameEditActivity.class, request).setup().get();
		((EditText) edit.findViewById(R.id.et_master_name)).setText("王小美");
		click(edit, R.id.tv_right_title);
		returnResult(profile, request, edit);
		assertEquals("王小美", right(profile, R.id.arrow_profile_name));
		// The new name must reach both the profile row and the server account.
		assertEquals("王小美", account().getString("name"));

		click(profile, R.id.arrow_profile_sex);
		request = awaitStarted(SexSelectActivity.class);
		SexSelectActivity sex = Robolectric.buildActivity(SexSelectActivity.class, request).setup().get();
		ListView list = (ListView) sex.findViewById(R.id.lv_sex);
		// The first sex row is Male, saved on the server as gender 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		returnResult(profile, request, sex);
		assertEquals("Male", right(profile, R.id.arrow_profile_sex));
		assertEquals(0, account().getIntValue("gender"));

		click(profile, R.id.arrow_profile_level);
		ShopLevelActivity2 level = awaitOpened(ShopLevelActivity2.class);
		assertEquals("5000", ((TextView) level.findViewById(R.id.aiv_level_data).findViewById(R.id.tv_aiv_middle)).getText().toString());
		assertEquals("银牌店铺", ((TextView) level.findViewById(R.id.aiv_level_name).findViewById(R.id.tv_aiv_middle)).getText().toString());
		assertEquals(50, ((SeekBar) level.findViewById(R.id.sb_progress)).getProgress());
		assertEquals(app.getString(R.string.improve_level_point, 3000), text(level, R.id.tv_text));
	}

	@Test
	public void theLevelRowOpensNothingBeforeTheOwnerLoaded() {
		MainActivity.index = 4;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The server goes down after the main screen loaded but before the profile opens, so only
		// the owner load fails.
		server.down();
		click(main, R.id.aiv_profile);
		ProfileActivity profile = awaitOpened(ProfileActivity.class);
		awaitToast(R.string.common_network_timeout);
		click(profile, R.id.arrow_profile_level);
		// Without a loaded owner the level row must start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void platformsBindAndUnbindThroughTheStandIn() {
		ProfileActivity profile = openProfile();
		// Each pair holds a platform name and its button id as a string, parsed back below.
		String[][] platforms = { { QQ.NAME, "" + R.id.tv_oauth_qq }, { SinaWeibo.NAME, "" + R.id.tv_oauth_sina }, { Wechat.NAME, "" + R.id.tv_oauth_wechat } };
		for (String[] p : platforms) {
			Platform plat = ShareSDK.getPlatform(p[0]);
			// Removing the account makes each platform start unbound, and the user id set next is
			// the open id the server should receive.
			plat.removeAccount();
			plat.getDb().putUserId("open-" + p[0]);
			int button = Integer.parseInt(p[1]);
			assertEquals(app.getString(R.string.oauth_off), text(profile, button));
			click(profile, button);
			// Completes the platform's user call with an empty map, which the screen answers by
			// binding that open id.
			plat.completeShowUser(new HashMap<String, Object>());
			ServerRule.await(() -> app.getString(R.string.oauth_on).equals(text(profile, button)));
			assertEquals("open-" + p[0], account().getJSONObject("OAuthType").getString(p[0]));
		}
		// Tapping a bound platform asks before unbinding; the positive button unbinds QQ and the
		// server stores an empty id.
		click(profile, R.id.tv_oauth_qq);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.oauth_unbind_qq), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> app.getString(R.string.oauth_off).equals(text(profile, R.id.tv_oauth_qq)));
		assertEquals("", account().getJSONObject("OAuthType").getString("QQ"));
	}

	@Test
	public void theLastBoundPlatformCannotBeUnbound() {
		// With Wechat set as bound, the test expects the screen to refuse to unbind it and the
		// server to keep "wx-1".
		account().getJSONObject("OAuthType").put("Wechat", "wx-1");
		ProfileActivity profile = openProfile();
		ServerRule.await(() -> app.getString(R.string.oauth_on).equals(text(profile, R.id.tv_oauth_wechat)));
		click(profile, R.id.tv_oauth_wechat);
		assertEquals(app.getString(R.string.oauth_unbind_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("wx-1", account().getJSONObject("OAuthType").getString("Wechat"));
	}

	@Test
	public void aPickedAndCroppedPictureBecomesTheShopLogo() throws Exception {
		ProfileActivity profile = openProfile();
		click(profile, R.id.arrow_profile_header);
		Intent picker = awaitStarted(ImgFileListActivity.class);
		// The picker is asked for one picture.
		assertEquals(1, picker.getIntExtra("picSelectCount", 0));
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));
		// The picked path goes straight to the system crop as its data.
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("/sdcard/DCIM/a.jpg", crop.getData().getPath());

		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped());
		// The crop result is uploaded; the store's logo then points to the upload path.
		ServerRule.await(() -> store("1001").getString("storeLogo").contains("/upload/"));
		String logo = store("1001").getString("storeLogo");
		// The saved shop must hold the same logo address as the server.
		ServerRule.await(() -> logo.equals(com.alibaba.fastjson.JSON.parseObject(prefs.getStringValue("myshop")).getString("storeLogo")));
		// The uploaded logo must be served back by the stub server.
		assertEquals(200, ((HttpURLConnection) new URL(logo).openConnection()).getResponseCode());
	}

	@Test
	public void theLevelNameRowOpensTheLevelListWhichIsKept() {
		// A sale amount of 21000 makes level 4, passed on with the amount itself.
		store("1001").put("saleAmount", "21000.00");
		ProfileActivity profile = openProfile();
		click(profile, R.id.arrow_profile_level);
		ShopLevelActivity2 level = awaitOpened(ShopLevelActivity2.class);
		click(level, R.id.aiv_level_name);
		Intent request = awaitStarted(ShopLevelActivity.class);
		assertEquals(4, request.getIntExtra("shopLevel", 0));
		assertEquals(21000, request.getIntExtra("saleAmount", 0));
		ShopLevelActivity levels = Robolectric.buildActivity(ShopLevelActivity.class, request).setup().get();
		ExpandableListView list = (ExpandableListView) levels.findViewById(R.id.expand_lv);
		ServerRule.await(() -> list.getExpandableListAdapter().getGroupCount() == 6);
		assertTrue(list.isGroupExpanded(2)); // highest first: level 4 is the third
		// Only the shop's own level starts expanded.
		assertFalse(list.isGroupExpanded(0));

		// The first screen above loaded the list, so a saved copy exists for this one to show.
		Contents.setBaseUrl("http://127.0.0.1:1"); // the server can't be reached: the saved copy shows
		levels = Robolectric.buildActivity(ShopLevelActivity.class, request).setup().get();
		assertEquals(6, ((ExpandableListView) levels.findViewById(R.id.expand_lv)).getExpandableListAdapter().getGroupCount());
	}

	/** The shop settings list the owner's pictures; a tap opens one. */
	private ShopSettingActivity pictures() {
		ShopSettingActivity settings = Robolectric.setupActivity(ShopSettingActivity.class);
		GridView grid = (GridView) settings.findViewById(R.id.gv_pictures);
		// Waits until the owner's pictures have loaded into the grid.
		ServerRule.await(() -> grid.getAdapter().getCount() > 0);
		return settings;
	}

	private PreviewPicSingleActivity openPicture(ShopSettingActivity settings, int position) {
		GridView grid = (GridView) settings.findViewById(R.id.gv_pictures);
		// No item view is passed; the position also serves as the item id.
		grid.performItemClick(null, position, position);
		return awaitOpened(PreviewPicSingleActivity.class);
	}

	@Test
	public void aPictureIsDeletedAfterConfirmingOrBecomesTheLogo() {
		PreviewPicSingleActivity pic = openPicture(pictures(), 0);
		// The delete asks first; confirming finishes the preview with delpic set, and the server
		// keeps one picture for the store.
		click(pic, R.id.iv_search);
		CommonTipDialog dialog = (CommonTipDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.common_delete_pic), ((TextView) dialog.findViewById(R.id.tv_first_line)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick();
		ServerRule.await(pic::isFinishing);
		assertEquals(app.getString(R.string.del_personalimage_success), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(pic).getResultIntent().getBooleanExtra("delpic", false));
		assertEquals(1, server.server().data().findAll("personalImages", "storeid", "1001").size());

		pic = openPicture(pictures(), 0);
		// Setting a picture as the logo goes through the crop, then uploads.
		click(pic, R.id.bt_setlogo);
		Intent crop = shadowOf(pic).getNextStartedActivity();
		shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, cropped());
		awaitToast(app.getString(R.string.set_storelogo_success));
		assertTrue(store("1001").getString("storeLogo").startsWith(server.server().url() + "/upload/"));
		// the saved shop, from which the shop and "me" tabs draw the logo, holds it too
		assertEquals(store("1001").getString("storeLogo"), com.alibaba.fastjson.JSON.parseObject(prefs.getStringValue("myshop")).getString("storeLogo"));
	}

	@Test
	public void deletingAPictureTheServerNoLongerHasFailsAndStays() {
		ShopSettingActivity settings = pictures();
		// The picture is removed on the server after the grid loaded, so the grid still offers it;
		// the test opens position 1 expecting that picture.
		server.server().data().remove("personalImages", "id", 2);
		PreviewPicSingleActivity pic = openPicture(settings, 1);
		click(pic, R.id.ll_top_search);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		awaitToast(app.getString(R.string.del_personalimage_fail));
		// The failed delete shows a toast and keeps the preview open.
		assertFalse(pic.isFinishing());
	}

	@Test
	public void aFailedPullOfStarShopsAsksForThatPageAgain() {
		MoreStarStoreActivity stars = Robolectric.setupActivity(MoreStarStoreActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) stars.findViewById(R.id.lv_shop);
		GridView grid = pull.getRefreshableView();
		// The first page of star shops holds 9.
		ServerRule.await(() -> grid.getAdapter().getCount() == 9);
		server.down();
		pull.setRefreshing();
		awaitToast(R.string.common_network_timeout);
		server.up();
		pull.setRefreshing();
		// The retried refresh must ask for the same page and bring the count to 10.
		ServerRule.await(() -> grid.getAdapter().getCount() == 10);
	}

	@Test
	public void aClosedStarShopLeavesNoThreadsBehind() {
		// Snapshot of live threads before the shop screen opens.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<StarShopInfoActivity> shop = Robolectric.buildActivity(StarShopInfoActivity.class,
				new Intent().putExtra("storeid", "2001").putExtra("name", "星光美妆店")).setup();
		ServerRule.await(() -> "星光".equals(text(shop.get(), R.id.et_nickname)));
		shop.pause().stop().destroy();
		// Threads named with the "pool-" prefix of executor default thread names, and new since
		// the snapshot, must all end after destroy.
		ServerRule.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
	}

	@Test
	public void aChatRowOfASenderWithoutLogoDropsTheAvatarItShowed() {
		ChatActivity chat = ServerRule.open(ChatActivity.class, new Intent().putExtra("storeid", "2001").putExtra("name", "星光美妆店"));
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("在吗");
		click(chat, R.id.btn_send);
		ServerRule.await(() -> messages.getAdapter().getCount() == 1);
		View row = messages.getAdapter().getView(0, null, messages);
		ImageView head = (ImageView) row.findViewById(R.id.iv_chat_head);
		// The sender's logo is shown as a rounded drawable once loaded.
		ServerRule.await(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// The owner's logo is cleared on the server before the next message.
		store("1001").put("storeLogo", "");
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("还在吗");
		click(chat, R.id.btn_send);
		ServerRule.await(() -> messages.getAdapter().getCount() == 2);
		// Rebinding row 0 into the same recycled view must clear the avatar it showed, not keep
		// the earlier drawable.
		messages.getAdapter().getView(0, row, messages);
		assertNull(head.getDrawable());
	}

	@Test
	public void starShopsPageRankSearchAndChat() {
		MainActivity.index = 4;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.aiv_star_store);
		MoreStarStoreActivity stars = awaitOpened(MoreStarStoreActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) stars.findViewById(R.id.lv_shop);
		GridView grid = pull.getRefreshableView();
		ServerRule.await(() -> grid.getAdapter().getCount() == 9);
		// A pull loads the second page: 9 + 1 = 10.
		pull.setRefreshing();
		ServerRule.await(() -> grid.getAdapter().getCount() == 10);
		// The pull is ended by hand so setRefreshing can start another one.
		pull.onRefreshComplete();
		pull.setRefreshing();
		// With no more shops a third pull only shows a toast, and the count stays 10.
		awaitToast(app.getString(R.string.no_more_store));
		assertEquals(10, grid.getAdapter().getCount());

		click(stars, R.id.tv_rank);
		SalesOrderActivity rank = awaitOpened(SalesOrderActivity.class);
		ListView ranking = (ListView) rank.findViewById(R.id.lv_sales_order);
		// The ranking lists every store on the server.
		ServerRule.await(() -> ranking.getAdapter().getCount() == server.server().data().list("stores").size());
		click(stars, R.id.ll_search);
		SearchActivity search = awaitOpened(SearchActivity.class);
		// Search opened from the star shops page is started with type 2.
		assertEquals(2, search.getIntent().getIntExtra("type", 0));
		((EditText) search.findViewById(R.id.et_keyword)).setText("花语");
		click(search, R.id.tv_search);
		GridView found = (GridView) search.findViewById(R.id.gv_goods);
		// The keyword matches one shop, whose tile opens its info page.
		ServerRule.await(() -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		assertEquals("花语鲜花坊" + app.getString(R.string.star_shop_info), text(awaitOpened(StarShopInfoActivity.class), R.id.tv_top_title));

		// The first star shop tile opens that shop's info, which loads its nickname and
		// introduction.
		grid.getAdapter().getView(0, null, grid).performClick();
		StarShopInfoActivity shop = awaitOpened(StarShopInfoActivity.class);
		ServerRule.await(() -> "星光".equals(text(shop, R.id.et_nickname)));
		assertEquals("星光美妆店" + app.getString(R.string.star_shop_info), text(shop, R.id.tv_top_title));
		assertEquals("十年美妆经验", text(shop, R.id.et_introduce));

		click(shop, R.id.star_shop_message);
		ChatActivity chat = awaitOpened(ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("你好, 有货吗?");
		click(chat, R.id.btn_send);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		ServerRule.await(() -> messages.getAdapter().getCount() == 1);
		// The sent message is stored with its content and the receiving store's id, 2001.
		assertEquals("你好, 有货吗?", ((JSONObject) server.server().data().list("chatMessages").get(0)).getString("Content"));
		assertEquals("2001", ((JSONObject) server.server().data().list("chatMessages").get(0)).getString("ToStoreId"));
	}
}
