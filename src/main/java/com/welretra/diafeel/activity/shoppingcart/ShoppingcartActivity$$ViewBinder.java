/*
 * Connects the shopping cart screen's eight view fields to the views in a layout source, matched
 * by resource id, and detaches them again. bind looks up each required view through the finder,
 * casts it to the field's declared type and stores it on the target. unbind sets the same eight
 * fields back to null. bind has to run before the target reads any of these fields, and the
 * activity starts it by calling ButterKnife.bind(this) in onCreate.
 */
package com.welretra.diafeel.activity.shoppingcart;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class ShoppingcartActivity$$ViewBinder<T extends ShoppingcartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the finder reports it when that id is
   * missing from source. The cast uses the type of the field being assigned, so a layout view of
   * another type fails here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mExpandableListView, "field 'mExpandableListView'");
    target.mExpandableListView = finder.castView(view, R.id.mExpandableListView, "field 'mExpandableListView'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tv_empty'");
    target.tv_empty = finder.castView(view, R.id.tv_empty, "field 'tv_empty'");
    view = finder.findRequiredView(source, R.id.ll_buy, "field 'll_buy'");
    target.ll_buy = finder.castView(view, R.id.ll_buy, "field 'll_buy'");
    view = finder.findRequiredView(source, R.id.cb_all, "field 'cb_all'");
    target.cb_all = finder.castView(view, R.id.cb_all, "field 'cb_all'");
    view = finder.findRequiredView(source, R.id.tv_price_all, "field 'tv_price_all'");
    target.tv_price_all = finder.castView(view, R.id.tv_price_all, "field 'tv_price_all'");
    view = finder.findRequiredView(source, R.id.rl_delete, "field 'rl_delete'");
    target.rl_delete = finder.castView(view, R.id.rl_delete, "field 'rl_delete'");
    view = finder.findRequiredView(source, R.id.cb_all_delete, "field 'cb_all_delete'");
    target.cb_all_delete = finder.castView(view, R.id.cb_all_delete, "field 'cb_all_delete'");
    view = finder.findRequiredView(source, R.id.tv_delete_confirm, "field 'tv_delete_confirm'");
    target.tv_delete_confirm = finder.castView(view, R.id.tv_delete_confirm, "field 'tv_delete_confirm'");
  }

  /**
   * After this, any read of these fields gets null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mExpandableListView = null;
    target.tv_empty = null;
    target.ll_buy = null;
    target.cb_all = null;
    target.tv_price_all = null;
    target.rl_delete = null;
    target.cb_all_delete = null;
    target.tv_delete_confirm = null;
  }
}
