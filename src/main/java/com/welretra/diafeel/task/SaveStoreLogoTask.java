/*
 * Sends the picture URL from execute(url) as "storeLogo". Accepted and refused replies both arrive
 * as 533, and an unreachable server as 0.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Makes the picture at execute(url) the shop logo: 533. */
public class SaveStoreLogoTask extends PublicAsyncTask {
	public SaveStoreLogoTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/SaveStoreLogo", 533);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("storeLogo", args[0]);
	}
}
