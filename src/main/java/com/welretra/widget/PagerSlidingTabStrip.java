/*
 * setViewPager builds one text tab per adapter page and installs a page-change listener on the
 * pager. Both a page swipe and a tab tap end with current changing. updateTabs then recolours the
 * tabs, and invalidate makes onDraw paint a grey underline across all tabs and a coloured bar
 * under the current one. Sizes are in pixels. The background and padding setters only affect tabs
 * built by a later setViewPager call.
 */
package com.welretra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page (its page title); a tap selects the page, and the selected tab
 * is drawn in the selected colour over an indicator line.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Index of the selected tab, kept equal to the pager's current item by the listener set in
	 * setViewPager.
	 */
	private int current;
	private int textSize = 16;
	private int textColor = 0xFF333333;
	private int selectedTextColor = 0xFFFF0000;
	private int indicatorColor = 0xFFFF0000;
	private int indicatorHeight = 4;
	private int underlineHeight = 1;
	private int tabBackground;
	private int tabPadding = 24;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the strip's width, so with few tabs
		// their weight of 1 spreads them across it.
		setFillViewport(true);
		// Makes sure onDraw runs for this strip, since that is where the underline and indicator
		// are painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener keeps a single listener, so this replaces any the pager had
		// before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				updateTabs();
			}
		});
		current = pager.getCurrentItem();
		tabsContainer.removeAllViews();
		// The pager must already have its adapter, since the tab count and titles come from it.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == current ? selectedTextColor : textColor);
			tab.setSelected(i == current);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(Color.LTGRAY);
		// With a height of 48 and an underline of 1, the grey line fills the band from y 47 to 48
		// across the whole tab row; the indicator is drawn the same way with its own height.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(current);
		// getChildAt gives null when there are no tabs or current is out of range, and then no
		// indicator is drawn.
		if (tab != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		}
	}

	public void setTextSize(int px) {
		textSize = px;
		updateTabs();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabs();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
	}

	public void setTabPaddingLeftRight(int px) {
		tabPadding = px;
	}
}
