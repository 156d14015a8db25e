package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The owner's master info (name, sex, level, logo, bound accounts): 534. */
public class GainStoreMasterInfoTask extends PublicAsyncTask {
	public GainStoreMasterInfoTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainStoreMasterInfo", 534);
	}
}
