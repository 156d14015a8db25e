/*
 * Lists the shop's sold orders. onCreate builds the list with an empty-state text and posts once
 * to the sold-orders path, and the reply's Data array goes into the LogisticsAdapter. The path
 * also serves as the request tag, so onDestroy can cancel a load that is still under way. Tapping
 * any row opens the order detail screen.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.LogisticsAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的销售: the orders sold by the shop (goods, price, delivery address); a row opens the order
 * detail.
 */
public class ActMySell extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Used both as the server path and as the Volley tag; the cancelRequest in onDestroy relies on
	 * the two being the same.
	 */
	private static final String PATH = "/StoreServer/Store/GainSoldOrders";

	private LogisticsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		initTopView();
		setTopViewTitleBack(getString(R.string.shop_menu1));
		ListView list = (ListView) findViewById(R.id.lv_list);
		TextView empty = (TextView) findViewById(R.id.tv_empty);
		empty.setText(R.string.shop_orders_empty);
		list.setEmptyView(empty);
		mAdapter = new LogisticsAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		loadOrders();
	}

	private void loadOrders() {
		// The dialog is dismissed in both callbacks, success and failure, so it never stays open
		// after a reply.
		LoadingDialog.showProgressDialog(mContext);
		VolleyHelper.post(PATH, PATH, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				LoadingDialog.dismissProgressDialog();
				// needData is false, so an accepted reply with no Data still reaches the adapter;
				// a refused reply toasts its Message and leaves the list unchanged.
				if (handleHttpResult2(result, false, true)) {
					try {
						mAdapter.addJsonArray(new JSONArray(getServerData(result)));
					} catch (JSONException e) {
						// Data that is not a JSON array is handed to the adapter as an empty array
						// instead of breaking the callback.
						mAdapter.addJsonArray(new JSONArray());
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String error) {
				LoadingDialog.dismissProgressDialog();
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(mContext, OrderDetailActivity.class));
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(PATH);
		super.onDestroy();
	}
}
