/*
 * Lists diamond transaction records from a JSONArray, one row per record, with title, remaining
 * balance, time and amount. getView reads each object by position and colours the amount by its
 * sign. setData and getData replace and return the array that getCount and getView read.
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
 * 钻石交易详情
 */
public class DiamondRecord2Adapter extends BaseAdapter {
	private static final String TAG = "DiamondRecordAdapter";
	/**
	 * Public and also reachable through getData and setData; both paths share the same array.
	 */
	public JSONArray valueArray = null;
    Context mContext;
	private LayoutInflater mInflater;
 

	public DiamondRecord2Adapter(Context context,JSONArray value) {
		this.mContext = context;
		this.valueArray = value;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * Only swaps the reference; rows show the new array when getView next runs.
	 */
	public void setData(JSONArray value) {
		valueArray = value;
	}
    public JSONArray getData(){
    	return this.valueArray;
    }
	@Override
	public int getCount() {
		return valueArray.length();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemview = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_finance_record, null);
			 itemview = new ItemView();
		 
			itemview.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemview.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			itemview.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			itemview.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(itemview);

		} else {
			itemview = (ItemView) convertView.getTag();
		}
		try {
			// A missing key throws and skips the remaining fields, which then keep what the
			// recycled row set earlier.
			JSONObject json = valueArray.getJSONObject(position);
			itemview.tv_title.setText(json.getString("item_detailtitle"));
			String money = json.getString("item_gem");
			itemview.tv_balance.setText("余额："+json.getString("remain_gem_num"));
			itemview.tv_time.setText(json.getString("trans_time"));
			// The sign comes from the raw text: "-50" is shown in red, while "50" or "+50" is
			// shown in black.
			if (money.startsWith("-")) {
				itemview.tv_money.setTextColor(mContext.getResources()
						.getColor(R.color.red));

			} else {
				itemview.tv_money.setTextColor(mContext.getResources()
						.getColor(R.color.black));

			}
			// The colour is decided from the raw string before ZteUtil.getUnitMoney produces the
			// displayed text.
			itemview.tv_money.setText(ZteUtil.getUnitMoney(money));

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return convertView;
	}

	private static class ItemView {
		TextView tv_title;
		TextView tv_balance;
		TextView tv_time;
		TextView tv_money;
	}
}
