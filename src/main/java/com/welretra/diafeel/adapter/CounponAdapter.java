/*
 * Lists coupons from a JSONArray in one row layout, filling in type, goods limit, amount and
 * description from each object. The int codes in "couponType" and "limitGoodsType" pick string
 * resources. The list mode in mType decides whether each row shows its tv_get button. setData
 * replaces the array and the mode together, and getData returns the current array.
 */
package com.welretra.diafeel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounponAdapter extends BaseAdapter {
	private static final String TAG = "CounponAdapter";

	private BaseFragment mFragment;
	private Context mContext;
	private LayoutInflater mInflater;
	private JSONArray mJsonArray;

	/**
	 * List mode read in getView: 0 shows tv_get and 1 hides it.
	 */
	private int mType;

	@SuppressLint("InflateParams")
	public CounponAdapter(BaseFragment fragment, JSONArray jsonArray, int type) {
		super();
		mFragment = fragment;
		mContext = mFragment.getActivity();
		mJsonArray = jsonArray;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mType = type;
	}

	/**
	 * Does not redraw by itself; rows pick up the new array and mode the next time getView runs.
	 */
	public void setData(JSONArray jsonArray, int type) {
		mJsonArray = jsonArray;
		mType = type;

	}

	public JSONArray getData() {
		return mJsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemview = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_counpon, null);
			itemview = new ItemView();
			itemview.tv_couponType = (TextView) convertView
					.findViewById(R.id.tv_couponType);
			itemview.tv_limitGoodsType = (TextView) convertView
					.findViewById(R.id.tv_limitGoodsType);
			itemview.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			itemview.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			itemview.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			itemview.tv_get = (TextView) convertView.findViewById(R.id.tv_get);
			convertView.setTag(itemview);
		} else {
			itemview = (ItemView) convertView.getTag();
		}
		try {
			final JSONObject json = mJsonArray.getJSONObject(position);
			int couponType = json.getInt("couponType");
			// Only codes 1 and 2 set text. Any other code leaves tv_couponType with the text of a
			// recycled row, or with the layout's text for a new row.
			switch (couponType) {
			case 1:
				itemview.tv_couponType.setText(R.string.coupon_type1);
				break;
			case 2:
				itemview.tv_couponType.setText(R.string.coupon_type2);
				break;
			default:
				break;
			}
			int limitGoodsType = json.getInt("limitGoodsType");
			// Codes 0 to 3 each map to their own string, for example 2 to
			// coupon_limit_goods_type2; other codes leave the text unchanged.
			switch (limitGoodsType) {
			case 0:
				itemview.tv_limitGoodsType
						.setText(R.string.coupon_limit_goods_type0);
				break;
			case 1:
				itemview.tv_limitGoodsType
						.setText(R.string.coupon_limit_goods_type1);
				break;
			case 2:
				itemview.tv_limitGoodsType
						.setText(R.string.coupon_limit_goods_type2);
				break;
			case 3:
				itemview.tv_limitGoodsType
						.setText(R.string.coupon_limit_goods_type3);
				break;
			default:
				break;
			}

			// The raw "amount" string is passed as the format argument of coupon_amount_unit, so
			// the displayed format comes from that resource.
			String amount = mContext.getResources().getString(
					R.string.coupon_amount_unit, json.getString("amount"));
			itemview.tv_amount.setText(amount);
			itemview.tv_description.setText(json.getString("Description"));

			// TODO： date
			itemview.tv_date.setText("2015.05.16-2015.05.20");

			// Mode 0 also sets a click listener on every bind. Any mode other than 0 or 1 keeps
			// the button's previous visibility.
			switch (mType) {
			case 0:
				itemview.tv_get.setVisibility(View.VISIBLE);
				itemview.tv_get.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				break;

			case 1:
				itemview.tv_get.setVisibility(View.GONE);

				break;
			default:
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_couponType;
		TextView tv_limitGoodsType;
		TextView tv_amount;
		TextView tv_description;
		TextView tv_date;
		TextView tv_get;
	}

}
