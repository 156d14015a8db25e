/*
 * Supplies list rows for a JSON array of order items: each row shows a product image, the title,
 * one price under two labels, and the delivery address. Callers hand in the array with
 * addJsonArray, and the list then asks getCount and getView for rows; clear swaps in an empty
 * array and refreshes. A newly inflated row keeps its child views in a ViewHolder tag, so a
 * recycled row skips the lookups and the font setup. Errors during binding are swallowed, and the
 * row keeps whatever it showed before.
 */
package com.welretra.diafeel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LogisticsAdapter extends BaseAdapter {
	/**
	 * Backing data. It stays null until addJsonArray or clear sets it, and while it is null
	 * getCount reports 0.
	 */
	private JSONArray mItems;
	/**
	 * Shared loader read from BaseActivity's static field once, when the adapter is built.
	 */
	private ImageLoader mImageLoader = BaseActivity.mImageLoader;
	private Context context;

	public LogisticsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		try {
			if (mItems != null) {
				return mItems.length();
			}
		} catch (Exception e) {

		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			// JSONArray.get throws for a position with no value, and a null array throws too; both
			// land in the catch and the method returns null.
			return mItems.get(position);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		// Replaces the field with a new empty array, so an array passed earlier to addJsonArray is
		// not modified.
		mItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray array) {
		// The given array replaces the current data and nothing is appended; no refresh is
		// triggered here, so the caller must call notifyDataSetChanged.
		mItems = array;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			// Only a new row is inflated and given the xiyuan font; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_logistics_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage = (ImageView) convertView
						.findViewById(R.id.http_image);
				viewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.mOriginalPrice = (TextView) convertView
						.findViewById(R.id.original_price);
				viewHolder.mActualPrice = (TextView) convertView
						.findViewById(R.id.actual_price);
				viewHolder.mLogisticsState = (TextView) convertView
						.findViewById(R.id.logistics_state);
				FontUtil.setFont(viewHolder.mTitle, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mOriginalPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mActualPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mLogisticsState, context,
						"fonts/xiyuan.ttf");
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A non-object entry or a missing key below throws JSONException, which leaves the
			// remaining views of this row unset.
			JSONObject json = mItems.getJSONObject(position);
			if (json != null) {
				String url = json.getString("productImage_300_300");
				mImageLoader.displayImage(url, viewHolder.mImage);
				viewHolder.mTitle.setText(json.getString("product"));
				String price = json.getString("productPrice");
				// Both price views show the same productPrice value, each with its own label
				// prefix.
				viewHolder.mActualPrice.setText("实卖：" + price);
				viewHolder.mOriginalPrice.setText("价格：" + price);
				viewHolder.mLogisticsState.setText(json
						.getString("deliveryAddress"));
			}

		} catch (Exception e) {
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mOriginalPrice;
		TextView mActualPrice;
		TextView mLogisticsState;
	}
}
