package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * A page of a goods' comments: execute(productId, pageindex (1-based), pagesize). Posts 260, 261 when the
 * server refuses, 0 when it can't be reached.
 */
public class ReturnCommentsPageListByProductIdTask extends PublicAsyncTask {

	public ReturnCommentsPageListByProductIdTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/ReturnCommentsPageListByProductId", 260, 261);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("productId", args[0]);
		params.put("pageindex", args[1]);
		params.put("pagesize", args[2]);
	}
}
