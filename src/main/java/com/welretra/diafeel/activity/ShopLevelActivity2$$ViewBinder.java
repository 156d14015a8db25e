/*
 * Binds the five view fields of ShopLevelActivity2. bind finds each required view by id in the
 * source, casts it to the field's type and assigns it, and the string passed to each lookup names
 * the field for error messages. unbind sets the same fields back to null.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.widget.ArrowItemView;

public class ShopLevelActivity2$$ViewBinder<T extends ShopLevelActivity2> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails through the Finder if the id is missing from the layout, so every bound view
   * is required.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aiv_level_data, "field 'aiv_level_data'");
    target.aiv_level_data = finder.castView(view, R.id.aiv_level_data, "field 'aiv_level_data'");
    view = finder.findRequiredView(source, R.id.aiv_level_name, "field 'aiv_level_name'");
    target.aiv_level_name = finder.castView(view, R.id.aiv_level_name, "field 'aiv_level_name'");
    view = finder.findRequiredView(source, R.id.sb_progress, "field 'sb_progress'");
    target.sb_progress = finder.castView(view, R.id.sb_progress, "field 'sb_progress'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
  }

  /**
   * Drops the references so the views can be released after unbinding.
   */
  @Override public void unbind(T target) {
    target.aiv_level_data = null;
    target.aiv_level_name = null;
    target.sb_progress = null;
    target.iv_pic = null;
    target.tv_text = null;
  }
}
