/*
 * Shows one page of child categories. newInstance stores the column type and the children's JSON
 * text as fragment arguments. onCreateView parses them into a CategoryAdapter on a grid with that
 * many columns, and a tap opens SortSaleActivity with the child's id and name. Because arguments
 * survive recreation of the fragment, the page can rebuild from them alone.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.CategoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of CategoryActivity: the children of one top-level category, type 1 one column of series, type 3 a
 * grid of three; a child opens its goods (SortSaleActivity).
 */
public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private CategoryAdapter mAdapter;

	public static CategoryFragment newInstance(int type, String childs) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("childs", childs);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		// The type is also the column count: 1 gives one column and 3 a grid of three; 3 is the
		// fallback when the argument is absent.
		int type = getArguments().getInt("type", 3);
		JSONArray childs;
		try {
			childs = new JSONArray(getArguments().getString("childs"));
		} catch (JSONException | NullPointerException e) {
			childs = new JSONArray();
		}
		GridView gridView = (GridView) view.findViewById(R.id.gv_category);
		gridView.setNumColumns(type);
		mAdapter = new CategoryAdapter(type, childs);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject child = mAdapter.getItem(position);
		Intent intent = new Intent(mContext, SortSaleActivity.class);
		// The adapter's item id, narrowed to int, is what SortSaleActivity receives as the
		// category id.
		intent.putExtra("id", (int) mAdapter.getItemId(position));
		intent.putExtra("title", child.optString("Name"));
		startActivity(intent);
	}
}
