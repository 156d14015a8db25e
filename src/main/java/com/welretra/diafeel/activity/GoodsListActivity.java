package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.GoodsCellAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A list of goods from one server path under the common top bar (the goods of a category, of an activity, or
 * of a search): picture, name, price, and "in shop" when the owner's shop holds it. A goods opens its detail.
 * Subclasses give the title, the path and its params, and the number of columns.
 */
public abstract class GoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected GridView gv_goods;
	protected TextView tv_empty;
	protected JSONArray mGoods = new JSONArray();
	private final GoodsCellAdapter mAdapter = new GoodsCellAdapter();

	protected abstract String getListTitle();

	protected abstract String getPath();

	protected abstract void putParams(HashMap<String, String> params);

	protected int getNumColumns() {
		return 2;
	}

	/** Whether the goods load when the screen opens. */
	protected boolean loadsAtOnce() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		initTopView();
		setTopViewTitleBack(getListTitle());
		gv_goods = (GridView) findViewById(R.id.gv_goods);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		gv_goods.setNumColumns(getNumColumns());
		gv_goods.setEmptyView(tv_empty);
		gv_goods.setAdapter(mAdapter);
		gv_goods.setOnItemClickListener(this);
		if (loadsAtOnce()) {
			loadGoods();
		}
	}

	protected void loadGoods() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "100");
		putParams(params);
		VolleyHelper.post(getClass().getName(), getPath(), params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				try {
					mGoods = handleHttpResult2(result, false, true) ? new JSONObject(result).getJSONArray("Data") : new JSONArray();
				} catch (JSONException e) {
					mGoods = new JSONArray();
				}
				showList();
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	/** Shows the loaded rows (mGoods). */
	protected void showList() {
		mAdapter.setData(mGoods);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", mGoods.optJSONObject(position).optString("id"));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(getClass().getName());
		super.onDestroy();
	}
}
