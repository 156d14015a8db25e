/*
 * Binds MyCollectionsActivity's grid and empty-text fields to their views, and sets both
 * references back to null on unbind.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.diafeel.R;

public class MyCollectionsActivity$$ViewBinder<T extends MyCollectionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent, so both views
    // must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.pull_gridview, "field 'pull_gridview'");
    target.pull_gridview = finder.castView(view, R.id.pull_gridview, "field 'pull_gridview'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tv_empty'");
    target.tv_empty = finder.castView(view, R.id.tv_empty, "field 'tv_empty'");
  }

  @Override
  public void unbind(T target) {
    target.pull_gridview = null;
    target.tv_empty = null;
  }
}
