/*
 * Shows the goods' name, price, stock and gift tip from the goods JSON. It lets the user choose a
 * quantity and, when "Skus" exists, one spec. Every click goes through onClick, which redraws the
 * count afterwards. Confirm calls addToCart, which posts productid, goodsnum, skuid and shopid to
 * the cart service and disables its button until an answer comes. A reply with ResultCode "1000"
 * closes the dialog and, unless the title is the add-to-cart string, opens the cart.
 */
package com.welretra.diafeel.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Picks the quantity (1 to the stock) and the spec (the goods' "Skus", when it has any) of the goods JSON
 * of the detail screen, and adds them to the cart, bought from shop storeId. Titled "add to cart" it only
 * adds; under any other title (buy) it adds and opens the cart.
 */
public class ChooseInfoDialog extends Dialog implements View.OnClickListener {
	public String ACTIVITY_ID = "";
	public String ORDERSTYLE_ID = "";
	public String ACTIVITY_TYPE = "";

	private final String mTitle;
	private final String mStoreId;
	private final JSONObject mGoods;
	private final int mStock;
	private int mNum = 1;
	private final TextView tv_num;
	private final RadioGroup rg_sku;

	public ChooseInfoDialog(Context context, Handler handler, String title, String storeId, String goodsJson,
			String flag, boolean isSaleActivity, boolean wasAdded) {
		super(context);
		mTitle = title;
		mStoreId = storeId;
		JSONObject goods;
		try {
			// Goods JSON that can't be parsed becomes an empty object. The labels are then blank,
			// stock is 0 and productid is sent as "".
			goods = new JSONObject(goodsJson);
		} catch (JSONException e) {
			goods = new JSONObject();
		}
		mGoods = goods;
		// With Stock 0 or missing, the count stays at 1 and plus only shows the maximum toast.
		mStock = mGoods.optInt("Stock");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_info);
		((TextView) findViewById(R.id.tv_choose_title)).setText(title);
		((TextView) findViewById(R.id.tv_choose_name)).setText(mGoods.optString("ProductName"));
		((TextView) findViewById(R.id.tv_choose_price)).setText(context.getString(R.string.unit_¥,
				ZteUtil.getUnitMoney(mGoods.optString("SellPrice"))));
		((TextView) findViewById(R.id.tv_choose_stock)).setText(context.getString(R.string.GoodsDetailActivity_stock) + mStock);
		((TextView) findViewById(R.id.tv_choose_gift)).setText(mGoods.optString("gift_tip"));
		rg_sku = (RadioGroup) findViewById(R.id.rg_choose_sku);
		JSONArray skus = mGoods.optJSONArray("Skus");
		// Each sku becomes a radio button whose view id is the sku's "Id". The first one is
		// checked, so a goods with skus always has a spec chosen.
		for (int i = 0; skus != null && i < skus.length(); i++) {
			RadioButton rb = new RadioButton(context);
			rb.setId(skus.optJSONObject(i).optInt("Id"));
			rb.setText(skus.optJSONObject(i).optString("Name"));
			rg_sku.addView(rb);
			if (i == 0) {
				rg_sku.check(rb.getId());
			}
		}
		tv_num = (TextView) findViewById(R.id.tv_choose_num);
		tv_num.setText(String.valueOf(mNum));
		findViewById(R.id.btn_choose_minus).setOnClickListener(this);
		findViewById(R.id.btn_choose_plus).setOnClickListener(this);
		findViewById(R.id.btn_choose_confirm).setOnClickListener(this);
		findViewById(R.id.iv_choose_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Minus stops at 1 and plus at the stock. For example, with stock 3 the count moves within
		// 1..3.
		if (id == R.id.btn_choose_minus && mNum > 1) {
			mNum--;
		} else if (id == R.id.btn_choose_plus) {
			if (mNum < mStock) {
				mNum++;
			} else {
				toast(getContext().getString(R.string.choose_info_stock_max));
			}
		} else if (id == R.id.btn_choose_confirm) {
			addToCart();
		} else if (id == R.id.iv_choose_close) {
			cancel();
		}
		// Runs after every click, close and confirm included, so the label always matches mNum.
		tv_num.setText(String.valueOf(mNum));
	}

	private void addToCart() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productid", mGoods.optString("Id"));
		params.put("goodsnum", String.valueOf(mNum));
		// getCheckedRadioButtonId is -1 when nothing is checked, as for goods without skus, so
		// skuid is then sent as 0.
		params.put("skuid", String.valueOf(Math.max(0, rg_sku.getCheckedRadioButtonId())));
		params.put("shopid", mStoreId);
		// Any title other than the add-to-cart string counts as buying, which opens the cart after
		// a successful add.
		final boolean buy = !getContext().getString(R.string.goodsdetail_add_cart).equals(mTitle);
		// Disabled while the request runs, so repeated taps can't post it twice. Both callbacks
		// enable it again.
		findViewById(R.id.btn_choose_confirm).setEnabled(false);
		VolleyHelper.post("ChooseInfoDialog", "/ProductServer/ShopCart/AddShopCart", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				findViewById(R.id.btn_choose_confirm).setEnabled(true);
				JSONObject reply;
				try {
					reply = new JSONObject(result);
				} catch (JSONException e) {
					// A reply that isn't JSON is reported like a network timeout.
					toast(getContext().getString(R.string.common_network_timeout));
					return;
				}
				// The server's Message is shown for accepted and refused adds alike.
				toast(reply.optString("Message"));
				// Only ResultCode "1000" closes the dialog. A refusal leaves it open for another
				// try.
				if ("1000".equals(reply.optString("ResultCode"))) {
					dismiss();
					if (buy) {
						WeiApplication.getInstance().goToShoppingCart(getContext());
					}
				}
			}

			@Override
			public void onFailed(String error) {
				findViewById(R.id.btn_choose_confirm).setEnabled(true);
				toast(getContext().getString(R.string.common_network_timeout));
			}
		});
	}

	/**
	 * Null or empty text shows no toast, so a reply without a Message stays silent.
	 */
	private void toast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
