/*
 * Wires GoodsDetailActivity to its layout. bind looks up seven views by id in the source, stores
 * four of them in the activity's fields, and gives all seven a click listener that forwards to one
 * activity method. unbind clears the four stored fields again. Each listener is a
 * DebouncingOnClickListener, which suppresses rapid repeat clicks so a double tap does not run a
 * handler twice.
 */
package com.welretra.diafeel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welretra.diafeel.R;

public class GoodsDetailActivity$$ViewBinder<T extends GoodsDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The description string passed to each lookup names the field and method that need the view,
     * so a missing id fails with a message saying which binding broke.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_collection, "field 'tv_collection' and method 'onCollection'");
        target.tv_collection = finder.castView(view, R.id.tv_collection, "field 'tv_collection'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollection();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_adds, "field 'tv_adds' and method 'onAddGoods'");
        target.tv_adds = finder.castView(view, R.id.tv_adds, "field 'tv_adds'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddGoods();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share, "field 'tv_share' and method 'onShareGoods2'");
        target.tv_share = finder.castView(view, R.id.tv_share, "field 'tv_share'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareGoods2();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_add_cart, "field 'tv_add_cart' and method 'onAddCart'");
        target.tv_add_cart = finder.castView(view, R.id.tv_add_cart, "field 'tv_add_cart'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddCart();
            }
        });
        // The last three views are only click targets: no field receives them, which is why unbind
        // has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.tv_call, "method 'onCall'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCall();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_buy, "method 'onBuy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBuy();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_goodsdetail_h5, "method 'onGoodsDetailH5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoodsDetailH5();
            }
        });

    }

    /**
     * Nulls the four view fields only. The listeners stay attached to the views, and each one
     * still captures target until the views themselves are released.
     */
    @Override
    public void unbind(T target){
        target.tv_collection = null;
        target.tv_adds = null;
        target.tv_share = null;
        target.tv_add_cart =null;
    }
}
