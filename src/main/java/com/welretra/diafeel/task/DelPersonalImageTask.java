package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Deletes the owner's pictures whose ids execute(idsJsonArray) lists, e.g. ["12"]: 286 (287 refused). */
public class DelPersonalImageTask extends PublicAsyncTask {
	public DelPersonalImageTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/DelPersonalImage", 286, 287);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("picIds", args[0]);
	}
}
