/*
 * Shows the state of the bank card and the state of the real-name check, read from the integer
 * preferences "key_isbank" and "key_isidentity". Each stored value is used as an index into its
 * own table of string resources.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.ArrowItemView;

/**
 * What is missing before a withdrawal: the bank card and the real-name check, with their states as the wallet
 * last saved them (key_isbank, key_isidentity).
 */
public class WithdrawFailActivity extends BaseActivity {
	/**
	 * Index 0 means no card and index 4 means bound. The two tables order their states
	 * differently: here index 2 is in progress, while in IDENTITY_STATES index 2 is succeeded.
	 */
	private static final int[] BANK_STATES = { R.string.validate_no_bank, R.string.validate_approve_ongoing,
			R.string.validate_ongoing, R.string.validate_fail, R.string.validate_succeed_bank };
	private static final int[] IDENTITY_STATES = { R.string.validate_no_nameauth, R.string.validate_approve_ongoing,
			R.string.validate_succeed_nameauth, R.string.validate_fail };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_fail);
		initTopView();
		setTopViewTitleBack(getString(R.string.withdraw_fail_title));
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(mContext);
		((ArrowItemView) findViewById(R.id.aiv_bank)).setMiddleText(
				getString(state(BANK_STATES, prefs.getIntegerValue("key_isbank"))));
		((ArrowItemView) findViewById(R.id.aiv_identity)).setMiddleText(
				getString(state(IDENTITY_STATES, prefs.getIntegerValue("key_isidentity"))));
	}

	/**
	 * A stored value outside the table falls back to the first entry. For example, a bank value of
	 * 4 gives validate_succeed_bank, but an identity value of 4 is past the end and gives
	 * validate_no_nameauth.
	 */
	private static int state(int[] states, int key) {
		return key >= 0 && key < states.length ? states[key] : states[0];
	}
}
