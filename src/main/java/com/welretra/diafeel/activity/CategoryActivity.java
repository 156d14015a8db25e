/*
 * Shows product categories as swipeable tabs. onCreate binds views, sets the title and posts to
 * the GetCategory endpoint. On success the Data array is stored, initFragments builds one
 * CategoryFragment and one title per top-level entry, and initView attaches the pager adapter and
 * tab strip. mFragments and mTitles are parallel lists indexed by page position, read live by
 * CategoryPagerAdapter. initFragments must run before initView because it sets mFragmentManager.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {

    private static final String TAG = "CategoryActivity";

    private FragmentManager mFragmentManager;

    private CategoryPagerAdapter mAdapter;

    /**
     * Same index as mTitles: page i uses fragment i and title i.
     */
    private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();

    private List<String> mTitles = new ArrayList<String>();

    @Bind(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Stays empty until the category request succeeds.
     */
    private JSONArray mJsonArrayCategory = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home2);
        ButterKnife.bind(this);
        initTopView();
        initData();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        // mContext is set here, before initView converts dp with it.
        mContext = this;
        setTopViewTitleBack(getString(R.string.category_title));
    }

    private void initFragments() {
        try {
            mFragmentManager = getSupportFragmentManager();
            // Both lists are cleared so a rebuild doesn't duplicate pages.
            mFragments.clear();
            mTitles.clear();
            for (int i = 0; i < mJsonArrayCategory.length(); i++) {
                JSONObject json = mJsonArrayCategory.getJSONObject(i);
                // If an entry lacks Childs or Name, the JSONException ends the loop and keeps only
                // the pages built before it.
                JSONArray jsonArray = json.getJSONArray("Childs");
                String title = json.getString("Name");
                mTitles.add(title);
                BaseFragment fragment;
                // Only a tab whose Name equals the category_tab1 string gets type 1; every other
                // tab gets type 3. Each fragment receives its Childs array as JSON text.
                if (getString(R.string.category_tab1).equals(title)) {
                    fragment = CategoryFragment.newInstance(1,jsonArray.toString());
                } else {
                    fragment = CategoryFragment.newInstance(3,jsonArray.toString());
                }
                mFragments.add(fragment);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    private void initView() {
        // mFragmentManager comes from initFragments, which therefore has to run first.
        mAdapter = new CategoryPagerAdapter(mFragmentManager);
        viewpager.setAdapter(mAdapter);
        viewpager.setOffscreenPageLimit(1);
        // The 16dp text size is converted to pixels for the tab strip.
        tabs.setTextSize(ZteUtil.dip2px(mContext, 16));
        tabs.setUnderlineHeight(1);//底部线条高度
        tabs.setIndicatorHeight(4);//底部跟随条高度
        tabs.setIndicatorColor(0xFFFF0000);

        tabs.setSelectedTextColor(0xFFFF0000);

        tabs.setTabBackground(0);
        tabs.setTabPaddingLeftRight(24);
        tabs.setViewPager(viewpager);

    }

    private void initData() {
        loadCategory();
    }

    private void loadCategory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("showself", "0");
        params.put("showref", "0");
        VolleyHelper.post("/ProductServer/Product/GetCategory", "/ProductServer/Product/GetCategory", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                // Pages are only built when handleHttpResult2 accepts the result.
                if (!handleHttpResult2(result, true, true)) {
                    return;
                } else {
                    try {
                        mJsonArrayCategory = new JSONObject(result).getJSONArray("Data");
                        initFragments();
                        initView();
                    } catch (JSONException e) {
                        // On a parse error the pager is never given an adapter.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                showToast(R.string.common_network_timeout);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Count, items and titles come straight from the activity's lists, so the pages follow
     * whatever initFragments last built.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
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
