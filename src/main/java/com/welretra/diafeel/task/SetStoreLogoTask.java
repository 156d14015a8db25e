package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Makes the picture at execute(path) (a server path) the shop logo: 292 (293 refused). */
public class SetStoreLogoTask extends PublicAsyncTask {
	public SetStoreLogoTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/SetStoreLogo", 292, 293);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("storeLogo", args[0]);
	}
}
