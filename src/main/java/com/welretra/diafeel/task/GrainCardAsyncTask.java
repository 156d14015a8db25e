/*
 * Fetches the shop's pickup cards with only the common params. Accepted and refused replies both
 * arrive as 225.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The shop's pickup cards (Data: array). */
public class GrainCardAsyncTask extends PublicAsyncTask {

	public GrainCardAsyncTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainPickupCardList", 225);
	}
}
