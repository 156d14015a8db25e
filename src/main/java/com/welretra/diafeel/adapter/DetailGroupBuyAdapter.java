/*
 * Shows the names of members who joined a group-buy activity, one per row, from a list of strings.
 * getView inflates item_join_persons once per row, keeps its TextView in a GroupBuyMemeber holder
 * and fills it with the name at that position.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.typeface.TypefaceHelper;

import java.util.List;

/**
 * 团购活动加入会员显示
 */
public class DetailGroupBuyAdapter extends BaseAdapter {
	private static final String TAG = "DetailGroupBuyAdapter";

	private Context mContext;
	private List<String> mJoinerNameList;

	public DetailGroupBuyAdapter(Context context, List<String> joinerNameList) {
		super();
		mContext = context;
		mJoinerNameList = joinerNameList;
	}

	/**
	 * Only swaps the list reference; getCount and getView read the new list the next time the view
	 * asks for rows.
	 */
	public void updateData(List<String> joinerNameList) {
		mJoinerNameList = joinerNameList;
	}

	@Override
	public int getCount() {
		return mJoinerNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupBuyMemeber gbm = null;
		if (convertView == null) {
			gbm = new GroupBuyMemeber();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_join_persons, null);
			gbm.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			// The bold typeface is applied to the new row only when it is inflated, not when
			// rows are recycled.
			TypefaceHelper.getInstance().setTypeface(convertView,TypefaceHelper.FONT_BOLD);
			convertView.setTag(gbm);
		} else {
			gbm = (GroupBuyMemeber) convertView.getTag();
		}
		gbm.tv_name.setText(mJoinerNameList.get(position));
		return convertView;
	}

	private static class GroupBuyMemeber {
		TextView tv_name;
	}
}
