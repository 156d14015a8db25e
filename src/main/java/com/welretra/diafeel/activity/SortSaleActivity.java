package com.welretra.diafeel.activity;

import java.util.HashMap;

/** The goods of a category: extras "id" (int, the category) and "title". */
public class SortSaleActivity extends GoodsListActivity {

	@Override
	protected String getListTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected String getPath() {
		return "/ProductServer/Product/GetProductsByCategory";
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		params.put("categoryId", String.valueOf(getIntent().getIntExtra("id", 0)));
	}
}
