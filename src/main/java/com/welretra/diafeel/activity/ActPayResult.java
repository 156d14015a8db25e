package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * The result of a payment or top-up: PayResultTitle (the outcome), PayResultMessage (notes) and
 * PayResultType (1 succeeded, otherwise failed).
 */
public class ActPayResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		initTopView();
		boolean ok = getIntent().getIntExtra("PayResultType", 0) == 1;
		setTopViewTitleBack(getString(ok ? R.string.pay_result_succeed : R.string.pay_result_fail));
		((TextView) findViewById(R.id.tv_pay_result_title)).setText(getIntent().getStringExtra("PayResultTitle"));
		((TextView) findViewById(R.id.tv_pay_result_message)).setText(getIntent().getStringExtra("PayResultMessage"));
	}
}
