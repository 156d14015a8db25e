/*
 * Shows the confirmation screen after a verification is submitted. Its top-bar action saves 1
 * under "key_isidentity" in shared preferences, then closes the screen through onFinish.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.SharedPreferencesUtil;

public class NameAuthDoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_authentication_done);
		mContext = this;
		initTopView();
	}
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(mContext.getResources()
				.getString(R.string.common_commit_succeed), getString(R.string.common_complete),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The preference is written before onFinish, so it is already saved when
						// the screen closes.
						SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isidentity", 1);
						onFinish();
					}
				});
	}
	
}
