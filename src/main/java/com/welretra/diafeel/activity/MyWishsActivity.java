package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welretra.diafeel.R;

/** My wishes: the owner's wishes (WishNeedFragment); "add" at the top right writes a new one. */
public class MyWishsActivity extends BaseActivity {
	/** When true, the list reloads the next time this screen shows. */
	public static boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wishs);
		initTopView();
		setTopView(getString(R.string.wish_list_title), getString(R.string.wish_add), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, AddWishActivity.class));
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_wishs, new WishNeedFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		if (needRefresh) {
			needRefresh = false;
			WishNeedFragment.setNeedRefresh(true);
		}
		super.onResume();
	}
}
