/*
 * Shows an order detail screen whose only behaviour here is its top bar. It finds the back, title
 * and share views, shows all three, and sets a fixed title. Back finishes the activity and share
 * shows a toast. No order data is loaded by this code.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;

public class OrderDetailActivity extends BaseActivity {


	private TextView tv_top_title;
	private LinearLayout ll_back;
	private LinearLayout img_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_order_detail);
		initTopView();
	}

	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		img_share = (LinearLayout) findViewById(R.id.img_share);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		img_share.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		});
		tv_top_title.setText("孙二娘的店铺");
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "分享该晒单", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	

}
