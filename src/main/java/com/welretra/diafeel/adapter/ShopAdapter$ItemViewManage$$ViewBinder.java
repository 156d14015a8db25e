/*
 * Binds the five menu text views of a ShopAdapter manage row onto the holder's fields, and unbinds
 * them again. bind looks up each id in the source view as a required view, casts it and stores it
 * on the target. unbind sets the same five fields back to null, so the holder no longer references
 * the views.
 */
package com.welretra.diafeel.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class ShopAdapter$ItemViewManage$$ViewBinder<T extends ShopAdapter.ItemViewManage> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with the quoted field description if the layout lacks that id, so
   * all five ids must exist in the inflated layout.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_menu0, "field 'tv_menu0'");
    target.tv_menu0 = finder.castView(view, R.id.tv_menu0, "field 'tv_menu0'");
    view = finder.findRequiredView(source, R.id.tv_menu1, "field 'tv_menu1'");
    target.tv_menu1 = finder.castView(view, R.id.tv_menu1, "field 'tv_menu1'");
    view = finder.findRequiredView(source, R.id.tv_menu2, "field 'tv_menu2'");
    target.tv_menu2 = finder.castView(view, R.id.tv_menu2, "field 'tv_menu2'");
    view = finder.findRequiredView(source, R.id.tv_menu3, "field 'tv_menu3'");
    target.tv_menu3 = finder.castView(view, R.id.tv_menu3, "field 'tv_menu3'");
    view = finder.findRequiredView(source, R.id.tv_menu4, "field 'tv_menu4'");
    target.tv_menu4 = finder.castView(view, R.id.tv_menu4, "field 'tv_menu4'");
  }

  @Override public void unbind(T target) {
    target.tv_menu0 = null;
    target.tv_menu1 = null;
    target.tv_menu2 = null;
    target.tv_menu3 = null;
    target.tv_menu4 = null;
  }
}
