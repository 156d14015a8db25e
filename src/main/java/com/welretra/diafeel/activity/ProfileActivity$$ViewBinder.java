/*
 * Connects the three third-party account TextViews of a ProfileActivity to its fields and click
 * methods. bind looks up each required view in the source, stores it in the matching target field
 * and attaches a debouncing click listener that calls that platform's bind method. unbind sets the
 * same three fields back to null.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, instead of
    // returning null, so the cast and listener below always get a real view.
    view = finder.findRequiredView(source, R.id.tv_oauth_qq, "field 'tv_oauth_qq' and method 'onBindQQ'");
    target.tv_oauth_qq = finder.castView(view, R.id.tv_oauth_qq, "field 'tv_oauth_qq'");
    // DebouncingOnClickListener drops a rapid repeat tap, so one tap starts one authorization or
    // unlink dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_oauth_sina, "field 'tv_oauth_sina' and method 'onBindSina'");
    target.tv_oauth_sina = finder.castView(view, R.id.tv_oauth_sina, "field 'tv_oauth_sina'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindSina();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_oauth_wechat, "field 'tv_oauth_wechat' and method 'onBindWechat'");
    target.tv_oauth_wechat = finder.castView(view, R.id.tv_oauth_wechat, "field 'tv_oauth_wechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindWechat();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_oauth_qq = null;
    target.tv_oauth_sina = null;
    target.tv_oauth_wechat = null;
  }
}
