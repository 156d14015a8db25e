/*
 * Binds the required view with id tev_status, cast to its type, into the activity's tev_status
 * field on bind. On unbind it sets that field back to null so the activity no longer holds the
 * view.
 */
package com.welretra.diafeel.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.widget.TitleEditView;

public class NameAuthActivity$$ViewBinder<T extends NameAuthActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tev_status, "field 'tev_status'");
    target.tev_status = finder.castView(view, R.id.tev_status, "field 'tev_status'");
  }

  @Override public void unbind(T target) {
    target.tev_status = null;
  }
}
