/*
 * Fetches one page of star shops, sending execute(pageIndex, pageSize) as form fields. The reply
 * arrives as what 170 whether accepted or refused.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Star shops by page: execute(pageIndex, pageSize); 170. */
public class GetStarStoreTask extends PublicAsyncTask {
	public GetStarStoreTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GetStarStores", 170);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		// Both arguments are read unchecked, so execute needs at least two.
		params.put("pageIndex", args[0]);
		params.put("pageSize", args[1]);
	}
}
