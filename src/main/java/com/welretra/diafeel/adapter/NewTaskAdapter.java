/*
 * Adapts a JSON array of open tasks to rows showing the title, reward and end time. Reward and end
 * time are filled into the task_reward and task_end_time strings, as in the task detail screen.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The open tasks: title, reward and end time of each. */
public class NewTaskAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Expected non-null, because getCount reads its length without a check.
	 */
	private JSONArray mData;

	public NewTaskAdapter(Context context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	/** Does not notify. */
	public void setData(JSONArray data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_task, parent, false);
		}
		// optString gives empty text for missing fields, so a row with no "Reward" still shows the
		// reward label with an empty value.
		JSONObject task = mData.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_task_title)).setText(task.optString("Title"));
		((TextView) convertView.findViewById(R.id.tv_task_reward)).setText(
				mContext.getString(R.string.task_reward, task.optString("Reward")));
		((TextView) convertView.findViewById(R.id.tv_task_end)).setText(
				mContext.getString(R.string.task_end_time, task.optString("EndTime")));
		return convertView;
	}
}
