/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding each to the pager when it is
 * shown and removing it when the pager destroys it.
 */
package com.welretra.diafeel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The pages of the broadcast ticker: one view per message page. */
public class ScrollMsgAdapter extends PagerAdapter {

	private final List<View> mViews;

	public ScrollMsgAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all pages instead
		// of keeping the old ones.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view still attached to a parent is not added again, since addView would throw
		// IllegalStateException for a view that already has a parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
