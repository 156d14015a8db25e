/*
 * Sends a shop card's number and password to the CommitShoppingcardBalance path, with 307 as the
 * code passed to PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Moves a shop card's balance into the account; execute(cardno, cardpass). */
public class CommitShopingcartBalanceTask extends PublicAsyncTask {

	public CommitShopingcartBalanceTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/CommitShoppingcardBalance", 307);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("cardno", args[0]);
		params.put("cardpass", args[1]);
	}
}
