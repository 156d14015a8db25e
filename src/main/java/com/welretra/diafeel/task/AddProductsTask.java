package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;

/**
 * Adds goods of the catalogue to the owner's shop. execute(productId, ...): the ids go to the
 * server comma separated as "productIds". Posts 124 when added, 125 when the server refuses
 * (e.g. already in the shop; Message says why), 0 when the server can't be reached.
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/AddProducts", 124, 125);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("productIds", TextUtils.join(",", args));
	}
}
