/*
 * Shows a group buy's title, group and market price and end date from the given JSON, with join
 * and cancel buttons. Join opens the "H5GroupUrl" page in GoodsDetailMoreActivity, passing the
 * title as the "title" extra, then closes the dialog. Cancel only closes it.
 */
package com.welretra.diafeel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.GoodsDetailMoreActivity;

import org.json.JSONObject;

/**
 * Joins a group buy. It shows the group buy of the JSON it is given ("Article_Title",
 * "Group_Price", "Article_Market_Price", "Group_Enddate"); "join" opens the group buy's page
 * ("H5GroupUrl", where it is bought) in GoodsDetailMoreActivity, or says there is none.
 */
public class GroupBuyDialog extends Dialog implements View.OnClickListener {

	private final JSONObject groupBuy;

	public GroupBuyDialog(Context context, JSONObject groupBuy) {
		super(context);
		// A null JSON becomes an empty object, so every label shows an empty value instead of
		// failing.
		this.groupBuy = groupBuy == null ? new JSONObject() : groupBuy;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_group_buy);
		((TextView) findViewById(R.id.tv_group_buy_title)).setText(this.groupBuy.optString("Article_Title"));
		((TextView) findViewById(R.id.tv_group_buy_price)).setText(context.getString(R.string.group_buy_dialog_price,
				this.groupBuy.optString("Group_Price"), this.groupBuy.optString("Article_Market_Price")));
		((TextView) findViewById(R.id.tv_group_buy_end)).setText(context.getString(R.string.group_buy_dialog_end,
				this.groupBuy.optString("Group_Enddate")));
		findViewById(R.id.btn_group_buy_join).setOnClickListener(this);
		findViewById(R.id.btn_group_buy_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_group_buy_join) {
			String url = groupBuy.optString("H5GroupUrl");
			// With no page URL it toasts and returns before dismiss, so the dialog stays open.
			if (TextUtils.isEmpty(url)) {
				Toast.makeText(getContext(), R.string.group_buy_dialog_no_page, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(getContext(), GoodsDetailMoreActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", groupBuy.optString("Article_Title"));
			getContext().startActivity(intent);
		}
		// Reached by cancel and by a join that opened the page, so both close the dialog.
		dismiss();
	}
}
