/*
 * Shows the withdrawable balance passed in by the caller and posts the typed amount to the
 * withdraw path. On acceptance it shows the server's message, raises the wallet tab's refresh flag
 * and closes. The withdraw path also serves as the tag that onDestroy cancels by.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.ZteUtil;

import java.util.HashMap;

/**
 * 申请提现: shows the available money handed in ("available_money") and sends the amount typed to the server,
 * which checks it and moves it out of the available money.
 */
public class FinanceWithdrawCashActivity extends BaseActivity {
	private static final String URL_WITHDRAW = "/FinanceServer/Finance/WithdrawCash";
	private EditText et_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_withdraw_cash);
		initTopView();
		setTopViewTitleBack(getString(R.string.withdraw_title));
		// A missing extra reads as 0, so the balance shows as zero instead of failing.
		double available = getIntent().getDoubleExtra("available_money", 0);
		((TextView) findViewById(R.id.tv_available_money)).setText(getString(R.string.withdraw_available,
				ZteUtil.getUnitMoney(available)));
		et_amount = (EditText) findViewById(R.id.et_amount);
		findViewById(R.id.bt_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.bt_commit) {
			return;
		}
		// Only emptiness is checked here: the trimmed text is sent as typed, e.g. " 12.50 " goes
		// as "12.50", and it is never parsed as a number on this side.
		String amount = et_amount.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			showToast(R.string.withdraw_amount_null);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("amount", amount);
		postForm(URL_WITHDRAW, params, new OnAccepted() {
			@Override
			public void onAccepted(String result) {
				showServerMessage(result);
				// Raised before closing, since the balance the wallet tab shows has just changed.
				WalletFragment.needRefresh = true;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels any request still tagged with the withdraw path before the screen goes away.
		VolleyHelper.cancelRequest(URL_WITHDRAW);
		super.onDestroy();
	}
}
