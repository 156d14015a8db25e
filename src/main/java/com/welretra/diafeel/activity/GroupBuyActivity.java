/*
 * Lists the owner's group buys. The list starts empty and shows its empty view until the one
 * request to the server returns; then the adapter gets the reply's Data array. The request carries
 * TAG so onDestroy can cancel it.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.MyGroupAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** My group buys, each with its state (MyGroupAdapter). */
public class GroupBuyActivity extends BaseActivity {
	private static final String TAG = "GroupBuyActivity";

	private MyGroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy);
		initTopView();
		setTopViewTitleBack(getString(R.string.mygroup_title));
		ListView list = (ListView) findViewById(R.id.lv_group_buy);
		list.setEmptyView(findViewById(R.id.tv_group_buy_empty));
		// Starts with an empty array so the list can be attached before the reply arrives.
		mAdapter = new MyGroupAdapter(new JSONArray(), this);
		list.setAdapter(mAdapter);
		VolleyHelper.post(TAG, "/StoreServer/GroupBuy/GainMyGroupBuys", new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (!handleHttpResult2(result, false, true)) {
					return;
				}
				try {
					// getJSONArray throws when Data is missing or not an array, which ends in the
					// time-out toast.
					mAdapter.setData(new JSONObject(result).getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					showToast(R.string.common_network_timeout);
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(TAG);
		super.onDestroy();
	}
}
