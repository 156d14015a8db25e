package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The owner's shop: Data {StoreName, Gonggao, StoreBackgroundImg, storeLogo, storeUrl}; 532. */
public class GetStoreInfoTask extends PublicAsyncTask {
	public GetStoreInfoTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainStoreInfo", 532);
	}
}
