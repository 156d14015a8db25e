/*
 * Shows one picture per entry of a JSON array in the home tab's recommend grid, loaded by the
 * universal image loader with the shared UILApplication options. The adapter keeps the array it is
 * given and offers no way to replace it, so new data needs a new adapter.
 */
package com.welretra.diafeel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseFragment;
import com.welretra.diafeel.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cells of the home tab's recommend grid: each the picture ("activityImage") of one entry. */
public class RecommendItemAdapter extends BaseAdapter {

	private final BaseFragment mFragment;
	private final JSONArray mJsonArray;

	public RecommendItemAdapter(BaseFragment fragment, JSONArray jsonArray) {
		mFragment = fragment;
		// A null array becomes an empty one, so getCount returns 0 instead of throwing.
		mJsonArray = jsonArray == null ? new JSONArray() : jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_recommend_cell, parent, false);
		}
		JSONObject json = getItem(position);
		// An entry that is not a JSON object gets an empty address instead of throwing, and the
		// loader is still asked to bind the recycled cell's image view.
		ImageLoader.getInstance().displayImage(json == null ? "" : json.optString("activityImage"),
				(ImageView) convertView.findViewById(R.id.iv_pic), UILApplication.setOptions());
		return convertView;
	}
}
