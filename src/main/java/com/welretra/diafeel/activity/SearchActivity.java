package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welretra.diafeel.R;

import java.util.HashMap;

/** Goods search: a keyword (name or brand) lists the matching goods; an empty keyword gets a toast. */
public class SearchActivity extends GoodsListActivity {

	private EditText et_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ll_search_bar).setVisibility(View.VISIBLE);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.tv_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_search) {
			if (TextUtils.isEmpty(et_keyword.getText().toString().trim())) {
				showToast(R.string.search_empty_keyword);
			} else {
				loadGoods();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected String getListTitle() {
		return getString(R.string.search_go);
	}

	@Override
	protected String getPath() {
		return "/ProductServer/Product/SearchProducts";
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		params.put("keyword", et_keyword.getText().toString().trim());
	}

	@Override
	protected boolean loadsAtOnce() {
		return false;
	}
}
