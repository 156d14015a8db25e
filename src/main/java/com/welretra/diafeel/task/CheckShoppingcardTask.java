package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Checks a shop card by number and password; execute(cardno, cardpass). Data: {cardno, remaining_sum}. */
public class CheckShoppingcardTask extends PublicAsyncTask {

	public CheckShoppingcardTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/CheckShoppingcard", 306);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("cardno", args[0]);
		params.put("cardpass", args[1]);
	}
}
