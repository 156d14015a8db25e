/*
 * Asks the server for a shop's unread message count and reports it to the Handler as what 252.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** The shop's unread messages: execute(shopId), Data {count}; 252. */
public class GetNotReadMessageCountTask extends PublicAsyncTask {
	public GetNotReadMessageCountTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GetNotReadMessageCount", 252);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		// With no arguments, no storeid is sent and the request still goes out.
		if (args != null && args.length > 0) {
			params.put("storeid", args[0]);
		}
	}
}
