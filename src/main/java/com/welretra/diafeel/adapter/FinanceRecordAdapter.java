/*
 * Adapts a JSON array of finance records to rows showing the description, time, amount and balance
 * after the record. The amount is red when its text starts with "-" and black otherwise. Amounts
 * and balances go through ZteUtil.getUnitMoney before they are shown.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录: what, when, the amount (spent red) and the balance after it.
 */
public class FinanceRecordAdapter extends BaseAdapter {
	private static final String TAG = "FinanceRecordAdapter";
	/**
	 * Expected to be non-null, because getCount reads its length without a check.
	 */
	private JSONArray valueArray;
	private Context mContext;
	private LayoutInflater mInflater;

	public FinanceRecordAdapter(Context context, JSONArray value) {
		mContext = context;
		valueArray = value;
		mInflater = LayoutInflater.from(context);
	}

	/** Replaces the array without notifying. */
	public void setData(JSONArray value) {
		valueArray = value;
	}

	/**
	 * Returns the same array the adapter reads, so a caller that appends to it must then call
	 * notifyDataSetChanged.
	 */
	public JSONArray getData() {
		return valueArray;
	}

	@Override
	public int getCount() {
		return valueArray.length();
	}

	@Override
	public Object getItem(int position) {
		return valueArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_finance_record, parent, false);
		}
		try {
			// Uses the throwing getters, so a missing key stops filling the row at that point and
			// only a log line is written.
			JSONObject json = valueArray.getJSONObject(position);
			String money = json.getString("item_amount");
			((TextView) convertView.findViewById(R.id.tv_title)).setText(json.getString("item_desc"));
			((TextView) convertView.findViewById(R.id.tv_balance)).setText(mContext.getString(
					R.string.finance_record_balance, ZteUtil.getUnitMoney(json.getString("finance_balance"))));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(json.getString("trans_time"));
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			// The check looks at the raw text before formatting: "-20" is red and "20" is black.
			tv_money.setTextColor(mContext.getResources().getColor(money.startsWith("-") ? R.color.red : R.color.black));
			tv_money.setText(ZteUtil.getUnitMoney(money));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}
}
