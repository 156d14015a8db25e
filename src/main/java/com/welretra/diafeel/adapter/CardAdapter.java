/*
 * Adapts a JSON array of pickup cards to rows showing title, number and expiry, plus a "use"
 * label. The label is visible only when BUY is true. It carries the row's card as its tag and
 * sends its clicks to the CardActivity handed in. A row whose "cardno" matches the cardno in the
 * cardUsed text is labelled as in use.
 */
package com.welretra.diafeel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.CardActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pickup cards: title, number, expiry, and (when BUY) a "use" button whose tag is the card
 * and whose clicks go to CardActivity. The card in use (cardUsed, the JSON text the caller
 * handed in) is marked.
 */
public class CardAdapter extends BaseAdapter {

	private final CardActivity mActivity;
	/**
	 * JSON text of the card in use, compared with each row only by "cardno".
	 */
	private final String mCardUsed;
	public JSONArray value;
	/**
	 * A Boolean object, so it can be null; getView treats null the same as false and hides the
	 * label.
	 */
	public Boolean BUY = true;

	public CardAdapter(CardActivity activity, JSONArray value, String cardUsed) {
		mActivity = activity;
		this.value = value;
		mCardUsed = cardUsed;
	}

	@Override
	public int getCount() {
		return value == null ? 0 : value.length();
	}

	@Override
	public Object getItem(int position) {
		return value.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_card, parent, false);
		}
		JSONObject card = value.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_card_name)).setText(card.optString("title"));
		((TextView) convertView.findViewById(R.id.tv_card_no)).setText(card.optString("cardno"));
		((TextView) convertView.findViewById(R.id.tv_card_exptime)).setText(card.optString("exptime"));
		TextView use = (TextView) convertView.findViewById(R.id.tv_use);
		use.setVisibility(Boolean.TRUE.equals(BUY) ? View.VISIBLE : View.GONE);
		use.setText(isUsed(card) ? R.string.card_in_use : R.string.card_use);
		// The tag lets CardActivity's click handler read which card was tapped without knowing the
		// row position.
		use.setTag(card);
		use.setOnClickListener(mActivity);
		return convertView;
	}

	private boolean isUsed(JSONObject card) {
		try {
			// An empty string gives false. A null string or text that is not JSON throws, and the
			// catch turns that into false. For example, cardUsed {"cardno":"A1"} marks only rows
			// whose cardno is "A1".
			return mCardUsed.length() > 0 && new JSONObject(mCardUsed).optString("cardno").equals(card.optString("cardno"));
		} catch (Exception e) {
			return false;
		}
	}
}
