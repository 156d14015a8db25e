/*
 * Butter Knife binder for FinanceRecordDetailActivity. bind looks up each view by id in source and
 * stores it in the matching package-private field of target; unbind sets the same thirteen fields
 * back to null. The activity's ButterKnife.bind(this) call uses this class, so each field name and
 * id here must match an @Bind annotation there.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.widget.ArrowItemView;

public class FinanceRecordDetailActivity$$ViewBinder<T extends com.welretra.diafeel.activity.FinanceRecordDetailActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the layout, so
    // every one of these views must exist; castView then casts to the field's type.
    view = finder.findRequiredView(source, R.id.tv_org, "field 'tv_org'");
    target.tv_org = finder.castView(view, R.id.tv_org, "field 'tv_org'");
    view = finder.findRequiredView(source, R.id.aiv_item_amount, "field 'aiv_item_amount'");
    target.aiv_item_amount = finder.castView(view, R.id.aiv_item_amount, "field 'aiv_item_amount'");
    view = finder.findRequiredView(source, R.id.aiv_order_goods, "field 'aiv_order_goods'");
    target.aiv_order_goods = finder.castView(view, R.id.aiv_order_goods, "field 'aiv_order_goods'");
    view = finder.findRequiredView(source, R.id.aiv_trans_orderno, "field 'aiv_trans_orderno'");
    target.aiv_trans_orderno = finder.castView(view, R.id.aiv_trans_orderno, "field 'aiv_trans_orderno'");
    view = finder.findRequiredView(source, R.id.aiv_business_orderno, "field 'aiv_business_orderno'");
    target.aiv_business_orderno = finder.castView(view, R.id.aiv_business_orderno, "field 'aiv_business_orderno'");
    view = finder.findRequiredView(source, R.id.aiv_pay_type, "field 'aiv_pay_type'");
    target.aiv_pay_type = finder.castView(view, R.id.aiv_pay_type, "field 'aiv_pay_type'");
    view = finder.findRequiredView(source, R.id.aiv_time, "field 'aiv_time'");
    target.aiv_time = finder.castView(view, R.id.aiv_time, "field 'aiv_time'");
    view = finder.findRequiredView(source, R.id.aiv_balance, "field 'aiv_balance'");
    target.aiv_balance = finder.castView(view, R.id.aiv_balance, "field 'aiv_balance'");
    view = finder.findRequiredView(source, R.id.rl_progress, "field 'rl_progress'");
    target.rl_progress = finder.castView(view, R.id.rl_progress, "field 'rl_progress'");
    view = finder.findRequiredView(source, R.id.sb_progress, "field 'sb_progress'");
    target.sb_progress = finder.castView(view, R.id.sb_progress, "field 'sb_progress'");
    view = finder.findRequiredView(source, R.id.iv_org_logo, "field 'iv_org_logo'");
    target.iv_org_logo = finder.castView(view, R.id.iv_org_logo, "field 'iv_org_logo'");
    view = finder.findRequiredView(source, R.id.tv_end, "field 'tv_end'");
    target.tv_end = finder.castView(view, R.id.tv_end, "field 'tv_end'");
    // lineContent is declared as a plain View, so it is stored without castView.
    view = finder.findRequiredView(source, R.id.lineContent, "field 'lineContent'");
    target.lineContent = view;
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, so the target keeps no view references afterwards.
    target.tv_org = null;
    target.aiv_item_amount = null;
    target.aiv_order_goods = null;
    target.aiv_trans_orderno = null;
    target.aiv_business_orderno = null;
    target.aiv_pay_type = null;
    target.aiv_time = null;
    target.aiv_balance = null;
    target.rl_progress = null;
    target.sb_progress = null;
    target.iv_org_logo = null;
    target.tv_end = null;
    target.lineContent = null;
  }
}
