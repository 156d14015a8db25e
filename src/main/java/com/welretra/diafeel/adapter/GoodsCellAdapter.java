/*
 * Adapts a JSON array of goods to grid cells showing the 300x300 picture, the name, and the price
 * prefixed with the money unit. An "in shop" tag is shown when "flage" is 1.
 */
package com.welretra.diafeel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** Goods cells of the catalogue's lists: picture, name, price, and "in shop" when the owner's shop holds it (flage 1). */
public class GoodsCellAdapter extends BaseAdapter {

	/**
	 * Never null: it starts empty and setData replaces null with an empty array.
	 */
	private JSONArray mGoods = new JSONArray();

	public void setData(JSONArray goods) {
		// Unlike the other adapters here, setData notifies the view itself.
		mGoods = goods == null ? new JSONArray() : goods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGoods.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mGoods.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the parent's context, so the adapter needs no context of its own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_cell, parent, false);
		}
		JSONObject goods = getItem(position);
		WeiApplication.getInstance().showImagge(parent.getContext(), goods.optString("productImage_300_300"),
				(ImageView) convertView.findViewById(R.id.iv_pic));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(goods.optString("productName"));
		((TextView) convertView.findViewById(R.id.tv_price)).setText(parent.getContext().getString(R.string.common_money_unit)
				+ ZteUtil.getUnitMoney(goods.optString("productPrice")));
		// A missing "flage" reads as 0 and hides the tag; only exactly 1 shows it.
		convertView.findViewById(R.id.tv_added).setVisibility(goods.optInt("flage") == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
