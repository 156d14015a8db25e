package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The owner's shop cards (Data: array of {cardid, balance, valid, exptime}). */
public class GainShoppingcardListTask extends PublicAsyncTask {

	public GainShoppingcardListTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/GainShoppingcardList", 308);
	}
}
