/*
 * Requests one page of recommended shops, with path and 501 passed to PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Shops recommended to an agency, by page: execute(pageIndex, pageSize); 501. */
public class GainRecommendStoresTask extends PublicAsyncTask {
	public GainRecommendStoresTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainRecommendStores", 501);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("pageIndex", args[0]);
		params.put("pageSize", args[1]);
	}
}
