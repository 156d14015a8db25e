/*
 * Wires the wallet screen's views for the ButterKnife library. bind looks up the income row,
 * stores it in the fragment's field and sends its clicks to onMyIncome. It also sends clicks on
 * the title bar's right text to onMyIncomeDetail. unbind only clears the stored field.
 */
package com.welretra.diafeel.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;
import com.welretra.widget.ArrowItemView;

public class WalletFragment$$ViewBinder<T extends com.welretra.diafeel.activity.WalletFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.aiv_income, "field 'aiv_income' and method 'onMyIncome'");
    target.aiv_income = finder.castView(view, R.id.aiv_income, "field 'aiv_income'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMyIncome();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_right_title, "method 'onMyIncomeDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMyIncomeDetail();
      }
    });
  }

  @Override public void unbind(T target) {
    target.aiv_income = null;
  }
}
