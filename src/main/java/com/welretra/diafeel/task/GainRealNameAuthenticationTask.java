package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The shop's real-name submission as the server holds it. */
public class GainRealNameAuthenticationTask extends PublicAsyncTask {

	public GainRealNameAuthenticationTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainRealNameAuthentication", 415);
	}
}
