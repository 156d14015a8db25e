/*
 * Robolectric tests for the store's bank-card binding, real-name check, micro-card top-up and
 * pickup cards, run against the ServerRule test server. Before each test storeid is set to the
 * seeded store. The helpers read screen text, wait for loading or toasts, and count list rows.
 * Most tests walk a form field by field and check the toast for each missing value, then check
 * both the screens that follow and the records held by server.server().data().
 */
package com.welretra.diafeel;

import static com.welretra.diafeel.ServerRule.awaitOpened;
import static com.welretra.diafeel.ServerRule.awaitToast;
import static com.welretra.diafeel.ServerRule.click;
import static com.welretra.diafeel.ServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.activity.ActPayResult;
import com.welretra.diafeel.activity.BindcardActivity;
import com.welretra.diafeel.activity.BindcardDoneActivity;
import com.welretra.diafeel.activity.BindcardListActivity;
import com.welretra.diafeel.activity.CardActivity;
import com.welretra.diafeel.activity.FinanceCommitMicroCardActivity;
import com.welretra.diafeel.activity.FinanceMicroCardActivity;
import com.welretra.diafeel.activity.FinanceTopupMircoCardActivity;
import com.welretra.diafeel.activity.ImgFileListActivity;
import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.NameAuthActivity;
import com.welretra.diafeel.activity.NameAuthDoneActivity;
import com.welretra.diafeel.dialog.ChoiseAreaDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.TitleEditView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

/** Bank card, real name, micro cards, pickup cards. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

	@Before
	public void loggedIn() {
		// Every test acts as this seeded store, and store() and the server lookups use the same
		// id.
		prefs.putStringValue("storeid", "1001");
	}

	private JSONObject store() {
		// Returns the server's live record for the store, read after a flow to check the flags it
		// set.
		return server.server().data().store("1001");
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// TitleEditView has its own text accessor; any other view is read as a TextView.
		return v instanceof TitleEditView ? ((TitleEditView) v).getText() : ((TextView) v).getText().toString();
	}

	private void clickExpecting(Activity a, int id, int toast) {
		click(a, id);
		awaitToast(app.getString(toast));
	}

	private static void awaitLoaded() {
		// The condition holds as soon as the static flag reports no loading dialog, so it is also
		// met when none was ever shown.
		ServerRule.await(() -> !LoadingDialog.isShowing());
	}

	/**
	 * Clicks a row with no view, passing the position as the row id too.
	 */
	private static void pick(ChoiseAreaDialog d, int list, int position) {
		((ListView) d.findViewById(list)).performItemClick(null, position, position);
	}

	/** The rows of a pull-to-refresh list (without its header row). */
	private static int rows(Activity a, int id) {
		ListAdapter adapter = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
		// Excludes the header row: an adapter holding the header and one card gives 2 - 1 = 1, and
		// a list with no adapter yet counts 0.
		return adapter == null ? 0 : adapter.getCount() - 1;
	}

	@Test
	public void bindBankCard() {
		BindcardActivity form = Robolectric.setupActivity(BindcardActivity.class);
		// Each commit made while a field is still empty is refused with that field's own message,
		// in the order the fields are filled.
		clickExpecting(form, R.id.btn_commit, R.string.bankcard_account_null);
		type(form, R.id.tev_bankcard_account, "Li Xiaomei");
		clickExpecting(form, R.id.btn_commit, R.string.bankcard_number_null);
		type(form, R.id.tev_bankcard_number, "6222020200112233445");
		clickExpecting(form, R.id.btn_commit, R.string.bankcard_start_null);
		type(form, R.id.tev_bankcard_start, "ICBC");
		clickExpecting(form, R.id.btn_commit, R.string.bankcard_branch_null);
		type(form, R.id.tev_bankcard_branch, "Tianhe branch");
		clickExpecting(form, R.id.btn_commit, R.string.bankcard_address_null);

		((TitleEditView) form.findViewById(R.id.tev_bankcard_address)).getEditText()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The address field opens the area dialog on touch instead of taking typed text, so a down
		// event is sent to it before the dialog is read.
		ChoiseAreaDialog area = (ChoiseAreaDialog) ShadowDialog.getLatestDialog();
		pick(area, R.id.lv_province, 0);
		pick(area, R.id.lv_city, 0);
		area.findViewById(R.id.btn_area_ok).performClick();
		// Province and city alone are refused, and the dialog stays open until a county is chosen.
		assertEquals(app.getString(R.string.choise_full_area), ShadowToast.getTextOfLatestToast());
		assertTrue(area.isShowing());
		pick(area, R.id.lv_county, 1);
		area.findViewById(R.id.btn_area_ok).performClick();
		assertFalse(area.isShowing());
		assertEquals("广东省 广州市 越秀区", text(form, R.id.tev_bankcard_address));

		click(form, R.id.btn_commit);
		DialogFragment[] done = new DialogFragment[1];
		// Stores the success dialog it finds while testing for it; the array lets the lambda
		// assign it.
		ServerRule.await(() -> (done[0] = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("bindbankcard")) != null);
		ShadowLooper.idleMainLooper();
		done[0].getView().findViewById(R.id.btn_positive).performClick();
		// The server record keeps the county as Area, and the store's isbank flag is set to 1.
		JSONObject card = server.server().data().find("bankcards", "storeid", 1001);
		assertEquals("越秀区", card.getString("Area"));
		assertEquals(1, store().getIntValue("isbank"));

		BindcardDoneActivity doneScreen = awaitOpened(BindcardDoneActivity.class);
		click(doneScreen, R.id.tv_right_title);
		// The done screen's right button copies the bank state into the key_isbank preference
		// before finishing.
		assertEquals(1, prefs.getIntegerValue("key_isbank"));
		assertTrue(doneScreen.isFinishing());

		BindcardListActivity list = Robolectric.setupActivity(BindcardListActivity.class);
		ServerRule.await(() -> rows(list, R.id.lv_pull) == 1);
		// With a card bound, the list hides its add button.
		assertEquals(View.GONE, list.findViewById(R.id.tv_right_title).getVisibility());
	}

	/** State 0 offers "add" without asking the server; state 3 (refused) offers "edit", which loads the card for a resubmit. */
	@Test
	public void bankListOffersAddOrEditByState() {
		BindcardListActivity none = Robolectric.setupActivity(BindcardListActivity.class);
		assertEquals(app.getString(R.string.wallet_bindcard_add), text(none, R.id.tv_right_title));
		assertEquals(0, rows(none, R.id.lv_pull));

		// An insertion-ordered fastjson object. The later wait on card.getString reads this same
		// instance, so the server's update has to reach it.
		JSONObject card = new JSONObject(true);
		card.put("storeid", 1001);
		for (String[] kv : new String[][] {{"accountholder", "Li"}, {"bankType", "Debit card"}, {"bankCardcode", "6222000011112222"},
				{"bankName", "ICBC"}, {"bankSubbranch", "Tianhe"}, {"province", "浙江省"}, {"city", "杭州市"}, {"Area", "西湖区"}}) {
			card.put(kv[0], kv[1]);
		}
		int id = server.server().data().add("bankcards", card).getIntValue("id");
		// The list screen takes the card state and the card id from these preferences.
		prefs.putIntegerValue("key_isbank", 3);
		prefs.putIntegerValue("key_isbank_id", id);
		BindcardListActivity refused = Robolectric.setupActivity(BindcardListActivity.class);
		ServerRule.await(() -> rows(refused, R.id.lv_pull) == 1);
		assertEquals(app.getString(R.string.layout_dialog_edit), text(refused, R.id.tv_right_title));

		click(refused, R.id.tv_right_title);
		BindcardActivity edit = awaitOpened(BindcardActivity.class);
		// The form loads the card asynchronously, so the test waits for the address before reading
		// the other fields.
		ServerRule.await(() -> "浙江省 杭州市 西湖区".equals(text(edit, R.id.tev_bankcard_address)));
		assertEquals("6222000011112222", text(edit, R.id.tev_bankcard_number));
		type(edit, R.id.tev_bankcard_branch, "Xihu branch");
		click(edit, R.id.btn_commit);
		ServerRule.await(() -> "Xihu branch".equals(card.getString("bankSubbranch")));
		// The resubmit updates the existing record instead of adding a second one.
		assertEquals(1, server.server().data().findAll("bankcards", "storeid", 1001).size());
	}

	private void choosePhoto(NameAuthActivity a, int button, File photo) {
		click(a, button);
		// The photo button must start the picker, whose result is then supplied with one chosen
		// path under select_result.
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
		// The chosen photo is processed behind a loading dialog, which must close before the next
		// step.
		awaitLoaded();
	}

	@Test
	public void realNameSubmitAndReopen() throws Exception {
		File photo = File.createTempFile("idcard", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3, 4});
		}
		NameAuthActivity form = Robolectric.setupActivity(NameAuthActivity.class);
		type(form, R.id.tev_name, "李小美");
		type(form, R.id.tev_idnum, "44010619900101123X");
		// Each missing side of the ID is refused with its own message, front before back.
		clickExpecting(form, R.id.btn_commit, R.string.name_auth_idnum_photo0_null);
		choosePhoto(form, R.id.ib_front, photo);
		clickExpecting(form, R.id.btn_commit, R.string.name_auth_idnum_photo1_null);
		choosePhoto(form, R.id.ib_back, photo);
		click(form, R.id.btn_commit);

		NameAuthDoneActivity done = awaitOpened(NameAuthDoneActivity.class);
		// Submitting sets the store's isidentity flag on the server, and the done screen's right
		// button copies it into key_isidentity.
		assertEquals(1, store().getIntValue("isidentity"));
		click(done, R.id.tv_right_title);
		assertEquals(1, prefs.getIntegerValue("key_isidentity"));

		// Opened with isidentity 1, the form loads the saved name and number and hides its submit
		// button.
		NameAuthActivity again = Robolectric.buildActivity(NameAuthActivity.class,
				new Intent(app, NameAuthActivity.class).putExtra("isidentity", 1)).setup().get();
		ServerRule.await(() -> "李小美".equals(text(again, R.id.tev_name)));
		assertEquals("44010619900101123X", text(again, R.id.tev_idnum));
		assertEquals(View.GONE, again.findViewById(R.id.btn_commit).getVisibility());
	}

	@Test
	public void unreadablePhotoIsRefused() {
		NameAuthActivity form = Robolectric.setupActivity(NameAuthActivity.class);
		// A path that does not exist still comes back from the picker, and the failure toast is
		// checked once loading ends.
		choosePhoto(form, R.id.ib_front, new File("/no/such/photo.jpg"));
		assertEquals(app.getString(R.string.name_auth_commit_photo_fail), ShadowToast.getTextOfLatestToast());
	}

	private static void checkMicroCard(Activity topup, String number, String pwd) {
		type(topup, R.id.et_card_number, number);
		type(topup, R.id.et_card_pwd, pwd);
		click(topup, R.id.bt_check_microcard);
	}

	private BigDecimal available() {
		JSONObject finance = server.server().data().find("finance", "storeid", 1001);
		// A store with no finance record or no available_money counts as zero, so the
		// before-and-after sum still works.
		return finance == null || finance.getBigDecimal("available_money") == null ? BigDecimal.ZERO : finance.getBigDecimal("available_money");
	}

	@Test
	public void microCardTopUp() {
		FinanceMicroCardActivity micro = Robolectric.setupActivity(FinanceMicroCardActivity.class);
		// Waits for the seeded card balance to be shown before moving on to the top-up screen.
		ServerRule.await(() -> "12.5".equals(text(micro, R.id.tv_card_money)));
		click(micro, R.id.bt_next);
		FinanceTopupMircoCardActivity topup = awaitOpened(FinanceTopupMircoCardActivity.class);
		// The top-up screen's card list is filled from the server, and one entry is expected.
		ServerRule.await(() -> ((ListView) topup.findViewById(R.id.lv_shopcard)).getAdapter().getCount() == 1);

		checkMicroCard(topup, "8800000002", "000000");
		// The server refuses a wrong password with its own message.
		awaitToast("Wrong card number or password");
		checkMicroCard(topup, "8800000002", "222222");
		FinanceCommitMicroCardActivity commit = awaitOpened(FinanceCommitMicroCardActivity.class);
		// The correct pair opens the commit screen, showing the card's balance as the amount.
		assertEquals("100.00", text(commit, R.id.tev_money_number));
		BigDecimal before = available();
		click(commit, R.id.bt_commit_microcard);

		ActPayResult result = awaitOpened(ActPayResult.class);
		assertTrue(text(result, R.id.tv_pay_result_title).contains("100.00"));
		// compareTo is used because BigDecimal.equals also compares scale, so 100.00 and 100.0
		// would differ; the available money must rise by exactly 100.
		assertEquals(0, before.add(new BigDecimal("100.00")).compareTo(available()));
		// The top-up empties the card's balance.
		assertEquals("0.00", server.server().data().find("shopCards", "cardid", "8800000002").getString("balance"));
	}

	/** A card already moved in, or frozen, is refused with the server's reason. */
	@Test
	public void usedOrFrozenMicroCardIsRefused() {
		FinanceTopupMircoCardActivity topup = Robolectric.setupActivity(FinanceTopupMircoCardActivity.class);
		awaitLoaded();
		checkMicroCard(topup, "8800000003", "333333");
		awaitToast("This card is frozen");
		// Editing the server's record directly changes the card's state between the two tries, so
		// the same number and password get a different reason.
		server.server().data().find("shopCards", "cardid", "8800000003").put("valid", "1");
		server.server().data().find("shopCards", "cardid", "8800000003").put("balance", "0.00");
		checkMicroCard(topup, "8800000003", "333333");
		awaitToast("This card has been used up");
	}

	@Test
	public void pickupCards() {
		// The buy extra opens the screen in choose mode, where a card row can be returned to the
		// caller.
		CardActivity cards = Robolectric.buildActivity(CardActivity.class,
				new Intent(app, CardActivity.class).putExtra("buy", true)).setup().get();
		// ll_none becomes visible once the empty list has loaded.
		ServerRule.await(() -> cards.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
		click(cards, R.id.ll_card);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_add).getVisibility());
		type(cards, R.id.et_number, "6600000001");
		// A number without a password is refused locally.
		clickExpecting(cards, R.id.tv_confirm, R.string.card_add_error);
		type(cards, R.id.et_pwd, "123456");
		click(cards, R.id.tv_confirm);
		awaitToast("The card has been added");
		assertEquals(1, rows(cards, R.id.lv_card));
		assertEquals(View.GONE, cards.findViewById(R.id.ll_add).getVisibility());

		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.lv_card)).getRefreshableView();
		// Position 1 is the first card, after the header row.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.tv_use).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
		// Using a card ends the screen with RESULT_OK and puts the card's data, including its
		// number, in the card extra.
		assertTrue(shadowOf(cards).getResultIntent().getStringExtra("card").contains("6600000001"));
	}

	/** From "me" the cards are managed: another shop's card, or a wrong password, is not added; an added card offers no "use". */
	@Test
	public void pickupCardsFromMe() {
		// The static index, set before MainActivity is created, selects the page holding the cards
		// entry.
		MainActivity.index = 4;
		click(Robolectric.setupActivity(MainActivity.class), R.id.aiv_card);
		CardActivity cards = awaitOpened(CardActivity.class);
		awaitLoaded();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_top_title).getVisibility());
		click(cards, R.id.ll_card);
		type(cards, R.id.et_number, "6600000002");
		type(cards, R.id.et_pwd, "654321");
		click(cards, R.id.tv_confirm);
		awaitToast("This card has already been added");
		type(cards, R.id.et_number, "6600000001");
		type(cards, R.id.et_pwd, "000000");
		click(cards, R.id.tv_confirm);
		awaitToast("Wrong card number or password");
		// After a refused password the add form stays open for another try.
		assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_add).getVisibility());
		type(cards, R.id.et_pwd, "123456");
		click(cards, R.id.tv_confirm);
		awaitToast("The card has been added");
		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.lv_card)).getRefreshableView();
		// Row 1 is the first card after the header.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_use).getVisibility());
	}
}
