/*
 * Lays out a JSON array of goods two to a row: getCount halves the array length, rounding up, and
 * getView fills a row's left half from index 2·position and its right half from 2·position+1
 * through bindHalf. The array is held by reference. setProductJsonArray only swaps it, so the
 * caller must notify the list to redraw. The context passed in must itself be a
 * View.OnClickListener, because it receives every half's clicks and reads the goods index from the
 * tag.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's goods, two a row. Each half's image, change-price and delete views carry the goods'
 * index in the array as their tag, and their clicks go to the given listener (the screen).
 */
public class ProductManageAdapter extends BaseAdapter {
	private final Context mContext;
	private final View.OnClickListener mListener;
	private JSONArray mProductJsonArray;

	public ProductManageAdapter(Context context, JSONArray productJsonArray) {
		mContext = context;
		// The cast throws ClassCastException at construction if the context does not implement
		// View.OnClickListener.
		mListener = (View.OnClickListener) context;
		mProductJsonArray = productJsonArray;
	}

	public JSONArray getProductJsonArray() {
		return mProductJsonArray;
	}

	public void setProductJsonArray(JSONArray productJsonArray) {
		mProductJsonArray = productJsonArray;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd last goods still gets a row: 5 goods give (5+1)/2 = 3 rows, the last
		// with only a left half.
		return mProductJsonArray == null ? 0 : (mProductJsonArray.length() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the row's left goods, or null if that index holds no JSON object.
		return mProductJsonArray.optJSONObject(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_manage, parent, false);
		}
		bindHalf(convertView, position * 2, R.id.ll_goods_left, R.id.img_left, R.id.tv_name_left, R.id.tv_price_left,
				R.id.ll_goods_left_changeprice, R.id.ll_goods_left_delete);
		bindHalf(convertView, position * 2 + 1, R.id.ll_goods_right, R.id.img_right, R.id.tv_name_right,
				R.id.tv_price_right, R.id.ll_goods_right_changeprice, R.id.ll_goods_right_delete);
		return convertView;
	}

	private void bindHalf(View row, int index, int box, int img, int name, int price, int changePrice, int delete) {
		JSONObject goods = mProductJsonArray.optJSONObject(index);
		// INVISIBLE rather than GONE keeps the empty right half's space, so a lone left goods
		// stays half width.
		row.findViewById(box).setVisibility(goods == null ? View.INVISIBLE : View.VISIBLE);
		if (goods == null) {
			return;
		}
		((TextView) row.findViewById(name)).setText(goods.optString("productName"));
		((TextView) row.findViewById(price)).setText(mContext.getString(R.string.shop_goods_price, goods.optString("productPrice")));
		WeiApplication.getInstance().showImagge(mContext, goods.optString("productImage_300_300"), (ImageView) row.findViewById(img));
		// The image, change-price and delete views all carry the index, so the shared listener can
		// tell which goods was tapped, whichever half it was in.
		for (int id : new int[] { img, changePrice, delete }) {
			View v = row.findViewById(id);
			v.setTag(Integer.valueOf(index));
			v.setOnClickListener(mListener);
		}
	}
}
