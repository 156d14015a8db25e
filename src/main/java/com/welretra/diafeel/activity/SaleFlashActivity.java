/*
 * Lists a flash sale's goods by parsing the "data" extra on each call, taking the title from its
 * activityName and the request's activityId from its id.
 */
package com.welretra.diafeel.activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** The goods of a flash sale: extra "data", the activity's JSON text ("id", "activityName"). */
public class SaleFlashActivity extends GoodsListActivity {

	/**
	 * A missing or malformed extra gives an empty object, so the title and activity id become
	 * empty strings.
	 */
	private JSONObject data() {
		try {
			return new JSONObject(getIntent().getStringExtra("data"));
		} catch (JSONException | NullPointerException e) {
			return new JSONObject();
		}
	}

	@Override
	protected String getListTitle() {
		return data().optString("activityName");
	}

	@Override
	protected String getPath() {
		return "/ProductServer/Product/GainActivityProducts";
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		params.put("activityId", data().optString("id"));
	}
}
