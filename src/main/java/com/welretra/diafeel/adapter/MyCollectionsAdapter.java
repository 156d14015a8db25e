/*
 * Lists the user's saved products from a JSON array; each row shows an image, name, price and
 * rebate, with a button to remove the entry. Row views come from ButterKnife binding in ItemView
 * and are held in the row's tag for reuse. Tapping the image opens the product detail screen, and
 * tapping the button asks the activity to delete the entry; both pass the item's numeric "id" as
 * getItemId returns it. setData replaces the array and addData appends to it in place, and each
 * refreshes the list.
 */
package com.welretra.diafeel.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.activity.MyCollectionsActivity;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionsAdapter extends BaseAdapter {
	private static final String TAG = "MyCollectionsAdapter";
	private BaseActivity mActivity;
	/**
	 * Must be non-null, because getCount and addData read it directly.
	 */
	private JSONArray mJsonArray;
	
	public MyCollectionsAdapter(BaseActivity activity, JSONArray jsonArray) {
		this.mActivity = activity;
		this.mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jo = null;
		try {
			jo = mJsonArray.getJSONObject(position);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		// A missing or non-numeric "id" makes getLong throw, which is logged, and the id stays 0.
		if(getItem(position) !=null) {
			try {
				id = getItem(position).getLong("id");
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView=null;
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycollection,null);
			itemView = new ItemView(convertView);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView)convertView.getTag();
		}
		
		JSONObject jo = getItem(position);
		
		try {
			// A missing key throws JSONException and skips the remaining steps, including the
			// click listeners; a recycled row then keeps the listeners from its earlier binding.
			WeiApplication.getInstance().showImagge(parent.getContext(), jo.getString("productImage"), itemView.iv_pic);
			itemView.tv_name.setText(jo.getString("productName"));
			// The raw price string goes through ZteUtil.getUnitMoney, and the result fills the
			// unit_¥ format string.
			itemView.tv_price.setText(parent.getContext().getString(R.string.unit_¥, ZteUtil.getUnitMoney(jo.getString("productPrice"))));
			itemView.tv_rebate.setText(parent.getContext().getString(R.string.unit_¥, ZteUtil.getUnitMoney(jo.getString("rebates"))));
			
			itemView.iv_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only position is captured; the id is looked up at click time, so it reflects
					// the array as it is at that moment.
					mActivity.goToGoodsDetail(String.valueOf(getItemId(position)), false);
				}
			});
			
			// The cancel handler casts mActivity to MyCollectionsActivity, so this button works
			// only when the adapter was built with that activity.
			itemView.btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MyCollectionsActivity) mActivity).loadDeleteCollection(getItemId(position));
				}
			});
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		return convertView;
	}
	
	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
		notifyDataSetChanged();
	}
	
	public void addData(JSONArray ja) {
		// Writes each new item at the index after the current end. With 3 existing items and 2 new
		// ones, it writes positions 3 and 4. An entry that is not an object is logged and skipped
		// without advancing index.
		int index = mJsonArray.length();
		for (int i = 0; i < ja.length(); i++) {
			try {
				mJsonArray.put(index, ja.getJSONObject(i));
				index++;
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		notifyDataSetChanged();
	}
	
	static class ItemView {
	    @Bind(R.id.iv_pic) 
	    ImageView iv_pic;
	    @Bind(R.id.tv_name)
	    TextView tv_name;
	    @Bind(R.id.tv_price)
	    TextView tv_price;
	    @Bind(R.id.tv_rebate)
	    TextView tv_rebate;
	    @Bind(R.id.btn_cancel)
	    Button btn_cancel;
	    
	    ItemView(View view) {
	      ButterKnife.bind(this, view);
	    }
	  }

}
