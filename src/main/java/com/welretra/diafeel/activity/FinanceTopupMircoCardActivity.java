/*
 * Tops up with a micro card. onCreate shows a loading dialog and starts a task that fetches the
 * owner's shop cards, and the button starts a task that checks the typed number and password. Both
 * tasks report to mHandler, which dismisses the dialog and dispatches on msg.what: 308 fills the
 * card list, 306 opens the commit screen with the checked card and the password, and 0 shows the
 * time-out text. cardPwd is stored on the click so the handler can pass it on.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ShopCardAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.CheckShoppingcardTask;
import com.welretra.diafeel.task.GainShoppingcardListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Micro-card top-up: the owner's shop cards, and a card number and password that the server
 * checks before FinanceCommitMicroCardActivity opens with the card (microcard_json) and the
 * password (cardpass).
 */
@SuppressLint("HandlerLeak")
public class FinanceTopupMircoCardActivity extends BaseActivity {

	private ShopCardAdapter mAdapter;
	private EditText et_card_number, et_card_pwd;
	/**
	 * Set when a check starts and read when its reply arrives; a later click overwrites it.
	 */
	private String cardPwd;

	/**
	 * Bound to the looper of the thread that creates the activity; the tasks deliver their results
	 * here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// A reply that parses but lacks the expected keys throws JSONException and gets the
			// same time-out toast as a network failure; any other what value only dismisses the
			// dialog.
			try {
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 308:
					showCards(msg.obj.toString());
					break;
				case 306:
					openCommit(msg.obj.toString());
					break;
				}
			} catch (JSONException e) {
				showToast(getString(R.string.common_network_timeout));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_topup_microcard);
		initTopView();
		setTopViewTitleBack(getString(R.string.wallet_microcard_topup));
		mAdapter = new ShopCardAdapter(this, new ArrayList<JSONObject>());
		((ListView) findViewById(R.id.lv_shopcard)).setAdapter(mAdapter);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		et_card_pwd = (EditText) findViewById(R.id.et_card_pwd);
		findViewById(R.id.bt_check_microcard).setOnClickListener(this);
		LoadingDialog.showProgressDialog(this, mHandler);
		new GainShoppingcardListTask(this, mHandler).execute();
	}

	private void showCards(String reply) throws JSONException {
		// Even an accepted reply must hold a Data array, or getJSONArray throws and the handler
		// shows the time-out toast.
		if (handleHttpResult2(reply, false, true)) {
			JSONArray cards = new JSONObject(reply).getJSONArray("Data");
			mAdapter.clear();
			for (int i = 0; i < cards.length(); i++) {
				mAdapter.add(cards.getJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void openCommit(String reply) throws JSONException {
		// needData is true, so the commit screen opens only for an accepted reply with non-empty
		// Data; a refusal toasts its Message.
		if (handleHttpResult2(reply, true, true)) {
			Intent intent = new Intent(this, FinanceCommitMicroCardActivity.class);
			intent.putExtra("microcard_json", new JSONObject(reply).getJSONObject("Data").toString());
			intent.putExtra("cardpass", cardPwd);
			startActivity(intent);
			// Closing this screen means going back from the commit screen does not return to this
			// form.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_check_microcard) {
			String number = et_card_number.getText().toString().trim();
			cardPwd = et_card_pwd.getText().toString().trim();
			// Both fields must be filled before any request is sent; the check itself happens on
			// the server.
			if (TextUtils.isEmpty(number) || TextUtils.isEmpty(cardPwd)) {
				showToast(R.string.microcard_input_null);
			} else {
				LoadingDialog.showProgressDialog(this, mHandler);
				new CheckShoppingcardTask(this, mHandler).execute(number, cardPwd);
			}
		}
	}
}
