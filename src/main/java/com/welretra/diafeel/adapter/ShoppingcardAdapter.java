/*
 * Shows the cart as an ExpandableListView: each ShoppingcartShopInfo is a group, and its
 * productsList entries are the children. Tick boxes write straight into those beans. A shop's box
 * copies its state to all its goods. A goods' box makes the shop ticked only when every goods of
 * that shop is ticked. Every notifyDataSetChanged, whether from a box or from the activity, first
 * recomputes the ticked total and the all-ticked flag and pushes them to the ShoppingcartActivity,
 * then redraws. The price, summary and delete-id getters all read the same ticked goods through
 * checked().
 */
package com.welretra.diafeel.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.shoppingcart.ShoppingcartActivity;
import com.welretra.diafeel.bean.ShoppingcartProductInfo;
import com.welretra.diafeel.bean.ShoppingcartShopInfo;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The cart: shops (groups) with their goods (children), each with a tick box. Ticking a shop ticks its goods;
 * ticking goods ticks the shop when all of its goods are ticked. Every change tells the screen the total of
 * the ticked goods and whether all are ticked.
 */
public class ShoppingcardAdapter extends BaseExpandableListAdapter {
	private final ShoppingcartActivity mActivity;
	private List<ShoppingcartShopInfo> mGroupList;

	public ShoppingcardAdapter(ShoppingcartActivity activity, List<ShoppingcartShopInfo> groupList) {
		mActivity = activity;
		mGroupList = groupList;
	}

	public void setData(List<ShoppingcartShopInfo> groupList) {
		mGroupList = groupList;
	}

	/** The total of the ticked goods (price × number). */
	public double getTotalPrice() {
		BigDecimal total = BigDecimal.ZERO;
		for (ShoppingcartProductInfo p : checked()) {
			// BigDecimal keeps the sum from drifting: 19.9 × 3 plus 0.1 × 1 gives exactly 59.8
			// before the final conversion to double.
			total = total.add(BigDecimal.valueOf(p.getCurrentPrice()).multiply(BigDecimal.valueOf(p.getGoodsnum())));
		}
		return total.doubleValue();
	}

	/** The ticked goods, as "title × number". */
	public List<String> getCheckdProductsList() {
		List<String> out = new ArrayList<String>();
		for (ShoppingcartProductInfo p : checked()) {
			out.add(p.getTitle() + " × " + p.getGoodsnum());
		}
		return out;
	}

	/** The cart line ids of the ticked goods, comma separated. */
	public String getDeleteId() {
		List<String> ids = new ArrayList<String>();
		for (ShoppingcartProductInfo p : checked()) {
			ids.add(String.valueOf(p.getId()));
		}
		// Ticked lines with ids 12 and 15 give "12,15"; no ticked goods give an empty string.
		return TextUtils.join(",", ids);
	}

	/**
	 * Collects the ticked goods shop by shop, in list order; both getters and the total depend on
	 * this order.
	 */
	private List<ShoppingcartProductInfo> checked() {
		List<ShoppingcartProductInfo> out = new ArrayList<ShoppingcartProductInfo>();
		for (ShoppingcartShopInfo shop : mGroupList) {
			for (ShoppingcartProductInfo p : shop.getProductsList()) {
				if (p.isChecked()) {
					out.add(p);
				}
			}
		}
		return out;
	}

	@Override
	public void notifyDataSetChanged() {
		// Starts false for an empty cart, so the all-ticked box is never shown ticked when there
		// is nothing in it.
		boolean all = !mGroupList.isEmpty();
		for (ShoppingcartShopInfo shop : mGroupList) {
			all &= shop.isChecked();
		}
		// The activity's total and all-ticked box are updated before the list redraws, on every
		// call of this override.
		mActivity.setTotalPrice(getTotalPrice());
		mActivity.isCheckAll(all);
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Shops without goods give 0 children; a null productsList would throw here.
		return mGroupList.get(groupPosition).getProductsList().size();
	}

	@Override
	public ShoppingcartShopInfo getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public ShoppingcartProductInfo getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getProductsList().get(childPosition);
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart_shop, parent, false);
		}
		final ShoppingcartShopInfo shop = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(shop.getStoreName());
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_shop);
		// setChecked does not fire the click listener, so rebinding a recycled row changes only
		// the box, not the model.
		cb.setChecked(shop.isChecked());
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so cb.isChecked() is the
				// new state to copy to the shop and all its goods.
				shop.setChecked(cb.isChecked());
				for (ShoppingcartProductInfo p : shop.getProductsList()) {
					p.setIsChecked(cb.isChecked());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart_goods, parent, false);
		}
		final ShoppingcartShopInfo shop = getGroup(groupPosition);
		final ShoppingcartProductInfo p = getChild(groupPosition, childPosition);
		WeiApplication.getInstance().showImagge(mActivity, p.getImg_url(), (ImageView) convertView.findViewById(R.id.iv_goods));
		((TextView) convertView.findViewById(R.id.tv_goods_title)).setText(p.getTitle());
		((TextView) convertView.findViewById(R.id.tv_goods_zhaiyao)).setText(p.getZhaiyao());
		((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(
				mActivity.getString(R.string.unit_¥, ZteUtil.getUnitMoney(p.getCurrentPrice())));
		((TextView) convertView.findViewById(R.id.tv_goods_num)).setText("× " + p.getGoodsnum());
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_goods);
		cb.setChecked(p.isChecked());
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.setIsChecked(cb.isChecked());
				boolean all = true;
				for (ShoppingcartProductInfo other : shop.getProductsList()) {
					// Recomputes from all the shop's goods, so unticking any goods unticks the
					// shop, and ticking the last unticked one ticks it.
					all &= other.isChecked();
				}
				shop.setChecked(all);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
