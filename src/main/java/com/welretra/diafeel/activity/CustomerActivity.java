/*
 * Lists the shop's customers. onCreate sets up a two-line SimpleAdapter over mRows and posts once.
 * An accepted reply's Data array becomes one row per customer: the name, and a detail line built
 * from phone, order count and amount. The path is also the request tag, which onDestroy cancels.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 我的客户: the people who bought from the shop, with their number of orders and amount spent. */
public class CustomerActivity extends BaseActivity {
	private static final String PATH = "/StoreServer/Store/GainCustomers";

	/**
	 * Backing list of the SimpleAdapter; each map holds the keys "name" and "detail", bound to
	 * text1 and text2.
	 */
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		initTopView();
		setTopViewTitleBack(getString(R.string.shop_menu2));
		ListView list = (ListView) findViewById(R.id.lv_list);
		TextView empty = (TextView) findViewById(R.id.tv_empty);
		empty.setText(R.string.shop_customers_empty);
		list.setEmptyView(empty);
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2, new String[] { "name", "detail" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(mAdapter);
		loadCustomers();
	}

	private void loadCustomers() {
		LoadingDialog.showProgressDialog(mContext);
		VolleyHelper.post(PATH, PATH, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				LoadingDialog.dismissProgressDialog();
				// A refused reply leaves the old rows in place; only an accepted one clears them.
				if (!handleHttpResult2(result, false, true)) {
					return;
				}
				// Cleared before parsing, so a failure partway leaves the rows read up to that
				// point. For example, if the second entry is not an object, only the first row
				// shows.
				mRows.clear();
				try {
					JSONArray customers = new JSONArray(getServerData(result));
					for (int i = 0; i < customers.length(); i++) {
						JSONObject c = customers.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						row.put("name", c.optString("name"));
						// Missing fields fall back to "" from optString and 0 from optInt, so a
						// customer with no orderCount shows 0 orders.
						row.put("detail", getString(R.string.shop_customer_detail, c.optString("phone"),
								c.optInt("orderCount"), c.optString("amount")));
						mRows.add(row);
					}
				} catch (JSONException e) {
					// no rows to show
				}
				// Runs even when parsing failed, so the list shows whatever mRows now holds.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String error) {
				LoadingDialog.dismissProgressDialog();
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(PATH);
		super.onDestroy();
	}
}
