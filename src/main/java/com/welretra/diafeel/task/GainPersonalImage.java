/*
 * Requests a shop's pictures. The Handler comes first in this constructor, the reverse of the
 * other tasks, before both are passed on to PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** A shop's pictures [{id, pic_url}]: execute(storeid) (none: the owner's); 288. */
public class GainPersonalImage extends PublicAsyncTask {
	public GainPersonalImage(Handler handler, Context context) {
		super(context, handler, "/StoreServer/Store/GainPersonalImage", 288);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		if (args != null && args.length > 0) {
			params.put("storeid", args[0]);
		}
	}
}
