/*
 * Shows a help page whose top bar has a visible back control that closes the activity, with the
 * title text drawn in the bundled zhunyuan font.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.FontUtil;

public class FinanceDiamondActivity extends BaseActivity {
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_diamond);
		mContext = this;
		initTopBar();
	}

	/**
	 * Only the top bar is set up in code; the page body comes entirely from the
	 * activity_finance_diamond layout, and no other views are looked up.
	 */
	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_top_title.setText(R.string.my_dou_help_content);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}
}
