/*
 * Sends the real-name submission as a single "json" form field; the caller has already serialised
 * it. Accepted and refused replies both arrive as what 414.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Submits the real-name check; execute(json of the submission). */
public class RealNameAuthenticationTask extends PublicAsyncTask {

	public RealNameAuthenticationTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/RealNameAuthentication", 414);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("json", args[0]);
	}
}
