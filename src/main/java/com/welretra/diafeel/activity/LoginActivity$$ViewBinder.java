/*
 * Connects the three third-party login buttons of LoginActivity to its handler methods. bind looks
 * up each button by id with findRequiredView and gives it a DebouncingOnClickListener that calls
 * onOAuthQQ, onOAuthSina or onOAuthWechat on the target.
 */
package com.welretra.diafeel.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;

public class LoginActivity$$ViewBinder<T extends com.welretra.diafeel.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the bound method and is used in the finder's error when the
    // view is absent.
    view = finder.findRequiredView(source, R.id.ib_oauth_qq, "method 'onOAuthQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOAuthQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_oauth_sina, "method 'onOAuthSina'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOAuthSina();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_oauth_wechat, "method 'onOAuthWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOAuthWechat();
      }
    });
  }

  /**
   * Nothing is stored on the target during bind, so unbind has nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
