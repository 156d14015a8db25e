package com.welretra.diafeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.welretra.diafeel.R;

/**
 * Asks, before buying goods that are not in the owner's shop, to add them to it first; the box asks to add
 * such goods from now on without asking. The caller sets what close and confirm do.
 */
public class AddGoodsToShopDialog extends Dialog {
	private final CheckBox cb_auto_add;

	public AddGoodsToShopDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_goods_to_shop);
		cb_auto_add = (CheckBox) findViewById(R.id.cb_auto_add);
	}

	public void setCloseBtnListener(View.OnClickListener listener) {
		findViewById(R.id.btn_add_goods_close).setOnClickListener(listener);
	}

	public void setConfirmBtnListener(View.OnClickListener listener) {
		findViewById(R.id.btn_add_goods_confirm).setOnClickListener(listener);
	}

	public boolean getCheckBoxChecked() {
		return cb_auto_add.isChecked();
	}
}
