/*
 * Requests a shop's profile through PublicAsyncTask with code 95. The storeid field is sent only
 * when execute gets an argument.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** A shop's public profile: execute(storeid) (none: the owner's); 95. */
public class GetMyProfileV4Task extends PublicAsyncTask {
	public GetMyProfileV4Task(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GetMyProfileV4", 95);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		if (args != null && args.length > 0) {
			params.put("storeid", args[0]);
		}
	}
}
