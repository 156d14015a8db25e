/*
 * Butter Knife binding for ProductManageActivity: bind finds the required et_keyword view in the
 * source, casts it and stores it in the target's field, and unbind sets that field back to null.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

// Generated code from Butter Knife. Do not modify!
public class ProductManageActivity$$ViewBinder<T extends ProductManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_keyword, "field 'et_keyword'");
    target.et_keyword = finder.castView(view, R.id.et_keyword, "field 'et_keyword'");
  }

  @Override public void unbind(T target) {
    target.et_keyword = null;
  }
}
