/*
 * Lists parent menu categories from an ArrayList of Category and marks one row as selected. Each
 * row shows a categoryName in a TextView. The caller stores the chosen index with
 * setSelectedPosition, and getView compares each position against it while binding. The
 * CatgParsItemView holder is kept in the row tag, so recycled rows reuse the views they already
 * looked up.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.Category;

import java.util.ArrayList;

public class CatgFMenuListAdapter extends BaseAdapter {
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	private ArrayList<Category> category;

	LayoutInflater layoutInflater;

	public CatgFMenuListAdapter(Context context,
			ArrayList<Category> category) {
		this.layoutInflater = LayoutInflater.from(context);
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only stores the index; a row changes its state when getView next runs for it.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatgParsItemView catgParsItemView;
		if (convertView == null) {
			catgParsItemView = new CatgParsItemView();
			convertView = layoutInflater.inflate(R.layout.item_parents_menu,
					null);
			catgParsItemView.lineLayParsItem = (LinearLayout) convertView
					.findViewById(R.id.LineLayParsItem);
			catgParsItemView.tv_parents_munu = (TextView) convertView
					.findViewById(R.id.tv_parents_munu);
			convertView.setTag(catgParsItemView);
		} else {
			catgParsItemView = (CatgParsItemView) convertView.getTag();
		}
		catgParsItemView.category = category.get(position);
		catgParsItemView.tv_parents_munu.setText(" "	+ catgParsItemView.category.categoryName);

		// Both branches set the selected and pressed state, because a recycled row may still carry
		// the state of the row it showed before.
		if (selectedPosition == position) {
			catgParsItemView.tv_parents_munu.setSelected(true);
			catgParsItemView.tv_parents_munu.setPressed(true);
		} else {
			catgParsItemView.tv_parents_munu.setSelected(false);
			catgParsItemView.tv_parents_munu.setPressed(false);
		}
		return convertView;
	}

	private static class CatgParsItemView {
		LinearLayout lineLayParsItem;
		TextView tv_parents_munu;
		Category category;
	}
}
