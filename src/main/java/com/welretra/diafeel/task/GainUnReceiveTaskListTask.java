package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The tasks the shop has not taken yet: 274 with the reply, 0 on failure. */
public class GainUnReceiveTaskListTask extends PublicAsyncTask {
	public GainUnReceiveTaskListTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Task/GainUnReceiveTaskList", 274);
	}
}
