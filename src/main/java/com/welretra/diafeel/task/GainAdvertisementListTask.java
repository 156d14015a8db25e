package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The home tab's banners. Posts 232 with the reply, 0 when the server can't be reached. */
public class GainAdvertisementListTask extends PublicAsyncTask {

	public GainAdvertisementListTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/GainAdvertisementList", 232);
	}
}
