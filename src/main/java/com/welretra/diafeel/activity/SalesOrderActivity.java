/*
 * Fetches the shop ranking once in onCreate and shows it through an inner adapter that reads the
 * activity's ranking array directly. The path doubles as the request tag so onDestroy can cancel
 * it. Only a reply that handleHttpResult2 accepts replaces the array.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop ranking: shops by sales, best first ({"storeName", "saleAmount"} rows). */
public class SalesOrderActivity extends BaseActivity {
	private static final String URL_RANKING = "/StoreServer/Store/GetStoreRanking";
	/**
	 * Starts empty, so the adapter reports zero rows until the reply arrives; on success it is
	 * replaced, not appended to.
	 */
	private JSONArray ranking = new JSONArray();
	private RankingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_order);
		initTopView();
		setTopViewTitleBack(getString(R.string.sales_order_title));
		adapter = new RankingAdapter();
		((ListView) findViewById(R.id.lv_sales_order)).setAdapter(adapter);
		// The path is passed both as the tag and as the path.
		VolleyHelper.post(URL_RANKING, URL_RANKING, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (handleHttpResult2(result, true, true)) {
					try {
						// Reassigning the field is enough, because the adapter reads ranking on
						// every call and keeps no copy.
						ranking = new JSONObject(result).getJSONArray("Data");
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						showToast(R.string.common_network_timeout);
					}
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
		VolleyHelper.cancelRequest(URL_RANKING);
		super.onDestroy();
	}

	private class RankingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the outer field each time, so it follows the reassignment in onSucceed.
			return ranking.length();
		}

		@Override
		public Object getItem(int position) {
			return ranking.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and reused; every text is set below, so a reused row
			// doesn't keep old values.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_sales_order, parent, false);
			}
			// The rank shown is position + 1, e.g. the first row shows 1; the order is the one the
			// server sent.
			JSONObject store = ranking.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_rank_no)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.tv_store_name)).setText(store.optString("storeName"));
			((TextView) convertView.findViewById(R.id.tv_sale_amount)).setText(store.optString("saleAmount"));
			return convertView;
		}
	}
}
