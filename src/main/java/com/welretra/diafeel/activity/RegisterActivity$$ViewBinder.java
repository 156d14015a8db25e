/*
 * Binds RegisterActivity's annotated views and click handlers to their layout ids. bind looks up
 * each id in the given source, stores five of the views in the activity's fields, and attaches
 * click listeners that call the activity's handler methods. unbind clears those same five fields,
 * so bind must run before the fields are used, and unbind must run only after the activity has
 * stopped touching them.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;

/**
 * Works on any RegisterActivity subtype. Fields and handlers are reached directly on target, so
 * they must be at least package-visible.
 */
public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edit_phone, "field 'edit_phone'");
        target.edit_phone = finder.castView(view, R.id.edit_phone, "field 'edit_phone'");
        view = finder.findRequiredView(source, R.id.et_reg_sms, "field 'et_reg_sms'");
        target.et_reg_sms = finder.castView(view, R.id.et_reg_sms, "field 'et_reg_sms'");
        view = finder.findRequiredView(source, R.id.et_set_pwd, "field 'et_set_pwd'");
        target.et_set_pwd = finder.castView(view, R.id.et_set_pwd, "field 'et_set_pwd'");
        // This one view serves both as a field and as the click source for onGetSmsCode, so the
        // description names both.
        view = finder.findRequiredView(source, R.id.tv_getcode, "field 'tv_getcode' and method 'onGetSmsCode'");
        target.tv_getcode = finder.castView(view, R.id.tv_getcode, "field 'tv_getcode'");
        // DebouncingOnClickListener drops rapid repeat clicks, so double taps do not send two code
        // requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGetSmsCode();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_oauth_bind_phone_tip, "field 'tv_oauth_bind_phone_tip'");
        target.tv_oauth_bind_phone_tip = finder.castView(view, R.id.tv_oauth_bind_phone_tip, "field 'tv_oauth_bind_phone_tip'");
        // The two description views and the register button are wired for clicks only and never
        // stored in a field.
        view = finder.findRequiredView(source, R.id.tv_des1, "method 'onAggrement1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAggrement1();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_des2, "method 'onAggrement2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAggrement2();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_register, "method 'onRegister'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRegister();
            }
        });
    }

    /**
     * Only fields are cleared here. Click listeners stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.edit_phone = null;
        target.et_reg_sms = null;
        target.et_set_pwd = null;
        target.tv_getcode = null;
        target.tv_oauth_bind_phone_tip = null;
    }
}
