package com.welretra.diafeel.activity;

import java.util.HashMap;

/** The goods of an activity in one column: extras "hot_view" (the activity's id) and "activityName". */
public class SalesBestSingleActivity extends GoodsListActivity {

	@Override
	protected String getListTitle() {
		return getIntent().getStringExtra("activityName");
	}

	@Override
	protected String getPath() {
		return "/ProductServer/Product/GainActivityProducts";
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		params.put("activityId", getIntent().getStringExtra("hot_view"));
	}

	@Override
	protected int getNumColumns() {
		return 1;
	}
}
