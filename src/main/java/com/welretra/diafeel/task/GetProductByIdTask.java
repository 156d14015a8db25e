package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * One goods of the catalogue with what the detail screen shows. execute(productId, flag, from, activityId):
 * from and activityId (null for ordinary goods) name the sale the goods was opened from. Posts 122, 0 when the
 * server can't be reached.
 */
public class GetProductByIdTask extends PublicAsyncTask {

	public GetProductByIdTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/GetProductById", 122);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("productId", args[0]);
		params.put("flag", args[1]);
		if (args[2] != null) {
			params.put("from", args[2]);
			params.put("activityId", args[3]);
		}
	}
}
