/*
 * Shows the owner's shop name and logo from the "myshop" JSON saved in shared preferences, and
 * opens a screen for each menu row. setNeedRefresh raises a static flag. The next onResume clears
 * it and reads the saved shop again, so changes made on other screens show when this tab comes
 * back.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "我的": 店主的名字和头像, 以及各功能入口
 */
public class MyInfoFragment2 extends BaseFragment implements View.OnClickListener {
	/**
	 * Static, so it can be raised without an instance and outlives a rebuilt fragment.
	 */
	private static boolean needRefresh = false;

	private View mView;
	private ImageView iv_logo;
	private TextView tv_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myinfo, container, false);
		iv_logo = (ImageView) mView.findViewById(R.id.iv_logo);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		// Each id here needs a case in onClick; a row listed without one does nothing when tapped.
		int[] rows = { R.id.aiv_change_pwd, R.id.aiv_profile, R.id.aiv_star_store, R.id.aiv_add_goods, R.id.aiv_more_category, R.id.aiv_my_wishs, R.id.aiv_group_buy, R.id.aiv_card, R.id.aiv_function_intro };
		for (int id : rows) {
			mView.findViewById(id).setOnClickListener(this);
		}
		showOwner();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			showOwner();
		}
	}

	private void showOwner() {
		// A missing value is treated as "{}", so the name and logo get empty text instead of
		// throwing.
		String saved = SharedPreferencesUtil.getInstance(getActivity()).getStringValue("myshop");
		try {
			JSONObject shop = new JSONObject(saved == null ? "{}" : saved);
			tv_name.setText(shop.optString("storeName"));
			ImageLoader.getInstance().displayImage(shop.optString("storeLogo"), iv_logo);
		} catch (JSONException e) {
			// Saved text that isn't JSON clears the name; the logo is left as it was.
			tv_name.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for the card row, which starts its own intent with an extra, and for any
		// unknown id.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.aiv_change_pwd:
			target = ChangePwdActivity.class;
			break;
		case R.id.aiv_add_goods:
			target = AddGoodsActivity.class;
			break;
		case R.id.aiv_more_category:
			target = MoreCategoryActivity.class;
			break;
		case R.id.aiv_profile:
			target = ProfileActivity.class;
			break;
		case R.id.aiv_star_store:
			target = MoreStarStoreActivity.class;
			break;
		case R.id.aiv_my_wishs:
			target = MyWishsActivity.class;
			break;
		case R.id.aiv_group_buy:
			target = GroupBuyActivity.class;
			break;
		case R.id.aiv_function_intro:
			target = FunctionIntroActivity.class;
			break;
		case R.id.aiv_card:
			// from here the cards are managed, not used for a purchase
			startActivity(new Intent(getActivity(), CardActivity.class).putExtra("buy", false));
			break;
		default:
			break;
		}
		// Only the rows that need a plain start reach here with a target.
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}

	public static void setNeedRefresh() {
		needRefresh = true;
	}
}
