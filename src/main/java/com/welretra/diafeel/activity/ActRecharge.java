/*
 * Recharges a phone number from the available money. onClick checks that both fields are filled,
 * then postForm sends phone and amount. An accepted reply toasts the server's message, flags the
 * wallet page and closes the screen. onDestroy cancels the request by its path tag.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ContactListAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import java.util.HashMap;

/**
 * 手机充值: a phone number (the field suggests contacts by number) and an amount, paid from the available money.
 */
public class ActRecharge extends BaseActivity {
	private static final String URL_RECHARGE = "/FinanceServer/Finance/PhoneRecharge";
	private AutoCompleteTextView actv_phone;
	private EditText et_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initTopView();
		setTopViewTitleBack(getString(R.string.recharge_title));
		actv_phone = (AutoCompleteTextView) findViewById(R.id.actv_phone);
		actv_phone.setAdapter(new ContactListAdapter(this, null, 0));
		et_amount = (EditText) findViewById(R.id.et_amount);
		findViewById(R.id.bt_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs first so a tap on the back bar still closes the screen; for any view other than the
		// recharge button, the method stops right after it.
		super.onClick(v);
		if (v.getId() != R.id.bt_recharge) {
			return;
		}
		String phone = actv_phone.getText().toString().trim();
		String amount = et_amount.getText().toString().trim();
		// Only emptiness is checked here; the amount goes to the server as typed, trimmed of
		// spaces.
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.recharge_phone_null);
			return;
		}
		if (TextUtils.isEmpty(amount)) {
			showToast(R.string.recharge_amount_null);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("amount", amount);
		postForm(URL_RECHARGE, params, new OnAccepted() {
			@Override
			public void onAccepted(String result) {
				showServerMessage(result);
				// Set before finish so the wallet page, which reads this static flag, can tell
				// that a recharge went through.
				WalletFragment.needRefresh = true;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(URL_RECHARGE);
		super.onDestroy();
	}
}
