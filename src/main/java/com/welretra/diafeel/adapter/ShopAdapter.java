/*
 * Feeds a list exactly two fixed rows: position 0 is the shop header (name, logo, notice and
 * seven-day sales figures) and position 1 is a menu of five entries. Each row view carries an
 * ItemTag holding its type and its holder. getView reuses a recycled view only when typeDismatch
 * finds the same type; otherwise it inflates a fresh layout. The shop object comes through the
 * constructor and the server objects through setters that only store them, and getView reads them
 * again on every call. Every clickable view reports to the fragment as its click listener.
 */
package com.welretra.diafeel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.ShopFragment2;
import com.welretra.widget.image.CircleImageViewNew;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapter extends BaseAdapter {

	/**
	 * The shop shown by this adapter: the constructor sets shopInfo; the server's data comes
	 * through the setters.
	 */
	private JSONObject shopInfo = new JSONObject();
	private JSONObject notReadMsg = new JSONObject();
	/**
	 * Null until setSevenDaysSummary supplies it; while null, the three seven-day fields keep
	 * whatever text they already have.
	 */
	private JSONObject sevenDaysSummary = null;

	/**
	 * Null until setStoreInfo supplies it; while null, the header shows only what shopInfo gives.
	 */
	private JSONObject storeInfo = null;

	private Context mContext = null;
	private LayoutInflater mInflater;
	private ShopFragment2 mFragment;

	/**
	 * The context comes from fragment.getActivity(), so the adapter must be built while the
	 * fragment is attached. The inflater made here serves both rows.
	 */
	public ShopAdapter(ShopFragment2 fragment, JSONObject shopJsonObject) {
		mContext = fragment.getActivity();
		mFragment = fragment;
		shopInfo = shopJsonObject;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setNotReadMsg(JSONObject notReadMsg) {
		this.notReadMsg = notReadMsg;
	}

	public void setSevenDaysSummary(JSONObject sevenDaysSummary) {
		this.sevenDaysSummary = sevenDaysSummary;
	}

	@Override
	public int getCount() {
		// Fixed at two, so the only positions are 0 and 1, which are the values of
		// ItemType.TYPE_SHOP and TYPE_MANAGE.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position doubles as the row type; any other position would return convertView
		// untouched.
		if (position == ItemType.TYPE_SHOP) {
			convertView = addShopInfoView(convertView);
		} else if (position == ItemType.TYPE_MANAGE) {
			convertView = addManageView(convertView);
		}
		return convertView;
	}

	private View addManageView(View convertView) {
		ItemViewManage itemView;
		// A recycled view is reused only if its tag marks it as a manage row; a shop row offered
		// here is dropped and a new manage layout is inflated. ItemViewManage fills its five
		// fields through ButterKnife in its constructor.
		if (convertView == null || typeDismatch(convertView, ItemType.TYPE_MANAGE)) {
			convertView = mInflater.inflate(R.layout.item_shop_manage, null);
			itemView = new ItemViewManage(convertView);

			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_MANAGE;
			itemTag.itemViewManage = itemView;

			convertView.setTag(itemTag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemViewManage;
		}

		// Listeners are set on every call, for new and reused views alike.
		itemView.tv_menu0.setOnClickListener(mFragment);
		itemView.tv_menu1.setOnClickListener(mFragment);
		itemView.tv_menu2.setOnClickListener(mFragment);
		itemView.tv_menu3.setOnClickListener(mFragment);
		itemView.tv_menu4.setOnClickListener(mFragment);
		return convertView;
	}

	private View addShopInfoView(View convertView) {
		ShopItemView shopItemView;
		// Same reuse rule as the manage row, but here the holder's fields are filled by hand with
		// findViewById rather than by ButterKnife.
		if (convertView == null || typeDismatch(convertView, ItemType.TYPE_SHOP)) {
			convertView = mInflater.inflate(R.layout.item_shop_info_test, null);
			shopItemView = new ShopItemView();

			shopItemView.iv_starshop_bg = (ImageView) convertView.findViewById(R.id.iv_starshop_bg);
			shopItemView.iv_shop_logo = (CircleImageViewNew) convertView.findViewById(R.id.iv_shop_logo);
			shopItemView.tv_shop_share = (TextView) convertView.findViewById(R.id.tv_shop_share);
			shopItemView.tv_shop_preview = (TextView) convertView.findViewById(R.id.tv_shop_preview);
			shopItemView.tv_shop_settings = (TextView) convertView.findViewById(R.id.tv_shop_settings);
			shopItemView.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
			shopItemView.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			shopItemView.tv_agency_name = (TextView) convertView.findViewById(R.id.tv_agency_name);
			shopItemView.tv_shop_summary = (TextView) convertView.findViewById(R.id.tv_shop_summary);
			shopItemView.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
			shopItemView.tv_sale_order = (TextView) convertView.findViewById(R.id.tv_sale_order);
			shopItemView.tv_seven_visit = (TextView) convertView.findViewById(R.id.tv_seven_visit);

			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_SHOP;
			itemTag.shopItemView = shopItemView;
			convertView.setTag(itemTag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			shopItemView = tag.shopItemView;
		}

		shopItemView.tv_shop_share.setOnClickListener(mFragment);
		shopItemView.tv_shop_preview.setOnClickListener(mFragment);
		shopItemView.tv_shop_settings.setOnClickListener(mFragment);

		// Both refreshes share one try block. A missing key in storeInfo skips the seven-day
		// figures too, and the failure is only logged, so affected fields keep their previous
		// text.
		try {
			refreshShopItemView(shopItemView);
			refreshSevenDaysMsgView( shopItemView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * All three values are read before any text is set, so a missing key or a non-integer Sales
	 * throws with all three fields unchanged. Sales is read as an int and turned into text (12
	 * gives "12"); the other two are shown as given.
	 */
	private void refreshSevenDaysMsgView(ShopItemView shopItemView)
			throws JSONException {
		if (sevenDaysSummary != null) {

			String sales = String.valueOf(sevenDaysSummary.getInt("Sales"));
			String MoneyCount = sevenDaysSummary.getString("MoneyCount");
			String ScanCount = sevenDaysSummary.getString("ScanCount");

			shopItemView.tv_sale_order.setText(sales);
			shopItemView.tv_sale_money.setText(MoneyCount);
			shopItemView.tv_seven_visit.setText(ScanCount);
		}
	}

	private void refreshShopItemView(ShopItemView shopItemView) throws JSONException {

		// The saved shop (shopInfo) gives the name and the logo at once; the server's store info,
		// once supplied, gives the name, notice and background.
		shopItemView.tv_agency_name.setText(shopInfo.optString("storeName"));
		ImageLoader.getInstance().displayImage(shopInfo.optString("storeLogo"), shopItemView.iv_shop_logo);
		if (storeInfo != null) {

			// StoreName is read first, so if it is missing, the throw also leaves the notice and
			// the background untouched, and the name keeps shopInfo's value.
			shopItemView.tv_agency_name.setText(storeInfo.getString("StoreName"));
			shopItemView.tv_shop_summary.setText(storeInfo.getString("Gonggao"));
			shopItemView.iv_starshop_bg.setBackgroundResource(R.drawable.bg_store);
		}
	}

	/**
	 * A null view counts as a match. The tag is cast to ItemTag, which holds for views this
	 * adapter made. Example: a recycled shop row (type 0) checked against TYPE_MANAGE (1) gives
	 * true, which forces a fresh inflate.
	 */
	private boolean typeDismatch(View convertView, int expectedType) {
		boolean result = false;
		if (convertView != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			result = tag.type != expectedType;
		}
		return result;
	}

	/**
	 * Holder for the shop row, filled once when its layout is inflated and kept in ItemTag for
	 * reuse.
	 */
	private class ShopItemView {
		ImageView iv_starshop_bg;
		CircleImageViewNew iv_shop_logo;
		TextView tv_shop_share;
		TextView tv_shop_preview;
		TextView tv_shop_settings;
		TextView tv_not_read;
		TextView tv_shop_name;
		TextView tv_agency_name;
		TextView tv_shop_summary;
		TextView tv_sale_money;
		TextView tv_sale_order;
		TextView tv_seven_visit;
	}

	/**
	 * The constants serve both as tag types and as the row positions that getView compares
	 * against.
	 */
	private class ItemType {
		public static final int TYPE_SHOP = 0;
		public static final int TYPE_MANAGE = 1;
		public static final int TYPE_MANAGER = 2;
	}

	/**
	 * Stored as each row view's tag; only the holder matching type is set, and the other stays
	 * null.
	 */
	private class ItemTag {
		public int type;
		public ShopItemView shopItemView;
		public ItemViewManage itemViewManage;
	}

	/**
	 * Its fields are package-visible because the generated ShopAdapter$ItemViewManage$$ViewBinder
	 * assigns them. Once the constructor returns, all five hold views from the layout.
	 */
	static class ItemViewManage {
		@Bind(R.id.tv_menu0)
		TextView tv_menu0;
		@Bind(R.id.tv_menu1)
		TextView tv_menu1;
		@Bind(R.id.tv_menu2)
		TextView tv_menu2;
		@Bind(R.id.tv_menu3)
		TextView tv_menu3;
		@Bind(R.id.tv_menu4)
		TextView tv_menu4;

		public ItemViewManage(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Only stores the object; the header shows it the next time getView draws position 0.
	 */
	public void setStoreInfo(JSONObject storeInfo) {
		this.storeInfo = storeInfo;

	}

}
