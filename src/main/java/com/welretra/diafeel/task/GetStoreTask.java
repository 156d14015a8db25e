/*
 * Requests the owner's shop with only the common params. The Handler gets 15 on ResultCode "1000"
 * and 1015 otherwise.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The owner's shop (saleAmount, shopLevel): 15 (1015 refused). */
public class GetStoreTask extends PublicAsyncTask {
	public GetStoreTask(Handler handler, Context context) {
		super(context, handler, "/StoreServer/Store/GetStore", 15, 1015);
	}
}
