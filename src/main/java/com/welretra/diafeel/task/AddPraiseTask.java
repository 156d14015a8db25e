package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Likes a goods: execute(productId). Posts 213, 0 when the server can't be reached. */
public class AddPraiseTask extends PublicAsyncTask {

	public AddPraiseTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/AddPraise", 213);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("productId", args[0]);
	}
}
