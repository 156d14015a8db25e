/*
 * Adapts a JSON array of bank cards to list rows. Each row shows the bank name and type, the card
 * number and the holder.
 */
package com.welretra.diafeel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** The shop's bound bank cards: bank, card number, holder. */
public class BindBankcardAdapter extends BaseAdapter {

	private final BaseActivity mActivity;
	/**
	 * May be null; getCount then reports no rows.
	 */
	private JSONArray mData;

	public BindBankcardAdapter(BaseActivity activity, JSONArray data) {
		mActivity = activity;
		mData = data;
	}

	/**
	 * Swaps the array without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(JSONArray data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The activity's inflater is used, and a recycled row is filled again as is.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_bindbankcard, parent, false);
		}
		// Missing fields show as empty text; a card with neither "bankName" nor "bankType" shows a
		// single space.
		JSONObject card = mData.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(card.optString("bankName") + " "
				+ card.optString("bankType"));
		((TextView) convertView.findViewById(R.id.tv_bank_number)).setText(card.optString("bankCardcode"));
		((TextView) convertView.findViewById(R.id.tv_bank_holder)).setText(card.optString("accountholder"));
		return convertView;
	}
}
