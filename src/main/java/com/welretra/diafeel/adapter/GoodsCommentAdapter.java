/*
 * Adapts a JSON array of comments to rows showing the name, the text and the time added. Missing
 * fields show as empty text.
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

/** A goods' comments: who, what and when ("UserName", "Content", "AddTime"). */
public class GoodsCommentAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Starts empty, so the list is safe to show before any comments arrive.
	 */
	private JSONArray mJaComment = new JSONArray();

	public GoodsCommentAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the live array, so a caller can add comments to it and then notify.
	 */
	public JSONArray getmJaComment() {
		return mJaComment;
	}

	/**
	 * Does not notify, and it expects a non-null array because getCount reads its length.
	 */
	public void setmJaComment(JSONArray comments) {
		mJaComment = comments;
	}

	@Override
	public int getCount() {
		return mJaComment.length();
	}

	@Override
	public Object getItem(int position) {
		return mJaComment.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment, parent, false);
		}
		JSONObject jo = mJaComment.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(jo.optString("UserName"));
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(jo.optString("Content"));
		((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(jo.optString("AddTime"));
		return convertView;
	}
}
