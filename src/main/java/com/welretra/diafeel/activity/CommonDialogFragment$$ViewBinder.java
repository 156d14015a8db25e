/*
 * Generated binder that looks up the four views of the common dialog layout inside a source view
 * and stores them in the fragment's package-visible fields. unbind clears those same fields so the
 * fragment holds no stale views.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;

public class CommonDialogFragment$$ViewBinder<T extends CommonDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if an id is missing from the source, so the layout must contain all
    // four ids. castView then converts each view to its field's declared type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tv_message'");
    target.tv_message = finder.castView(view, R.id.tv_message, "field 'tv_message'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_positive, "field 'btn_positive'");
    target.btn_positive = finder.castView(view, R.id.btn_positive, "field 'btn_positive'");
  }

  @Override
  public void unbind(T target) {
    target.tv_title = null;
    target.tv_message = null;
    target.btn_cancel = null;
    target.btn_positive = null;
  }
}
