package com.welretra.diafeel.activity;

import android.text.TextUtils;

import com.welretra.diafeel.R;

/**
 * A goods' web page (its detail, comments or a group buy): the "url" extra in a WebView, titled
 * with the "title" extra or, when none is given, "Goods detail".
 */
public class GoodsDetailMoreActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		String title = getIntent().getStringExtra("title");
		return TextUtils.isEmpty(title) ? getString(R.string.goods_detail_more_title) : title;
	}
}
