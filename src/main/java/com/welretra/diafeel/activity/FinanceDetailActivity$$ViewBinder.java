/*
 * Binds the activity's Butter Knife members: bind stores the ll_pickup_money view in the target's
 * field and hooks bt_withdraw_cash to onWithDrawCash through a debouncing click listener.
 */
package com.welretra.diafeel.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;
import com.welretra.widget.ArrowItemView;

public class FinanceDetailActivity$$ViewBinder<T extends FinanceDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, so the layout and the @Bind field must
    // agree.
    view = finder.findRequiredView(source, R.id.ll_pickup_money, "field 'll_pickup_money'");
    target.ll_pickup_money = finder.castView(view, R.id.ll_pickup_money, "field 'll_pickup_money'");
    view = finder.findRequiredView(source, R.id.bt_withdraw_cash, "method 'onWithDrawCash'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWithDrawCash();
      }
    });
  }

  /**
   * Only the field is cleared here; the button's listener stays attached to the view.
   */
  @Override public void unbind(T target) {
    target.ll_pickup_money = null;
  }
}
