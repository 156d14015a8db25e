/*
 * Shows the submit-succeeded screen. Tapping the top bar's complete button stores key_isbank as 1,
 * so later checks of that key in the bind and list screens see it as nonzero, and then closes
 * through onFinish.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.SharedPreferencesUtil;

public class BindcardDoneActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard_done);
		mContext = this;
		
		initTopView();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(mContext.getResources().getString(R.string.common_commit_succeed), getString(R.string.common_complete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank", 1);
						onFinish();
					}
				});
	}
}
