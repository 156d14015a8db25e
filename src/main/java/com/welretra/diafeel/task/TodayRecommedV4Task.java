package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * A page of the recommended goods: execute(pageIndex, pageSize). Posts 103 with the reply, 0 when the server
 * can't be reached.
 */
public class TodayRecommedV4Task extends PublicAsyncTask {

	public TodayRecommedV4Task(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/TodayRecommedV4", 103);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("pageIndex", args[0]);
		params.put("pageSize", args[1]);
	}
}
