/*
 * Shows a JSONArray of categories as grid or list cells, each with a circular picture from
 * "ImgUrl" and the text from "Name". The column count given to the constructor picks the row
 * layout in getView, and getItem and getItemId read objects from the array by position. setData
 * swaps the array and makes the attached view redraw. The ItemView holder, bound by ButterKnife,
 * is cached on each inflated row, so recycled rows skip the view lookups.
 */
package com.welretra.diafeel.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {
    private static final String TAG = "CategoryAdapter";

    private JSONArray mJsonArray;
    /**
     * A count of 1 selects the item_series layout; any other count selects item_category.
     */
    private int mNumColumns = 3;

    public CategoryAdapter(int numColumns, JSONArray jsonArray) {
        super();
        mNumColumns = numColumns;
        mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null, after logging, when the position does not hold a JSON object.
        JSONObject json = null;
        try {
            json = mJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return json;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when the object or its "Id" field is missing or is not a number.
        long id = 0;
        try {
            id = mJsonArray.getJSONObject(position).getLong("Id");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView = null;
        // Each layout stores its holder under its own tag key, so a row inflated for one layout is
        // read back with the matching key.
        if (mNumColumns == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_series, null);
                itemView = new ItemView(convertView);
                convertView.setTag(R.string.getViewKey0, itemView);
            } else {
                itemView = (ItemView) convertView.getTag(R.string.getViewKey0);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, null);
                itemView = new ItemView(convertView);
                convertView.setTag(R.string.getViewKey1, itemView);
            } else {
                itemView = (ItemView) convertView.getTag(R.string.getViewKey1);
            }
        }

        JSONObject json = getItem(position);
        try {
            WeiApplication.getInstance().showImaggeCircle(parent.getContext(), json.getString("ImgUrl"), itemView.iv_pic, 8);
            itemView.tv_name.setText(json.getString("Name"));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return convertView;
    }

    public void setData(JSONArray ja) {
        mJsonArray = ja;
        // notifyDataSetChanged makes the attached view call getView again, so the rows are built
        // from the new array.
        notifyDataSetChanged();
    }

    static class ItemView {
        @Bind(R.id.iv_pic)
        ImageView iv_pic;
        @Bind(R.id.tv_name)
        TextView tv_name;

        ItemView(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
