package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The list of shop levels, highest first: 250 (251 refused). */
public class GetStoreLevelListTask extends PublicAsyncTask {
	public GetStoreLevelListTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GetStoreLevelList", 250, 251);
	}
}
