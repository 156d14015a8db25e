/*
 * Binds the two row views of CategoryAdapter.ItemView. bind finds iv_pic and tv_name in the source
 * view and casts them into the holder's fields, and unbind sets both fields back to null.
 */
package com.welretra.diafeel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class CategoryAdapter$ItemView$$ViewBinder<T extends CategoryAdapter.ItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used, so a layout without either id fails here instead of leaving a null
    // field in the holder.
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
  }

  @Override public void unbind(T target) {
    target.iv_pic = null;
    target.tv_name = null;
  }
}
