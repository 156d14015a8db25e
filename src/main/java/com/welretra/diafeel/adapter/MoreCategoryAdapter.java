/*
 * Shows one row per category, built from the static categoryJsonArray: getItemType parses that
 * array into the static lstType list, and getView renders rows from lstType. Both static fields
 * are shared by every instance, so categoryJsonArray has to be filled and getItemType called
 * before the list is refreshed. Each row's clickable layout carries a JSON tag with the category
 * id and title, and clicks go to the owning activity as the listener.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.MoreCategoryActivity;
import com.welretra.diafeel.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryAdapter extends BaseAdapter {
	MoreCategoryActivity activity;
	private Context mContext = null;
	private int mCount=0;
	/**
	 * Static input shared by all instances; only getItemType reads it.
	 */
	public static JSONArray categoryJsonArray=new JSONArray();
	/**
	 * Static parsed rows; getCount and getView read only this list, so it must be rebuilt by
	 * getItemType after the input changes.
	 */
	public static List<RecommendInfo> lstType=new ArrayList<>();
	public MoreCategoryAdapter(MoreCategoryActivity moreCategoryActivity) {
		activity=moreCategoryActivity;
		mContext = activity;
	}
	@Override
	public int getCount() {
		return lstType.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return addTypeItemView(position,convertView);
	}
	private View addTypeItemView(int position,View convertView){
		try {
			ItemTypeView itemView;
			if (convertView == null) {
				itemView = new ItemTypeView();
				try {
					// If inflation or a lookup fails, the inner catch returns early without
					// setting a tag.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_category, null);
					itemView.ll_type=(LinearLayout) convertView.findViewById(R.id.ll_type);
					itemView.img_type=(ImageView) convertView.findViewById(R.id.img_type);
					itemView.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
				} catch (Exception e) {
					return convertView;
				}
				convertView.setTag(itemView);
			} else {
				itemView = (ItemTypeView) convertView.getTag();
			}
			RecommendInfo recInfo=lstType.get(position);
			DisplayImageOptions options=UILApplication.setOptions(UILApplication.DEGREE_180);
			ImageLoader imageLoader=ImageLoader.getInstance();
			imageLoader.displayImage(recInfo.imgType, itemView.img_type,options);
			itemView.tv_type.setText(recInfo.typeName);
			// The activity, as click listener, can read the category back from this tag; for a row
			// with typeId 5 and name "Shoes" the tag is {"id":5,"title":"Shoes"}.
			JSONObject jo=new JSONObject();
			jo.put("id",recInfo.typeId);
			jo.put("title",recInfo.typeName);
			itemView.ll_type.setTag(jo);
			itemView.ll_type.setOnClickListener(activity);
		} catch (Exception e) {

		}
		return convertView;
	}
	public void getItemType(){
		try {
			// Clears the previous result so repeated calls do not duplicate rows.
			if (lstType.size()!=0){
				lstType.clear();
			}
			// A JSONException stops the loop and keeps the rows parsed before the failing entry. A
			// non-numeric Id throws NumberFormatException, which this catch does not handle, so it
			// propagates to the caller.
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem=categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				// required field; a missing "Desc" aborts the parse
				jsonItem.getString("Desc");
				// Id is read as a string and parsed, so both "12" and the number 12 give 12.
				int id = Integer.parseInt(jsonItem.getString("Id"));
				RecommendInfo itemRec=new RecommendInfo();
				itemRec.typeId=id;
				itemRec.imgType=img;
				itemRec.typeName=name;
				lstType.add(itemRec);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private class ItemTypeView {
		ImageView img_type;
		TextView tv_type;
		LinearLayout ll_type;
	}
	/**
	 * Parsed category: numeric id, image URL and display name.
	 */
	private class RecommendInfo{
		int typeId;
		String imgType;
		String typeName;
	}
}
