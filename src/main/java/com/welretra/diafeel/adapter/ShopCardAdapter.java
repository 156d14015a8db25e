/*
 * Shows a list of cards, each a JSON object with cardid, balance, valid and exptime, as rows with
 * a number, a balance and a status line. The adapter keeps the caller's list itself, so clear and
 * add change that same list. clear also tells the list to redraw, while add leaves that to the
 * caller. Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package com.welretra.diafeel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopCardAdapter extends BaseAdapter {

	private Context mContext;

	private List<JSONObject> mItems;

	public ShopCardAdapter(Context context, List<JSONObject> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void add(JSONObject jsonObject) {
		mItems.add(jsonObject);
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_shopcard_item, null);
			holder = new ViewHolder();
			holder.mCardNum = (TextView) convertView.findViewById(R.id.card_num);
			holder.mAmount = (TextView) convertView.findViewById(R.id.amount);
			holder.mValid = (TextView) convertView.findViewById(R.id.valid);
			holder.mCardView = (RelativeLayout) convertView.findViewById(R.id.card_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One of three states is chosen from valid and balance. "2" is frozen. "1" with a balance
		// of at least 0.01 is live and shows exptime. Anything else is invalid. Example: valid "1"
		// with balance "0.00" falls to invalid, while with "5" it is live. Each branch sets the
		// text, both colors and the background, so a recycled row never keeps a previous card's
		// look.
		JSONObject json = mItems.get(position);
		if (json != null) {
			try {
				holder.mCardNum.setText(mContext.getString(R.string.card_number) + json.getString("cardid"));
				holder.mAmount.setText(json.getString("balance") + mContext.getString(R.string.order_info_price_unit));
				
				String valid = json.getString("valid");
				if(valid.equals("2")){
					holder.mValid.setText(R.string.card_freeze);
					holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
					holder.mCardView.setBackgroundResource(R.color.white);
				}else if (valid.equals("1") && Double.parseDouble(json.getString("balance")) >= 0.01){//有效
					holder.mValid.setText(json.getString("exptime"));
					holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.yellow));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.mCardView.setBackgroundResource(R.drawable.bg_card);
				}else{
					holder.mValid.setText(R.string.card_invalid);
					holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
					holder.mCardView.setBackgroundResource(R.color.white);
				}
				
			} catch (JSONException e) {
				// A missing key is only logged; the row keeps whatever fields were set before the
				// throw, from this card or from a recycled one.
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Row views looked up once on inflate and kept in the row's tag.
	 */
	private static class ViewHolder {
		TextView mCardNum;
		TextView mAmount;
		TextView mValid;
		RelativeLayout mCardView;
	}

}
