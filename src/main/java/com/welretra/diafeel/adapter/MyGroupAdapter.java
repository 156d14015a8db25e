/*
 * Renders the user's group-buy entries from a JSON array, one row per entry with the product
 * image, title, market price and group price. Each entry's "Status" decides which controls are
 * visible and wired: a detail button for ongoing or successful groups, or a failure panel with a
 * detail button and a restart button. Detail buttons open MyDetailGroupBuyActivity with the
 * group's guid, and restart opens a GroupBuyDialog. Restart and share both first compare the
 * group's end date with the current time. setData swaps the array without refreshing, so the
 * caller must call notifyDataSetChanged.
 */
package com.welretra.diafeel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.GroupBuyActivity;
import com.welretra.diafeel.activity.MyDetailGroupBuyActivity;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.GroupBuyDialog;
import com.welretra.diafeel.util.MUtil;
import com.welretra.diafeel.util.UILApplication;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupAdapter extends BaseAdapter {
	private static final String TAG = "MyGroupAdapter";
	/**
	 * Values of the "Status" field. ONGOING, SUCCEED and FAILURE each show one of a row's controls; any other shows none.
	 */
	private static final int NO_START = 0;
	private static final int ONGOING = 1;
	private static final int SUCCEED = 2;
	private static final int FAILURE = 3;
    private static final int END = 4;
	/**
	 * When share is tapped after the end date, the handler casts this context to GroupBuyActivity
	 * to show a toast, so the adapter must be built with that activity.
	 */
	private Context mContext;
	private JSONArray jsonArrayMyGroup;
	private LayoutInflater mInflater;
	/**
	 * Cached once in the constructor for the two price format strings.
	 */
	private Resources mResources;

	public MyGroupAdapter(JSONArray jsonArrayList, Context context) {
		mContext = context;
		jsonArrayMyGroup = jsonArrayList;
		mResources = mContext.getResources();
		mInflater = LayoutInflater.from(context);
	}

	public void setData(JSONArray jsonArrayList) {
		jsonArrayMyGroup = jsonArrayList;
	}

	@Override
	public int getCount() {
		// The array must be non-null; setData and the constructor store it as given.
		return jsonArrayMyGroup.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemMyGroupBuy itemMy = null;
		if (convertView == null) {
			itemMy = new ItemMyGroupBuy();
			convertView = mInflater.inflate(R.layout.item_mytogetherbuy, null);
			itemMy.iv_head = (ImageView) convertView.findViewById(R.id.iv_goods_head);
			itemMy.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goods_name);
			itemMy.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_now_price);
			itemMy.tv_groupprice = (TextView) convertView.findViewById(R.id.tv_togetherprice);
			itemMy.btn_mygroup_ongoing = (Button) convertView.findViewById(R.id.btn_mygroup_ongoing);
			itemMy.btn_mygroup_succeed = (Button) convertView.findViewById(R.id.btn_mygroup_succeed);
			itemMy.ll_mygroup_failure = (LinearLayout) convertView.findViewById(R.id.ll_mygroup_failure);
			itemMy.btn_mygroup_failure = (Button) convertView.findViewById(R.id.btn_mygroup_failure);
			itemMy.btn_mygroup_again = (Button) convertView.findViewById(R.id.btn_mygroup_again);
			itemMy.iv_group_share = (ImageView) convertView.findViewById(R.id.iv_group_share);
			// Applied to the new row, only when it is inflated.
			TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_BOLD);
			convertView.setTag(itemMy);
		}
		else {
			itemMy = (ItemMyGroupBuy) convertView.getTag();
		}
		
		try {
			// A missing key throws JSONException, which ends binding for this row. On a recycled
			// row, any visibility and listeners set by an earlier binding then stay in place.
			final JSONObject json = jsonArrayMyGroup.getJSONObject(position);
			final String guid = json.getString("Group_Guid");
			final String productImage = json.getString("Article_Img_X");
			String endtime = json.getString("Group_Enddate");
			// Computed once at bind time, so a group that expires while its row is on screen still
			// counts as open until the row is bound again.
			final boolean outDate = validateOutDate(endtime);
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemMy.iv_head, options);
			final String goodsTitle = json.getString("Article_Title");
			itemMy.tv_goodsname.setText(goodsTitle);
			// Each price string is passed unchanged into the placeholder of its format string.
			itemMy.tv_nowprice.setText(String.format(mResources.getString(R.string.mygroup_price), json.getString("Article_Market_Price")));
			itemMy.tv_groupprice.setText(String.format(mResources.getString(R.string.mygroup_group_price), json.getString("Group_Price")));
			// Before the end date, H5GroupUrl is read at click time and passed to onShareGroupBuy
			// with the image URL and title; a missing URL is only printed.
			itemMy.iv_group_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!outDate) {
							String shareurl = json.getString("H5GroupUrl");
							onShareGroupBuy(productImage, shareurl, goodsTitle);
						} else {
							((GroupBuyActivity)mContext).showToast(mContext.getString(R.string.disable_group_buy_share));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			int status = json.getInt("Status");
			// Every case sets the visibility of all three controls, because a recycled row may
			// still show the controls of another status.
			switch (status) {
			case ONGOING: // 正在进行中
				itemMy.btn_mygroup_ongoing.setVisibility(View.VISIBLE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				itemMy.btn_mygroup_ongoing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				break;
			case SUCCEED: // 拼团成功
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.VISIBLE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				break;
			case FAILURE: // 拼团失败
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.VISIBLE);
				itemMy.btn_mygroup_failure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				// Restart is offered only before the end date; after it, a toast is shown instead
				// of the dialog.
				itemMy.btn_mygroup_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!outDate) {
							reStartGroupBuy(json);
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.disable_group_buy), Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			default: // another state shows none of the three controls
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return convertView;
	}
	
	/**
	 * Parses endtime with the pattern yyyy/MM/dd HH:mm:ss through MUtil. The result is true only
	 * when the current time is strictly after the end time, so an end time equal to now still
	 * counts as open.
	 */
	private boolean validateOutDate (String endtime) {
		boolean outDate = false;
		Date date = MUtil.strDate2ObjDate("yyyy/MM/dd HH:mm:ss", endtime);
		Date now  = new Date();
		if (now.after(date)) {
			outDate = true;
		}
		return outDate;
	}

	/**
	 * Row views are looked up once on inflation and kept in the row's tag. ll_mygroup_failure is
	 * shown or hidden as one unit for the failure state, while its two buttons get their listeners
	 * separately.
	 */
	class ItemMyGroupBuy {
		ImageView iv_head;
		TextView tv_goodsname;
		TextView tv_nowprice;
		TextView tv_groupprice;
		Button btn_mygroup_ongoing;
		Button btn_mygroup_succeed;
		LinearLayout ll_mygroup_failure;
		Button btn_mygroup_failure;
		Button btn_mygroup_again;
		ImageView iv_group_share;
	}

	public void onShareGroupBuy(String imageurl,String goodsurl,String info) {

	}
	protected void reStartGroupBuy(JSONObject json) {
		// The dialog receives the whole entry object, not selected fields.
		GroupBuyDialog mDialog = new GroupBuyDialog(mContext, json);
		mDialog.show();
	}
	private void startMyDetailGroupBuyActivity(String guid) {
		// The detail screen receives the group's guid under the "guid" extra.
		Intent intent = new Intent(mContext, MyDetailGroupBuyActivity.class);
		intent.putExtra("guid", guid);
		mContext.startActivity(intent);
	}
}
