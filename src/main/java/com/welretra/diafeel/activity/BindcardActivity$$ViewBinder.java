/*
 * On bind, looks up the view with id tev_bankcard_status, casts it and stores it in the activity's
 * tev_bankcard_status field. On unbind, sets that field back to null so the activity no longer
 * holds the view.
 */
package com.welretra.diafeel.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class BindcardActivity$$ViewBinder<T extends com.welretra.diafeel.activity.BindcardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tev_bankcard_status, "field 'tev_bankcard_status'");
    target.tev_bankcard_status = finder.castView(view, R.id.tev_bankcard_status, "field 'tev_bankcard_status'");
  }

  @Override public void unbind(T target) {
    target.tev_bankcard_status = null;
  }
}
