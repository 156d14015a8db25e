/*
 * Loads one group buy by its guid and fills the header fields and a member list from the reply's
 * Data object. The request is posted in onCreate and tagged with TAG so onDestroy can cancel it.
 * Only a reply that handleHttpResult2 accepts reaches show.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.DetailGroupBuyAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A group buy (extra "guid"): its goods, price, state and the members who joined it. */
public class MyDetailGroupBuyActivity extends BaseActivity {
	private static final String TAG = "MyDetailGroupBuyActivity";
	/**
	 * Indexed by the reply's Status: status 2 shows mygroup_state_2, and values outside 0..4 show
	 * nothing.
	 */
	private static final int[] STATES = { R.string.mygroup_state_0, R.string.mygroup_state_1,
			R.string.mygroup_state_2, R.string.mygroup_state_3, R.string.mygroup_state_4 };

	private DetailGroupBuyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail_group_buy);
		initTopView();
		setTopViewTitleBack(getString(R.string.mygroup_detail_title));
		// Starts empty; show() later replaces its data with the member names.
		mAdapter = new DetailGroupBuyAdapter(this, new ArrayList<String>());
		((ListView) findViewById(R.id.lv_members)).setAdapter(mAdapter);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", getIntent().getStringExtra("guid"));
		VolleyHelper.post(TAG, "/StoreServer/GroupBuy/GainGroupBuyDetail", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (handleHttpResult2(result, true, true)) {
					show(result);
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	private void show(String result) {
		try {
			// getJSONObject throws when Data isn't an object, which ends in the time-out toast.
			JSONObject g = new JSONObject(result).getJSONObject("Data");
			((TextView) findViewById(R.id.tv_goods_name)).setText(g.optString("Article_Title"));
			((TextView) findViewById(R.id.tv_togetherprice)).setText(
					String.format(getString(R.string.mygroup_group_price), g.optString("Group_Price")));
			// optInt gives 0 for a missing or non-numeric Status, so such a reply shows state 0.
			int status = g.optInt("Status");
			((TextView) findViewById(R.id.tv_group_state)).setText(
					status >= 0 && status < STATES.length ? getString(STATES[status]) : "");
			// Members is required: without it the header fields set above stay, but the count and
			// list aren't updated.
			JSONArray members = g.getJSONArray("Members");
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < members.length(); i++) {
				names.add(members.getString(i));
			}
			((TextView) findViewById(R.id.tv_member_count)).setText(getString(R.string.mygroup_members, names.size()));
			// The count is names.size(), so it always matches the rows given here.
			mAdapter.updateData(names);
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			showToast(R.string.common_network_timeout);
		}
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(TAG);
		super.onDestroy();
	}
}
