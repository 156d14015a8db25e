/*
 * Shows goods categories as swipeable tabs, with one GoodsTypeFragment for each category. On
 * creation, initData reuses the category array held in a static field if it is not empty.
 * Otherwise GetCategoryTask fetches the categories, and on code 72 mHandler passes the reply to
 * refreshCategory. That method stores the Data array, rebuilds the fragment and title lists and
 * attaches a pager adapter to the view pager and tab strip. Because the array is static,
 * categories fetched once are reused by later instances of this screen without another request.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GetCategoryTask;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AddGoodsActivity extends BaseActivity {

	private static final String TAG = "AddGoodsActivity";
	private FragmentManager mFragmentManager;
	// Shared by all instances and kept after the activity is destroyed; initData treats an empty
	// array as the signal to fetch.
	private static JSONArray mJsonArrayCategory = new JSONArray();
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	private List<String> mTitles = new ArrayList<String>();
	
	@Bind(R.id.tabs)
	PagerSlidingTabStrip tabs;
	@Bind(R.id.viewpager)
	ViewPager viewpager;
	private HomePagerAdapter mAdapter;

	private View view;
	
	private GetCategoryTask getCategoryTask = null;

	/** Goods were added from a goods detail this screen opened: its goods pages reload when shown again. */
	public static void setNeedRefreshGoods() {
		GoodsTypeFragment.setNeeRefreshGoods(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home2);
		ButterKnife.bind(this);
		initTopView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The fetch is cancelled before the base teardown, and the bound views are released
		// afterwards.
		stopGetCategoryTask();
		super.onDestroy();
		ButterKnife.unbind(this);
	}

	private void runGetCategoryTask() {
		// Only one fetch runs at a time; the field is cleared by stopGetCategoryTask when code 72
		// arrives.
		if (getCategoryTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			getCategoryTask = new GetCategoryTask(mContext, mHandler);
			getCategoryTask.execute(new String[] { "0", "0" });
		}
	}
	
	protected void refreshCategory(Object obj) {
		// The base class's handleHttpResult2 decides whether the reply is usable, and only then is
		// the Data array read. A JSON error is logged and no tabs are rebuilt.
		if (super.handleHttpResult2(obj, true, false)) {
			try {
				JSONObject jo = new JSONObject(obj.toString());
				mJsonArrayCategory = jo.getJSONArray("Data");
				initFragments();
				initView(view);
			} catch (JSONException e) {
				Log.i(TAG, e.toString());
			}
		}
	}
	
	
	private void initFragments() {
		try {
			mFragmentManager = this.getSupportFragmentManager();

			// The lists are cleared first so a repeat call replaces tabs instead of adding to
			// them; titles and fragments stay aligned by index, which the adapter's getItem and
			// getPageTitle rely on.
			mFragments.clear();
			mTitles.clear();

			int Id;
			String Name;
			for (int i = 0; i < mJsonArrayCategory.length(); i++) {
				JSONObject json = mJsonArrayCategory.getJSONObject(i);
				// Each element needs an Id string that parses as an int, plus a Name. For example
				// {"Id":"5","Name":"Toys"} adds a tab "Toys" whose fragment gets categoryId 5; a
				// JSONException ends the loop and keeps the tabs added so far.
				Id = Integer.parseInt(json.getString("Id"));
				Name = json.getString("Name");
				mTitles.add(Name);

				GoodsTypeFragment frgOrder = new GoodsTypeFragment();
				Bundle b = new Bundle();
				b.putInt("categoryId", Id);
				frgOrder.setArguments(b);
				mFragments.add(frgOrder);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

	}

	protected void stopGetCategoryTask() {
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The loading dialog is dismissed for every message code, before the switch.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 72:
					// Code 72 carries the category reply; the task reference is released before
					// the reply is processed.
					stopGetCategoryTask();
					refreshCategory(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log.e(TAG,ex.toString());
				showToast(R.string.common_network_timeout);
			}
		}
	};

	@Override
	protected void initTopView() {
		super.initTopView();
		mContext =this;
		setTopViewTitleBack(getString(R.string.category_title));
	}
	
	private void initView(View view) {
		mAdapter = new HomePagerAdapter(mFragmentManager);
		viewpager.setAdapter(mAdapter);
		// Keeps one page on each side of the current page alive.
		viewpager.setOffscreenPageLimit(1);
		// Text size is 16 dp converted to pixels; the indicator and the selected text use opaque
		// red (ARGB 0xFFFF0000).
		tabs.setTextSize(ZteUtil.dip2px(mContext, 16));
		tabs.setUnderlineHeight(1);
		tabs.setIndicatorHeight(4);
		tabs.setIndicatorColor(0xFFFF0000);
		tabs.setSelectedTextColor(0xFFFF0000);
		tabs.setTabBackground(0);
		tabs.setTabPaddingLeftRight(24);
		tabs.setViewPager(viewpager);
	}
	
	private void initData() {
		if (mJsonArrayCategory.length() == 0) {
			runGetCategoryTask();
		} else {
			initFragments();
			initView(view);
		}
	}
	

	// Serves the fragments and titles built by initFragments by position, so both lists must have
	// the same length.
	public class HomePagerAdapter extends FragmentPagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
	}

}
