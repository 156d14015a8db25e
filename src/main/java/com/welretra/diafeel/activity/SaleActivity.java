package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * 销售管理: the shop's order rate from the sales figures saved at login ("ordernum": the number of
 * "sales_json"'s myorderrate without "%").
 */
public class SaleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);
		initTopView();
		setTopViewTitleBack(getString(R.string.shop_menu4));
		String ordernum = getIntent().getStringExtra("ordernum");
		((TextView) findViewById(R.id.tv_order_rate)).setText(getString(R.string.shop_order_rate, ordernum == null ? "0.0" : ordernum));
	}
}
