package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * The goods categories with their children: execute(showself, showref). Posts 72 with the reply, 73 when the
 * server refuses, 0 when it can't be reached.
 */
public class GetCategoryTask extends PublicAsyncTask {

	public GetCategoryTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/GetCategory", 72, 73);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("showself", args[0]);
		params.put("showref", args[1]);
	}
}
