/*
 * Lists the star shops from a JSON array, each cell with the shop's logo (loaded by the universal
 * image loader) and name. Each cell carries its shop's JSON object as its tag and sends taps to
 * the BaseActivity, which reads the tag to tell which shop was picked. setStarStoreJsonArray only
 * swaps the array, so the caller must notify the list.
 */
package com.welretra.diafeel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The star shops' cells: logo and name. A cell (ll_starstore) carries its shop's JSON
 * {"store_id", "storeName", "storeLogo"} as its tag, and its taps go to the screen.
 */
public class StarStoreAdapter extends BaseAdapter {
	private final BaseActivity activity;
	/**
	 * Starts empty, so the list shows nothing and getCount is 0 until data is set.
	 */
	private JSONArray stores = new JSONArray();

	public StarStoreAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	public void setStarStoreJsonArray(JSONArray stores) {
		// Null is turned into an empty array, keeping getCount safe.
		this.stores = stores == null ? new JSONArray() : stores;
	}

	@Override
	public int getCount() {
		return stores.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return stores.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_starstore, parent, false);
		}
		JSONObject store = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_star_name)).setText(store.optString("storeName"));
		ImageLoader.getInstance().displayImage(store.optString("storeLogo"),
				(ImageView) convertView.findViewById(R.id.iv_star_logo), UILApplication.setOptions());
		// The tag is replaced on every bind, so a recycled cell always reports the shop it now
		// shows.
		convertView.setTag(store);
		// The activity is passed as the listener, so BaseActivity must implement
		// View.OnClickListener.
		convertView.setOnClickListener(activity);
		return convertView;
	}
}
