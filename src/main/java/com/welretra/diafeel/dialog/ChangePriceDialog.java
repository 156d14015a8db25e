package com.welretra.diafeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Changes the price of a goods in the owner's shop. It is given the goods' JSON as the list or
 * detail screen holds it: the id is "id" (lists) or "Id" (detail), the name "productName" or
 * "ProductName", the price "productPrice" or "SellPrice". Confirm sends "productId" and "price"
 * to the server; when the server keeps it, the new price (two decimals, as the server keeps it) is
 * written into that JSON, the server's Message is shown and the dialog closes (the caller redraws
 * its row when the dialog is dismissed).
 * The give-up button cancels the dialog unless the caller sets its own listener.
 */
public class ChangePriceDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "ChangePriceDialog";
	private static final String PATH = "/ProductServer/Product/UpdateProductPrice";

	private final JSONObject goods;
	private final EditText et_price;
	private final View btn_giveup;
	private final View btn_confirm;

	public ChangePriceDialog(Context context, JSONObject goods) {
		super(context);
		this.goods = goods == null ? new JSONObject() : goods;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_price);
		((TextView) findViewById(R.id.tv_change_price_name)).setText(
				this.goods.optString("productName", this.goods.optString("ProductName")));
		String priceKey = priceKey();
		((TextView) findViewById(R.id.tv_change_price_old)).setText(context.getString(
				R.string.change_price_current, priceKey == null ? "" : this.goods.optString(priceKey)));
		et_price = (EditText) findViewById(R.id.et_change_price);
		btn_giveup = findViewById(R.id.btn_change_price_giveup);
		btn_confirm = findViewById(R.id.btn_change_price_confirm);
		btn_giveup.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	public void setGiveupOnClickListener(View.OnClickListener listener) {
		btn_giveup.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_confirm) {
			submit();
		} else {
			cancel();
		}
	}

	private void submit() {
		final String price = et_price.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			toast(getContext().getString(R.string.change_price_empty));
			return;
		}
		try {
			if (Double.parseDouble(price) <= 0) {
				throw new NumberFormatException(price);
			}
		} catch (NumberFormatException e) {
			toast(getContext().getString(R.string.change_price_invalid));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", goods.optString("id", goods.optString("Id")));
		params.put("price", price);
		btn_confirm.setEnabled(false);
		VolleyHelper.post(TAG, PATH, params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				btn_confirm.setEnabled(true);
				try {
					JSONObject reply = new JSONObject(result);
					if ("1000".equals(reply.optString("ResultCode"))) {
						String key = priceKey();
						goods.put(key == null ? "productPrice" : key, ZteUtil.getUnitMoney(price));
						dismiss();
					}
					toast(reply.optString("Message"));
				} catch (JSONException e) {
					toast(getContext().getString(R.string.common_network_timeout));
				}
			}

			@Override
			public void onFailed(String error) {
				btn_confirm.setEnabled(true);
				toast(getContext().getString(R.string.common_network_timeout));
			}
		});
	}

	/** The key of the price in the goods' JSON, or null when it has none. */
	private String priceKey() {
		if (goods.has("productPrice")) {
			return "productPrice";
		}
		return goods.has("SellPrice") ? "SellPrice" : null;
	}

	private void toast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
