/*
 * Feeds an ExpandableListView with one group per entry of a JSON array of shop levels and exactly
 * one child per group, built from the same level object. The group row shows the level's name and
 * its minAmount and is marked selected when its "level" equals the owner's shopLevel. The child
 * shows the rights, plus the owner's points only on that same level. setShopLevelArray and
 * setMyIntegrated only replace the fields, so the caller must notify the list afterwards.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welretra.diafeel.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop levels, highest first: a group per level (its name and the points it starts from),
 * opening onto its rights and, on the owner's level, the owner's points.
 * Level rows: {"level", "levelName", "minAmount", "rights"}.
 */
public class ShopLevelAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	private final int shopLevel;
	/**
	 * The owner's points, formatted into every child but visible only on the owner's level.
	 */
	private int myIntegrated;
	private JSONArray levels;

	public ShopLevelAdapter(Context context, int shopLevel, int saleAmount, JSONArray levels) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.shopLevel = shopLevel;
		this.myIntegrated = saleAmount;
		// Null becomes an empty array, so getGroupCount is 0 rather than throwing;
		// setShopLevelArray keeps the same rule.
		this.levels = levels == null ? new JSONArray() : levels;
	}

	public void setShopLevelArray(JSONArray levels) {
		this.levels = levels == null ? new JSONArray() : levels;
	}

	public void setMyIntegrated(int saleAmount) {
		this.myIntegrated = saleAmount;
	}

	@Override
	public int getGroupCount() {
		return levels.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each level has one child row showing its rights, whatever the position.
		return 1;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return levels.optJSONObject(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		// The child has no data of its own: it is the group's level object, so group 2's child
		// reads the same JSON as group 2.
		return getGroup(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_level_group, parent, false);
		}
		JSONObject level = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_level_name)).setText(level.optString("levelName"));
		((TextView) convertView.findViewById(R.id.tv_level_amount))
				.setText(context.getString(R.string.shop_level_amount, level.optInt("minAmount")));
		// Selection marks the owner's level; e.g. with shopLevel 3, only the group whose "level"
		// is 3 is drawn selected, and recycled rows are reset each time.
		convertView.setSelected(level.optInt("level") == shopLevel);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_level_child, parent, false);
		}
		JSONObject level = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tv_level_rights)).setText(level.optString("rights"));
		TextView mine = (TextView) convertView.findViewById(R.id.tv_level_mine);
		// The points line is hidden with GONE on other levels, so it takes no space there; its
		// text is set either way.
		mine.setVisibility(level.optInt("level") == shopLevel ? View.VISIBLE : View.GONE);
		mine.setText(context.getString(R.string.shop_level_mine, myIntegrated));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so taps on the rights do nothing.
		return false;
	}
}
