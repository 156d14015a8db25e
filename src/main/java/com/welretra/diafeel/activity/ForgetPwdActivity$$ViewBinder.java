/*
 * Binds the activity's phone label, code input and code-request label by resource id, and routes
 * taps on the code-request label to onGetSmsCode through a debounced listener; unbind clears all
 * three fields.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;

public class ForgetPwdActivity$$ViewBinder<T extends ForgetPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field if the layout lacks the id, so a
    // missing or renamed id fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.tv_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.et_reg_sms, "field 'et_reg_sms'");
    target.et_reg_sms = finder.castView(view, R.id.et_reg_sms, "field 'et_reg_sms'");
    view = finder.findRequiredView(source, R.id.tv_getcode, "field 'tv_getcode' and method 'onGetSmsCode'");
    target.tv_getcode = finder.castView(view, R.id.tv_getcode, "field 'tv_getcode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGetSmsCode();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_phone = null;
    target.et_reg_sms = null;
    target.tv_getcode = null;
  }
}
