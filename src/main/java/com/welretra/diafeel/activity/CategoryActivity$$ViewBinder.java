/*
 * Fills CategoryActivity's tabs and viewpager fields. bind looks up each required view by id in
 * source and casts it into the target field, and unbind sets both fields back to null.
 */
package com.welretra.diafeel.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.widget.PagerSlidingTabStrip;

public class CategoryActivity$$ViewBinder<T extends CategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
  }

  @Override public void unbind(T target) {
    target.tabs = null;
    target.viewpager = null;
  }
}
