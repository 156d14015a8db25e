/*
 * Two tabs share one CouponFragment. The fragment loads type 1, the shop's coupons, when it
 * creates its view. A tab tap marks that tab selected and asks the same fragment to load type 1 or
 * type 0. Each load first cancels the previous one by tag, so only the latest type's reply fills
 * the adapter, and the fragment cancels its request when its view goes away.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.CounponAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * 优惠券: two tabs, the shop's coupons (type 1) and those it can still get (type 0), listed by
 * {@link CouponFragment}.
 */
public class CouponActivity extends BaseActivity {
	private CouponFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initTopView();
		setTopViewTitleBack(getString(R.string.coupon_title));
		findViewById(R.id.tv_coupon_mine).setOnClickListener(this);
		findViewById(R.id.tv_coupon_get).setOnClickListener(this);
		// Matches the type 1 load that the fragment starts on its own.
		findViewById(R.id.tv_coupon_mine).setSelected(true);
		fragment = new CouponFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_coupon, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Lets the back bar close the screen; the tab branch below is handled separately.
		super.onClick(v);
		if (v.getId() == R.id.tv_coupon_mine || v.getId() == R.id.tv_coupon_get) {
			findViewById(R.id.tv_coupon_mine).setSelected(v.getId() == R.id.tv_coupon_mine);
			findViewById(R.id.tv_coupon_get).setSelected(v.getId() == R.id.tv_coupon_get);
			// The same fragment instance reloads; no new fragment is made for the other tab.
			fragment.load(v.getId() == R.id.tv_coupon_mine ? 1 : 0);
		}
	}

	/** The coupons of one type from the server, through CounponAdapter. */
	public static class CouponFragment extends BaseFragment {
		private static final String URL_COUPONS = "/FinanceServer/Finance/GainCoupons";
		private CounponAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_coupon, container, false);
			ListView lv_coupon = (ListView) view.findViewById(R.id.lv_coupon);
			lv_coupon.setEmptyView(view.findViewById(R.id.tv_empty));
			// Starts empty with type 1; setData later swaps in the reply's list and its type.
			adapter = new CounponAdapter(this, new JSONArray(), 1);
			lv_coupon.setAdapter(adapter);
			load(1);
			return view;
		}

		void load(final int type) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(type));
			// Dropping a pending load first keeps a slow reply from the other tab from overwriting
			// this one.
			VolleyHelper.cancelRequest(URL_COUPONS);
			VolleyHelper.post(URL_COUPONS, URL_COUPONS, params, new VolleyHelper.VolleyResponse() {
				@Override
				public void onSucceed(String result) {
					// Once the fragment is detached, getActivity is null, so the reply is dropped
					// before it touches toasts or the adapter.
					if (getActivity() == null || !handleHttpResult2(result, false, true)) {
						return;
					}
					try {
						adapter.setData(new JSONArray(HttpResults.data(result)), type);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						showToast(R.string.common_network_timeout);
					}
				}

				@Override
				public void onFailed(String error) {
					if (getActivity() != null) {
						showToast(R.string.common_network_timeout);
					}
				}
			});
		}

		@Override
		public void onDestroyView() {
			VolleyHelper.cancelRequest(URL_COUPONS);
			super.onDestroyView();
		}
	}
}
