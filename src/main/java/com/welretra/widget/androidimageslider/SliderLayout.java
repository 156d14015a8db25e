/*
 * Shows a list of slide views in a ViewPager with a row of dots over its bottom edge, and advances
 * one page every mDuration milliseconds. Each change to the slide list goes through
 * notifyDataSetChanged and updateIndicator, and adding a slide also restarts the timer, so the
 * pager, the dots and the timer stay in step. The timer runs only between onAttachedToWindow and
 * onDetachedFromWindow. The page-change listener redraws the dots and, if an animation is set,
 * fades in the new slide's description.
 */
package com.welretra.widget.androidimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An image slider: a pager of {@link BaseSliderView} slides with a row of dots, moving on to the
 * next slide every {@link #setDuration(long) duration} milliseconds while it is on screen.
 */
public class SliderLayout extends RelativeLayout {

	/** The page transition. The support ViewPager here has one built-in slide, used for all. */
	public enum Transformer {
		Default, Accordion
	}

	/** Where the dots go. */
	public enum PresetIndicators {
		Center_Bottom
	}

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private final SliderAdapter mAdapter = new SliderAdapter();
	private final Handler mHandler = new Handler();
	private DescriptionAnimation mAnimation;
	private long mDuration = 4000;
	private boolean mAttached;

	/**
	 * Moves to the next page and wraps around, so with 3 slides page 2 goes to (2 + 1) % 3 = 0.
	 * With 0 or 1 slide it moves nothing but still reposts itself, so the timer keeps ticking
	 * while attached.
	 */
	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mSliders.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
			}
			mHandler.postDelayed(this, mDuration);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setAdapter(mAdapter);
		addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		mIndicator.setPadding(0, 0, 0, 12);
		addView(mIndicator);
		setPresetIndicator(PresetIndicators.Center_Bottom);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
				// The bound check covers a position reported after the list was cleared or shrunk.
				if (mAnimation != null && position < mSliders.size()) {
					mAnimation.onNextItemAppear(mSliders.get(position).getView());
				}
			}
		});
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		mSliders.add(slider);
		// The pager is notified before the dots are rebuilt, so the current item read there
		// matches the new list.
		mAdapter.notifyDataSetChanged();
		updateIndicator();
		restartCycle();
	}

	public void removeAllSliders() {
		mSliders.clear();
		mAdapter.notifyDataSetChanged();
		updateIndicator();
	}

	public void setPresetTransformer(Transformer transformer) {
		// Kept for the callers; every transformer is the pager's own slide.
	}

	public void setPresetIndicator(PresetIndicators indicator) {
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		mIndicator.setLayoutParams(params);
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		mAnimation = animation;
	}

	public void setDuration(long duration) {
		mDuration = duration;
		// Restarting applies the new delay at once instead of after the tick already pending.
		restartCycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		restartCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttached = false;
		mHandler.removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}

	private void restartCycle() {
		// Removing first keeps at most one tick pending; two posted ticks would advance two pages
		// per period. Before attachment nothing is posted, and onAttachedToWindow starts the
		// cycle.
		mHandler.removeCallbacks(mCycle);
		if (mAttached) {
			mHandler.postDelayed(mCycle, mDuration);
		}
	}

	private void updateIndicator() {
		mIndicator.removeAllViews();
		// No dots are shown for zero slides or a single slide.
		if (mSliders.size() < 2) {
			return;
		}
		int current = mPager.getCurrentItem();
		for (int i = 0; i < mSliders.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The current page's dot is opaque white and the others are white at alpha 0x88.
			shape.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(6, 0, 6, 0);
			mIndicator.addView(dot, params);
		}
	}

	private class SliderAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes each notifyDataSetChanged rebuild all pages,
			// which matters because the list can change at any position.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mSliders.get(position).getView();
			// A view can have only one parent, so a slide view still held by an earlier container
			// is detached first; addView would throw otherwise.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
