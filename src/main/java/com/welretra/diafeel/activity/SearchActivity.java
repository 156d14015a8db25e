/*
 * Reuses the goods list screen with a search bar shown and no load on open. Each tap on search
 * with a non-empty keyword runs loadGoods, which takes its path from getPath and its keyword from
 * putParams. For type 2 the grid's adapter is swapped for a shop adapter. That choice then decides
 * the path, how the list is updated and how shop cells open.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.StarStoreAdapter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Search by a keyword; an empty keyword gets a toast. Extra "type": 1 (default) goods, by name or brand;
 * 2 shops, by name, in the star shops' cells, a shop opening its StarShopInfoActivity.
 */
public class SearchActivity extends GoodsListActivity {

	private EditText et_keyword;
	private StarStoreAdapter mShopAdapter; // set for a shop search

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ll_search_bar).setVisibility(View.VISIBLE);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.tv_search).setOnClickListener(this);
		// The swap comes after super.onCreate set the goods adapter; since loadsAtOnce is false,
		// no load has started yet.
		if (getIntent().getIntExtra("type", 1) == 2) {
			mShopAdapter = new StarStoreAdapter(this);
			gv_goods.setAdapter(mShopAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_search) {
			// Only checks that the trimmed text is non-empty; putParams reads and trims it again
			// when the request is built.
			if (TextUtils.isEmpty(et_keyword.getText().toString().trim())) {
				showToast(R.string.search_empty_keyword);
			} else {
				loadGoods();
			}
		} else if (v.getId() == R.id.ll_starstore) {
			// Reads the shop's JSON from the clicked view's tag and opens its page with the name
			// and store_id.
			JSONObject shop = (JSONObject) v.getTag();
			Intent intent = new Intent(mContext, StarShopInfoActivity.class);
			intent.putExtra("name", shop.optString("storeName"));
			intent.putExtra("storeid", shop.optString("store_id"));
			startActivity(intent);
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
		// The adapter chosen in onCreate picks the path: the goods search unless a shop adapter
		// was set.
		return mShopAdapter == null ? "/ProductServer/Product/SearchProducts" : "/StoreServer/Store/SearchStores";
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		params.put("keyword", et_keyword.getText().toString().trim());
	}

	@Override
	protected void showList() {
		if (mShopAdapter == null) {
			super.showList();
		} else {
			// Shop rows also land in mGoods, since the base loader fills that field whatever the
			// path returns.
			mShopAdapter.setStarStoreJsonArray(mGoods);
			mShopAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean loadsAtOnce() {
		// False because no keyword exists yet when the screen opens.
		return false;
	}
}
