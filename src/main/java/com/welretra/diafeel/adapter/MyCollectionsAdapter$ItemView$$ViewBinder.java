/*
 * Implements ButterKnife's ViewBinder for MyCollectionsAdapter.ItemView. bind looks up each of the
 * five row views by id in the source view and assigns it to the matching field, and unbind clears
 * those fields. findRequiredView fails when an id is absent, so the row layout must contain all
 * five; the quoted strings name the field in that failure.
 */
package com.welretra.diafeel.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class MyCollectionsAdapter$ItemView$$ViewBinder<T extends MyCollectionsAdapter.ItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.tv_price, "field 'tv_price'");
    view = finder.findRequiredView(source, R.id.tv_rebate, "field 'tv_rebate'");
    target.tv_rebate = finder.castView(view, R.id.tv_rebate, "field 'tv_rebate'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
  }

  /**
   * Nulls every bound field, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.iv_pic = null;
    target.tv_name = null;
    target.tv_price = null;
    target.tv_rebate = null;
    target.btn_cancel = null;
  }
}
